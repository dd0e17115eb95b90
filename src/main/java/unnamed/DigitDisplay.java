package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A number drawn from a strip of digit glyphs 0 to 9.
 */
public final class DigitDisplay {
    private Image digits;
    private int glyphWidth;
    private int digitCount;
    private int minDigits;
    private int x;
    private int y;
    public int value;

    public DigitDisplay(Image digits, int glyphs) {
        this.digits = digits;
        this.glyphWidth = digits.getWidth() / glyphs;
    }

    /**
     * The most digits shown.
     */
    public final void setDigitCount(int count) {
        this.digitCount = count;
    }

    /**
     * The fewest digits shown, padded with zeros.
     */
    public final void setMinDigits(int count) {
        this.minDigits = count;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics graphics) {
        int count = 1;
        for (int rest = this.value / 10; rest > 0 && count < this.digitCount; rest /= 10) {
            ++count;
        }
        if (count < this.minDigits) {
            count = this.minDigits;
        }
        int rest = this.value;
        for (int i = count - 1; i >= 0; --i) {
            graphics.drawRegion(this.digits, rest % 10 * this.glyphWidth, 0, this.glyphWidth, this.digits.getHeight(), 0, this.x + i * this.glyphWidth, this.y, 0);
            rest /= 10;
        }
    }
}
