/*
 * Builds the payment screen when the MIDlet starts. The screen is a form holding a numeric amount
 * field and pay and exit commands. Presses of either command go to one PayCommandListener, which
 * is given both commands, the MIDlet, the form and the field.
 */
package peltevel;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.PayCommandListener;

public class PayMidlet extends MIDlet {

    public final void startApp() {

        Display display = Display.getDisplay(PayMidlet.this);

        Form form = new Form("游戏界面");

        // Defaults to 1 and accepts at most 9 characters; NUMERIC limits entry to integer text.
        final TextField tfAmount = new TextField("要支付的金额：", "1", 9, TextField.NUMERIC);

        form.append(tfAmount);

        final Command cmdPay = new Command("支付", Command.OK, 1);
        Command cmdExit = new Command("退出", Command.CANCEL, 1);

        form.addCommand(cmdPay);
        form.addCommand(cmdExit);

        form.setCommandListener(new PayCommandListener(cmdPay, PayMidlet.this, form, tfAmount, cmdExit));

        display.setCurrent(form);

    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean arg0) {
    }

}
