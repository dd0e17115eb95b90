package unnamed.game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.canvas.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The trial: 60 s after a level starts the activation screen opens; only a sent SMS lifts it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrialTest extends GameHarness {

    /** Plays past the trial's minute and answers the activation screen with the command. */
    static void answerTrial(String command) throws Exception {
        play(0, 0);
        assertTrue(game.trialMode);
        screen().timeLimitStart = System.currentTimeMillis() - 61000;
        waitFor("the activation screen", new Condition() {
            public boolean holds() {
                return Display.getDisplay(App.instance).getCurrent() instanceof Form;
            }
        }, 5000);
        Form form = (Form)Display.getDisplay(App.instance).getCurrent();
        Field answer = game.billing.getClass().getDeclaredField(command);
        answer.setAccessible(true);
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command)answer.get(game.billing), form);
        waitFor("the canvas again", new Condition() {
            public boolean holds() {
                return Display.getDisplay(App.instance).getCurrent() == game;
            }
        }, 5000);
    }

    @Test
    public void backAndAnUnpaidSendReturnToTheIntroAndKeepTheTrial() throws Exception {
        answerTrial("backCommand");
        assertEquals(18, game.state);
        assertTrue(game.trialMode);
        answerTrial("payCommand");
        assertEquals(18, game.state);
        assertTrue(game.trialMode);
        assertFalse(game.levelUnlocked[2][4]);
    }

    @Test
    public void thenAPaidSendLiftsTheTrialUnlocksEveryLevelAndStartsTheLevel() throws Exception {
        org.microemu.cldc.sms.Connection.paid = true;
        try {
            answerTrial("payCommand");
        } finally {
            org.microemu.cldc.sms.Connection.paid = false;
        }
        assertEquals(4, org.microemu.cldc.sms.Connection.sent.size());
        assertFalse(game.trialMode);
        assertEquals(0, game.state);
        assertTrue(game.levelUnlocked[2][4]);
        RecordStore store = RecordStore.openRecordStore("jiaoqian", false);
        assertEquals(0, store.getRecord(1)[0]);
        store.closeRecordStore();
        awaitPlay();
        screen().timeLimitStart = System.currentTimeMillis() - 61000;
        Thread.sleep(300);
        assertEquals(1, screen().state);
    }
}
