package unnamed;

/**
 * The player, a monster or an effect: an animated sprite that walks from cell to cell.
 */
public final class Player extends AnimationControl {
    // speed in pixels per step
    public int level;
    public int row;
    public int col;
    public int targetRow;
    public int targetCol;
    public int monsterType;
    // the item it drops
    public int state;
    // walking actions
    public int dirX;
    public int dirY;
    public int frame;
    public int hits;

    public Player(String file, int speed) {
        super(file);
        this.level = speed;
    }
}
