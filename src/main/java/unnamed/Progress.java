package unnamed;

/**
 * Progress
 * - Holds two counters and a reference to a unit.
 */
public final class Progress {
    /**
     * A new Progress starts with 0 gold, 500 hp and no hero.
     */
    public int gold = 0;
    public int hp = 500;
    public GameUnit hero = null;
}
