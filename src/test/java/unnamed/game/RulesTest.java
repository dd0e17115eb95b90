package unnamed.game;

import org.junit.Test;

import unnamed.AnimationControl;
import unnamed.KeyMap;
import unnamed.Sprite;
import unnamed.TileEventListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the screens rest on: the key table, how long an action plays, and when a touch counts.
 */
public class RulesTest {

    @Test
    public void theDeviceKeysMapToTheCodesTheCanvasSwitchesOn() {
        KeyMap.setKeyIndex((byte)0);
        int[] device = {-1, -2, -3, -4, -5, -6, -7, '0', '5'};
        int[] mapped = {15, -2, 14, 13, 12, 10, 11, '0', '5'};
        for (int i = 0; i < device.length; ++i) {
            assertEquals(mapped[i], KeyMap.mapKey(device[i]));
        }
    }

    static int playsUntilFinished(AnimationControl sprite, int limit) {
        for (int i = 1; i <= limit; ++i) {
            sprite.paint(null);
            if (sprite.finished) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void anActionPlaysItsCountThenFinishesAndLoopsForEverWithMinusOne() {
        AnimationControl player = new AnimationControl("zhu.spx");
        player.active = true;
        player.setAction(12);
        player.setPlayMode(1);
        assertEquals(12, playsUntilFinished(player, 100));
        player.setAction(12);
        assertFalse(player.finished);
        player.setPlayMode(2);
        assertEquals(24, playsUntilFinished(player, 100));
        player.setAction(0);
        player.setPlayMode(-1);
        assertEquals(-1, playsUntilFinished(player, 100));
    }

    @Test
    public void onlyAVisibleChildWhoseBoxOverlapsHitsItsParent() {
        final int[] hits = new int[1];
        AnimationControl player = new AnimationControl("zhu.spx");
        AnimationControl monster = new AnimationControl("xiaoguai.spx");
        player.active = true;
        player.setAction(0);
        monster.setAction(0);
        player.addChild(monster);
        player.scene = new TileEventListener() {
            public void onSpriteHit(Sprite sprite) {
                ++hits[0];
            }

            public void onSpriteBlocked(Sprite sprite, int row, int col) {
            }
        };
        player.setPosition(60, 48);
        monster.setPosition(84, 48);
        monster.active = true;
        player.paint(null);
        assertEquals(0, hits[0]);
        monster.setPosition(83, 48);
        monster.active = false;
        player.paint(null);
        assertEquals(0, hits[0]);
        monster.active = true;
        player.paint(null);
        assertEquals(1, hits[0]);
        assertTrue(Sprite.overlaps(0, 0, 24, 24, 23, 23, 47, 47));
    }
}
