package unnamed;

/**
 * An event of a map layer at one cell.
 */
public final class Progress {
    public int current;
    public int total;
    public boolean paid;
    public boolean done;
}
