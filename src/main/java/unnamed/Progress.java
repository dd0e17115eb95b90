package unnamed;

/**
 * An event of a map layer at one cell.
 */
public final class Progress {
    public int row;
    public int col;
    public boolean paid;
    public boolean done;
}
