package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the map and the animated sprites: a position, a collision box relative to it
 * (clipX/Y/W/H), an off-screen image and the sprites that belong to it.
 */
public abstract class Sprite {
    public int posX;
    public int posY;
    public int clipX;
    public int clipY;
    public int clipW;
    public int clipH;
    public Image image;
    public Graphics graphics;
    public boolean visible;
    public int action;
    public int frameIndex = -1;
    public Vector children;
    public TileEventListener scene;

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * The number of collision boxes.
     */
    public abstract byte getBoxCount();

    /**
     * Collision box index as {x, y, width, height} relative to the position.
     */
    public abstract int[] getFrameRegion(int index);

    public final void setBounds(int[] region) {
        this.clipX = region[0];
        this.clipY = region[1];
        this.clipW = region[2];
        this.clipH = region[3];
    }

    public static boolean overlaps(int left, int top, int right, int bottom, int left2, int top2, int right2, int bottom2) {
        return left < right2 && left2 < right && top < bottom2 && top2 < bottom;
    }

    public final void addChild(Sprite sprite) {
        if (this.children == null) {
            this.children = new Vector();
        }
        this.children.addElement(sprite);
    }
}
