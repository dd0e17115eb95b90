package unnamed.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import com.canvas.App;

import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.Player;

import static org.junit.Assert.assertTrue;

/**
 * Starts com.canvas.App in headless MicroEmulator, as a player starts it, once per test class
 * (each class runs in its own JVM), and presses keys through the canvas.
 */
public abstract class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameCanvas game;

    interface Condition {
        boolean holds() throws Exception;
    }

    @BeforeClass
    public static void startGame() throws Exception {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "com.canvas.App"});
        waitFor("the game canvas", new Condition() {
            public boolean holds() {
                return App.instance != null && Display.getDisplay(App.instance).getCurrent() instanceof GameCanvas;
            }
        }, 5000);
        game = (GameCanvas)Display.getDisplay(App.instance).getCurrent();
    }

    static void waitFor(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static void press(int key) throws Exception {
        game.keyPressed(key);
        Thread.sleep(80);
        game.keyReleased(key);
        Thread.sleep(300);
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int gamePhase() throws Exception {
        return ((Byte)field(game.menu, "gamePhase")).intValue();
    }

    static short[][] tileGrid() throws Exception {
        return (short[][])field(game.menu, "tileGrid");
    }

    /** The intro menu once it takes keys, with the cursor on the given row. */
    static void toMenu(int row) throws Exception {
        if (game.state != 18) {
            game.resetIntro();
        }
        waitFor("the menu", new Condition() {
            public boolean holds() throws Exception {
                return ((Byte)field(game, "phase")).byteValue() == 2;
            }
        }, 5000);
        while (((Byte)field(game, "menuIndex")).byteValue() != row) {
            press(DOWN);
        }
    }

    /** Starts a level as the level select does. */
    static void start(int world, int level) throws Exception {
        game.currentWorld = world;
        game.currentLevel = level;
        Method start = GameCanvas.class.getDeclaredMethod("startLevel");
        start.setAccessible(true);
        start.invoke(game);
    }

    /** Starts a level and waits until its play begins. */
    static Player play(int world, int level) throws Exception {
        start(world, level);
        awaitPlay();
        return game.menu.sprites[1];
    }

    /** Walks with the key and waits until the player and the map stand still. */
    static void walk(String keys) throws Exception {
        for (int i = 0; i < keys.length(); ++i) {
            press("UDLR".indexOf(keys.charAt(i)) == -1 ? keys.charAt(i) : -1 - "UDLR".indexOf(keys.charAt(i)));
            waitFor("the step", new Condition() {
                public boolean holds() throws Exception {
                    Player player = game.menu.sprites[1];
                    return player.row == player.targetRow && player.col == player.targetCol
                            && field(game.menu, "offsetX").equals(field(game.menu, "targetOffsetX"))
                            && field(game.menu, "offsetY").equals(field(game.menu, "targetOffsetY"));
                }
            }, 3000);
        }
    }

    static void awaitPlay() throws Exception {
        waitFor("the story dialog", new Condition() {
            public boolean holds() {
                return game.state == 20;
            }
        }, 10000);
        press('0');
        waitFor("play", new Condition() {
            public boolean holds() throws Exception {
                return game.state == 0 && game.menu.state == 1 && gamePhase() == 0;
            }
        }, 10000);
    }

    /** Waits for the player's death and the life it costs. */
    static void awaitDeath(final int livesLeft) throws Exception {
        waitFor("the death", new Condition() {
            public boolean holds() throws Exception {
                return gamePhase() == 2;
            }
        }, 10000);
        waitFor("the life taken", new Condition() {
            public boolean holds() {
                return game.menu.lives.value == livesLeft;
            }
        }, 10000);
    }

    static GameScreen screen() {
        return game.menu;
    }
}
