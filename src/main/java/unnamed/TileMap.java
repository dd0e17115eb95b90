package unnamed;

import java.util.Vector;

/**
 * One layer of a map file: tiles[col][row], its events, animated tile frames and cells.
 */
public final class TileMap {
    public short[][] tiles;
    public Vector events = new Vector();
    public int offsetX;
    public int offsetY;
    public int mode;
    private int[][] frames;
    private int[][] cells;

    public TileMap(int cols, int rows) {
        this.tiles = new short[cols][rows];
    }

    public final void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public final void allocateFrames(int count) {
        this.frames = new int[count][];
    }

    public final void setFrame(int frame, int length, int interval, int firstTile) {
        this.frames[frame] = new int[length];
        this.frames[frame][0] = interval;
        this.frames[frame][1] = firstTile;
    }

    public final void setFrameValue(int frame, int index, int value) {
        this.frames[frame][index] = value;
    }

    public final int frameCount() {
        return this.frames.length;
    }

    public final int frameLength(int frame) {
        return this.frames[frame].length;
    }

    public final short getFrameInterval(int frame) {
        return (short)this.frames[frame][0];
    }

    public final short getFirstTile(int frame) {
        return (short)this.frames[frame][1];
    }

    public final short getFrameValue(int frame, int index) {
        return (short)this.frames[frame][index];
    }

    public final void allocateCells(int count) {
        this.cells = new int[count][];
    }

    public final void setCell(int index, int[] cell) {
        this.cells[index] = cell;
    }

    public final int cellCount() {
        return this.cells.length;
    }

    public final int[] getCell(int index) {
        return this.cells[index];
    }
}
