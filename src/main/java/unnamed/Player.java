package unnamed;

/**
 * The player, a monster or an effect: an animated sprite that walks from cell to cell.
 */
public final class Player extends AnimationControl {
    // speed in pixels per step
    public int speed;
    public int row;
    public int col;
    public int targetRow;
    public int targetCol;
    public int monsterType;
    // the item it drops
    public int dropItem;
    // walking actions
    public int walkUp;
    public int walkDown;
    public int walkLeft;
    public int walkRight;

    public Player(String file, int speed) {
        super(file);
        this.speed = speed;
    }
}
