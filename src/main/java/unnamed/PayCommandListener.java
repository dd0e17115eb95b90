package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class PayCommandListener implements CommandListener, ResultListener {
    private final Command cmdPay;
    private final MIDlet midlet;
    private final TextField tfAmount;
    private final Command cmdExit;
    private final StringItem answer = new StringItem(null, "");
    private final NetworkGateway gateway = new NetworkGateway();
    private final HostSelector selector = new HostSelector(1);

    public PayCommandListener(Command cmdPay, MIDlet midlet, Form form, TextField tfAmount, Command cmdExit) {
        this.cmdPay = cmdPay;
        this.midlet = midlet;
        this.tfAmount = tfAmount;
        this.cmdExit = cmdExit;
        form.append(this.answer);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.cmdExit) {
            this.midlet.notifyDestroyed();
        } else if (command == this.cmdPay) {
            if (this.tfAmount.getString().length() == 0) {
                this.answer.setText("请输入金额");
                return;
            }

            this.gateway.startOrder("", "", "", Integer.parseInt(this.tfAmount.getString()), this, this.selector);
        }
    }

    public final void onSuccess(String first, String second) {
        this.answer.setText("充值成功");
    }

    public final void onFailure(String message) {
        this.answer.setText(message);
    }

    public final void onLoginSucceeded(int amount, String info) {
    }

    public final void onLoginFailed(String message) {
    }

    public final void onPurchaseSucceeded(int amount) {
    }

    public final void onPurchaseFailed(String message) {
    }
}
