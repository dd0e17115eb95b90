package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item lying on the ground at x, y (the top-left of its cell on screen).
 */
public final class Blinker {
    public int type;
    public int x;
    public int y;
    private int tick;

    public Blinker(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }

    /**
     * Draws the item over its shadow, shown four frames of every six, and tells whether the
     * player's box meets it.
     */
    public final boolean draw(Graphics graphics, Image sheet, Player player, byte[] itemRegion, byte[] shadowRegion) {
        graphics.drawRegion(sheet, shadowRegion[0], shadowRegion[1], shadowRegion[2], shadowRegion[3], 0, this.x, this.y + itemRegion[3], 0);
        if (++this.tick % 6 < 4) {
            graphics.drawRegion(sheet, itemRegion[0], itemRegion[1], itemRegion[2], itemRegion[3], 0, this.x, this.y, 0);
        }
        return Sprite.overlaps(this.x, this.y, this.x + itemRegion[2], this.y + itemRegion[3],
                player.posX + player.clipX, player.posY + player.clipY, player.posX + player.clipX + player.clipW, player.posY + player.clipY + player.clipH);
    }
}
