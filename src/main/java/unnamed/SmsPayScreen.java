package unnamed;

import com.canvas.App;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The trial's activation screen: it shows the offer, waits for pay or back, and on pay sends the
 * activation messages by SMS. Only messages that were sent activate the game.
 */
public final class SmsPayScreen implements CommandListener {
    private static final String ADDRESS = "sms://10665123";
    private static final String ACTIVATION_TEXT = "MFZD";
    private App app;
    private Form form;
    private Command payCommand;
    private Command backCommand;
    private Command answer;

    public SmsPayScreen(App app) {
        this.app = app;
    }

    public final void buildForm() {
        this.form = new Form("激活游戏");
        this.payCommand = new Command("激活", Command.OK, 1);
        this.backCommand = new Command("返回", Command.BACK, 1);
        this.form.addCommand(this.payCommand);
        this.form.addCommand(this.backCommand);
        this.form.setCommandListener(this);
    }

    /**
     * Shows text and blocks the caller until pay or back is chosen; on pay sends count messages.
     * Returns true only when all were sent. The canvas is shown again either way.
     */
    public final synchronized boolean confirmPayment(GameCanvas canvas, String text, int count) {
        this.form.append(text);
        this.answer = null;
        Display.getDisplay(this.app).setCurrent(this.form);
        while (this.answer == null) {
            try {
                this.wait();
            } catch (InterruptedException e) {
            }
        }
        boolean sent = this.answer == this.payCommand && this.send(count);
        Display.getDisplay(this.app).setCurrent(canvas);
        return sent;
    }

    public final synchronized void commandAction(Command command, Displayable displayable) {
        this.answer = command;
        this.notifyAll();
    }

    private boolean send(int count) {
        try {
            MessageConnection connection = (MessageConnection)Connector.open(ADDRESS);
            for (int i = 0; i < count; ++i) {
                TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(ACTIVATION_TEXT);
                connection.send(message);
            }
            connection.close();
            return true;
        } catch (Exception e) {
            System.out.println("短信发送失败 " + e);
            return false;
        }
    }
}
