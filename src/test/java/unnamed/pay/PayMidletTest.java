package unnamed.pay;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Rule;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import peltevel.PayMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayMidletTest {
    @Rule
    public final PayServerRule server = new PayServerRule();

    @Test(timeout = 20000)
    public void payShowsTheAnswerOnTheFormAndExitEnds() throws Exception {
        Headless.main(new String[]{"--appclassloader", "system", "peltevel.PayMidlet"});
        Form form = null;
        while (form == null) {
            Thread.sleep(50);
            if (MIDletBridge.getCurrentMIDlet() != null && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof Form) {
                form = (Form) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
        }
        Method getCommands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector<?> commands = (Vector<?>) getCommands.invoke(form);
        Command pay = (Command) commands.elementAt(0);
        Command exit = (Command) commands.elementAt(1);
        TextField amount = (TextField) form.get(0);
        StringItem answer = (StringItem) form.get(1);

        amount.setString("");
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(pay, form);
        assertEquals("请输入金额", answer.getText());
        assertTrue(this.server.requests.isEmpty());

        amount.setString("7");
        this.server.answer(0);
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(pay, form);
        assertEquals("/v4/getmz.jsp null    7", this.server.next("UTF", "UTF", "UTF", "Int"));
        while (answer.getText().equals("请输入金额")) Thread.sleep(20);
        assertEquals("充值失败", answer.getText());

        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(exit, form);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof PayMidlet);
    }
}
