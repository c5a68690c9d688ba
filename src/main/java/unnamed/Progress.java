package unnamed;

/**
 * Progress
 * - The state of one map tile: its reach mark, its step count and the unit on it.
 */
public final class Progress {
    /**
     * A new Progress starts unmarked, at 500 steps and with no unit.
     */
    public int mark = 0;
    public int steps = 500;
    public GameUnit unit = null;
}
