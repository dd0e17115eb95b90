package unnamed.game;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.canvas.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * The screens before a level: logo, intro and main menu, volume, help, company info, level
 * select, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

    @Test
    public void a_startShowsTheLogoThenSlidesTheMenuInAndDropsTheTitle() throws Exception {
        assertEquals(16, game.state);
        assertNotNull(game.logo);
        waitFor("the intro", new Condition() {
            public boolean holds() {
                return game.state == 18;
            }
        }, 5000);
        toMenu(0);
        int centre = (game.getWidth() - game.images[0].getWidth() / 3) / 2;
        for (int i = 0; i < 7; ++i) {
            assertEquals(centre, game.menuX[i]);
        }
        assertEquals(true, game.introOffset >= 0 && game.introOffset <= 5);
    }

    @Test
    public void b_cursorWrapsAndSkipsTheLockedRow() throws Exception {
        toMenu(0);
        press(UP);
        assertEquals(6, ((Byte)field(game, "menuIndex")).intValue());
        press('2');
        assertEquals(4, ((Byte)field(game, "menuIndex")).intValue());
        press('8');
        assertEquals(6, ((Byte)field(game, "menuIndex")).intValue());
        press(DOWN);
        assertEquals(0, ((Byte)field(game, "menuIndex")).intValue());
    }

    static void open(int row) throws Exception {
        toMenu(row);
        press(OK);
        waitForState(row);
    }

    static void waitForState(final int state) throws Exception {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return game.state == state;
            }
        }, 5000);
    }

    @Test
    public void c_volumeBarsMuteAndBack() throws Exception {
        open(1);
        press(LEFT);
        assertEquals(4, game.volume);
        press('6');
        assertEquals(5, game.volume);
        press(OK);
        assertEquals(0, game.volume);
        press('5');
        assertEquals(5, game.volume);
        press(RIGHT_SOFT);
        assertEquals(18, game.state);
    }

    @Test
    public void d_helpAndCompanyInfoGoBack() throws Exception {
        open(2);
        press(RIGHT_SOFT);
        assertEquals(18, game.state);
        open(3);
        press(RIGHT_SOFT);
        assertEquals(18, game.state);
    }

    @Test
    public void e_levelSelectRefusesALockedLevelAndStartsAnUnlockedOne() throws Exception {
        open(4);
        press(DOWN);
        press(RIGHT);
        assertEquals(1, game.selRow);
        assertEquals(1, game.selCol);
        press(OK);
        assertEquals(4, game.state);
        press(UP);
        assertEquals(0, game.selCol);
        press(OK);
        assertEquals(0, game.state);
        awaitPlay();
        assertEquals("1-01.mapx", unnamed.GameData.mapFileNames[game.currentWorld][game.currentLevel]);
    }

    @Test
    public void f_exitGoesBackThenEndsTheMidlet() throws Exception {
        open(6);
        press(RIGHT_SOFT);
        assertEquals(18, game.state);
        open(6);
        press(LEFT_SOFT);
        assertFalse(MIDletBridge.getCurrentMIDlet() == App.instance);
    }
}
