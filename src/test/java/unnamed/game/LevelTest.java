package unnamed.game;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Blinker;
import unnamed.GameData;
import unnamed.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A level of map 1-01 (start at row 3, column 4; a block at row 3, column 6), and the last one.
 */
public class LevelTest extends GameHarness {

    static void awaitPhase(final int phase) throws Exception {
        waitFor("game phase " + phase, new Condition() {
            public boolean holds() throws Exception {
                return gamePhase() == phase;
            }
        }, 10000);
    }

    /** Lays an item on the player's cell and waits for its dialog. */
    static void pickUp(int type) throws Exception {
        Player player = screen().sprites[1];
        screen().pickupList.addElement(new Blinker(type, player.posX + player.clipX, player.posY + player.clipY));
        waitFor("the item dialog", new Condition() {
            public boolean holds() {
                return game.state == 20;
            }
        }, 5000);
        assertEquals(GameData.itemDescriptions[type][0], game.itemName);
        while (game.state == 20) {
            press(OK);
        }
    }

    static void placeOn(Player sprite, int row, int col) {
        sprite.row = sprite.targetRow = row;
        sprite.col = sprite.targetCol = col;
        sprite.setPosition(col * 24 - sprite.clipW / 2, row * 24);
    }

    /** The bomb's fuse runs out now. */
    static void fuseNow() throws Exception {
        java.lang.reflect.Field fuse = screen().getClass().getDeclaredField("fuseStart");
        fuse.setAccessible(true);
        fuse.setLong(screen(), 0L);
    }

    @Test
    public void theStoryStepsThenThePlayerWalksIsStoppedAndTheMapScrolls() throws Exception {
        start(0, 0);
        waitFor("the story dialog", new Condition() {
            public boolean holds() {
                return game.state == 20;
            }
        }, 10000);
        press(OK);
        assertEquals(1, game.dialogIndex);
        awaitPlay();
        Player player = screen().sprites[1];
        walk("R");
        assertEquals(5, player.col);
        walk("R");
        assertEquals(5, player.col);
        walk("LDD");
        assertEquals(5, player.row);
        assertEquals(0, screen().map.posY);
        walk("D");
        assertEquals(5, player.row);
        assertEquals(-24, screen().map.posY);
    }

    @Test
    public void aBombBreaksABlockAndItsBlastKillsAMonsterThatDropsItsItemAndThePlayer() throws Exception {
        Player player = play(0, 0);
        press(OK);
        assertTrue(screen().sprites[0].isVisible());
        walk("LLU");
        Player monster = screen().sprites[4];
        placeOn(monster, 3, 5);
        fuseNow();
        waitFor("the blast", new Condition() {
            public boolean holds() {
                return !screen().sprites[0].isVisible();
            }
        }, 8000);
        assertEquals(-1, tileGrid()[5][2]);
        assertEquals(-1, screen().breakableLayer[5][2]);
        waitFor("the monster's death", new Condition() {
            public boolean holds() {
                return screen().pickupList.size() == 1;
            }
        }, 5000);
        assertFalse(monster.isVisible());
        // it drops an apple, +20 s: 3:50 becomes 4:10
        screen().lastTimerTick = System.currentTimeMillis();
        screen().seconds.setValue(50);
        Blinker apple = (Blinker)screen().pickupList.elementAt(0);
        assertEquals(8, apple.type);
        apple.x = player.posX + player.clipX;
        apple.y = player.posY + player.clipY;
        waitFor("the item dialog", new Condition() {
            public boolean holds() {
                return game.state == 20;
            }
        }, 5000);
        assertEquals(4, screen().minutes.value);
        assertEquals(10, screen().seconds.value);
        press('0');
        press(OK);
        awaitDeath(1);
        awaitPlay();
        assertEquals(-2, tileGrid()[5][2]);
        assertEquals(3, player.row);
        assertEquals(4, player.col);
    }

    @Test
    public void itemsApplyTheirEffectsAndTheSpecialChargeKillsTheMonstersOnScreen() throws Exception {
        play(0, 0);
        pickUp(1);
        assertTrue(screen().canPassBreakable);
        pickUp(2);
        assertEquals(2500, ((Integer)field(screen(), "fuseDelay")).intValue());
        pickUp(3);
        assertEquals(4, screen().maxBombs);
        pickUp(5);
        assertTrue(screen().remoteDetonator);
        pickUp(0);
        assertTrue(screen().specialCharge);
        Player monster = screen().sprites[4];
        placeOn(monster, 6, 6);
        press('0');
        assertFalse(screen().specialCharge);
        waitFor("the monster's death", new Condition() {
            public boolean holds() {
                return !screen().sprites[4].isVisible();
            }
        }, 5000);
        // the blast now reaches four cells out, and fire again blows the bomb at once
        press(OK);
        walk("LLU");
        placeOn(screen().sprites[5], 7, 4);
        press(OK);
        waitFor("the monster four cells away dying", new Condition() {
            public boolean holds() {
                return !screen().sprites[5].isVisible();
            }
        }, 2000);
    }

    @Test
    public void aWanderingMonsterTouchCostsALifeAndTimeRunningOutOnTheLastLifeEndsTheGame() throws Exception {
        Player player = play(0, 0);
        final Player monster = screen().sprites[4];
        placeOn(monster, 7, 5);
        waitFor("the monster wandering", new Condition() {
            public boolean holds() {
                return monster.row != 7 || monster.col != 5;
            }
        }, 8000);
        placeOn(monster, player.row, player.col);
        awaitDeath(1);
        awaitPlay();
        screen().lives.setValue(0);
        screen().minutes.setValue(0);
        screen().seconds.setValue(0);
        awaitDeath(-1);
        waitFor("the game-over prompt", new Condition() {
            public boolean holds() throws Exception {
                return ((Byte)field(screen(), "subState")).byteValue() == 2;
            }
        }, 5000);
        press(OK);
        assertEquals(18, game.state);
    }

    @Test
    public void theKeyOpensTheExitWhichLoadsTheNextLevelAndSavesItsUnlock() throws Exception {
        play(1, 3);
        pickUp(6);
        assertTrue(screen().levelComplete);
        walk("U");
        awaitPhase(3);
        awaitPlay();
        assertEquals(4, game.currentLevel);
        assertTrue(game.levelUnlocked[1][4]);
        RecordStore store = RecordStore.openRecordStore("guanka_mofa", false);
        assertEquals(1, store.getRecord(1)[9]);
        store.closeRecordStore();
    }

    @Test
    public void clearingTheLastLevelShowsTheEndScreen() throws Exception {
        play(2, 4);
        // the special charge clears the monsters on screen, the wings pass the blocks
        pickUp(0);
        press('0');
        pickUp(1);
        pickUp(4);
        assertTrue(screen().levelComplete);
        walk("URRRRRRU");
        press(RIGHT);
        waitFor("the end screen", new Condition() {
            public boolean holds() {
                return screen().state == 9;
            }
        }, 10000);
        press(OK);
        assertEquals(18, game.state);
    }

    @Test
    public void thePauseMenuResumesSetsTheVolumeShowsTheTaskAndLeaves() throws Exception {
        play(0, 0);
        openPauseMenu();
        press(OK);
        assertEquals(1, screen().state);
        openPauseMenu();
        press(DOWN);
        press(OK);
        assertEquals(4, screen().state);
        press(LEFT);
        assertEquals(4, game.volume);
        press(RIGHT_SOFT);
        assertEquals(3, screen().state);
        press(DOWN);
        press(OK);
        assertEquals(5, screen().state);
        press(RIGHT_SOFT);
        assertEquals(3, screen().state);
        press(DOWN);
        press(DOWN);
        press(OK);
        assertEquals(7, screen().state);
        press(RIGHT_SOFT);
        assertEquals(3, screen().state);
        press(UP);
        press(OK);
        assertEquals(18, game.state);
    }

    static void openPauseMenu() throws Exception {
        press(LEFT_SOFT);
        waitFor("the pause menu", new Condition() {
            public boolean holds() {
                return screen().state == 3 && screen().menuState == 2;
            }
        }, 5000);
    }
}
