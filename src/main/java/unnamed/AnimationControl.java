package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite read from a sprite file /sprite/NAME (DataInputStream, big-endian):
 * UTF sheet image under /image/; byte frame count, each frame short x, y, w, h (its region of
 * the sheet) and dx, dy (where that region is drawn relative to the position); byte box count,
 * each box short x, y, w, h (collision box relative to the position); byte action count, each
 * action byte length and that many frame indices. One frame is shown per paint.
 */
public class AnimationControl extends Sprite {
    private String sheetName;
    private short[][] frames;
    private int[][] boxes;
    private byte[][] actions;
    private int step;
    private int playMode = -1;
    private int plays;
    public boolean finished;
    public boolean active;
    public boolean centered;
    public Image layer;

    public AnimationControl(String file) {
        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/sprite/" + file));
            this.sheetName = stream.readUTF();
            this.frames = new short[stream.readByte()][6];
            for (int i = 0; i < this.frames.length; ++i) {
                for (int k = 0; k < 6; ++k) {
                    this.frames[i][k] = stream.readShort();
                }
            }
            this.boxes = new int[stream.readByte()][4];
            for (int i = 0; i < this.boxes.length; ++i) {
                for (int k = 0; k < 4; ++k) {
                    this.boxes[i][k] = stream.readShort();
                }
            }
            this.actions = new byte[stream.readByte()][];
            for (int i = 0; i < this.actions.length; ++i) {
                this.actions[i] = new byte[stream.readByte()];
                stream.readFully(this.actions[i]);
            }
            stream.close();
            if (this.boxes.length > 0) {
                this.setBounds(this.boxes[0]);
            }
        } catch (Exception e) {
            System.out.println("数据解析错误 Error: AnimationControl-->" + file + "--->" + e);
        }
    }

    public final void setAction(int action) {
        this.action = action;
        this.step = 0;
        this.plays = 0;
        this.finished = false;
    }

    /**
     * The action plays n times and is then finished; -1 loops for ever.
     */
    public final void setPlayMode(int n) {
        this.playMode = n;
        this.plays = 0;
    }

    public final boolean isVisible() {
        return this.active;
    }

    public final boolean isLoaded() {
        try {
            if (this.layer == null) {
                this.layer = Image.createImage("/image/" + this.sheetName);
            }
        } catch (Exception e) {
            System.out.println("图像加载异常 Error: AnimationControl-->" + this.sheetName);
        }
        return true;
    }

    /**
     * Keeps only the action playing now.
     */
    public final void releaseActions() {
        for (int i = 0; i < this.actions.length; ++i) {
            if (i != this.action) {
                this.actions[i] = null;
            }
        }
    }

    public final void paint(Graphics graphics) {
        if (!this.active) {
            return;
        }
        byte[] sequence = this.actions[this.action];
        short[] frame = this.frames[sequence[this.step]];
        if (this.layer != null) {
            int x = this.posX + (this.centered ? -frame[2] / 2 : frame[4]);
            int y = this.posY + (this.centered ? -frame[3] / 2 : frame[5]);
            graphics.drawRegion(this.layer, frame[0], frame[1], frame[2], frame[3], 0, x, y, 0);
        }
        if (!this.finished && ++this.step >= sequence.length) {
            if (this.playMode != -1 && ++this.plays >= this.playMode) {
                this.finished = true;
                this.step = sequence.length - 1;
            } else {
                this.step = 0;
            }
        }
        // a child whose box meets this one is reported to the scene
        for (int i = 0; this.children != null && i < this.children.size(); ++i) {
            AnimationControl child = (AnimationControl)this.children.elementAt(i);
            if (child.active && overlaps(this.posX + this.clipX, this.posY + this.clipY, this.posX + this.clipX + this.clipW, this.posY + this.clipY + this.clipH,
                    child.posX + child.clipX, child.posY + child.clipY, child.posX + child.clipX + child.clipW, child.posY + child.clipY + child.clipH)) {
                this.scene.onSpriteHit(this);
            }
        }
    }

    public final void moveX(int dx) {
        this.posX += dx;
    }

    public final void moveY(int dy) {
        this.posY += dy;
    }

    public final void setX(int x) {
        this.posX = x;
    }

    public final void setY(int y) {
        this.posY = y;
    }

    public final byte getBoxCount() {
        return (byte)this.boxes.length;
    }

    public final int[] getFrameRegion(int index) {
        return this.boxes[index];
    }
}
