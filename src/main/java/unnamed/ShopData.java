package unnamed;

/**
 * Spell data tables.
 */
public final class ShopData {
    // Selected entry index (runtime state)
    public static byte spellIndex;

    // Display names
    public static final String[] names = {
            "恢      复   5",
            "补      给  10",
            "大 补 血   15",
            "电光火石   5",
            "火 荆 棘   10",
            "电光荆棘  15",
    };

    /**
     * spellRanges, spellCosts, spellPowers and types are parallel arrays indexed by entry id 0 to 5, in the same
     * order as names.
     */
    public static final byte[] spellRanges = {
            2, 3, 4, 2, 3, 4
    };

    public static final byte[] spellCosts = {
            5, 15, 25, 5, 15, 25
    };

    /**
     * Kind 0 entries have positive amounts and kind 1 entries have negative ones.
     */
    public static final int[] spellPowers = {
            100, 500, 800,
            -100, -200, -400
    };

    public static final int[] types = {
            0, 0, 0,
            1, 1, 1
    };

    // Entry ids per list; each list ends with -1
    public static byte[][] optionIndices = new byte[][]{
            new byte[]{ -1 },
            new byte[]{ 0,1,2,3,4,5,-1 },
            new byte[]{ -1 },
            new byte[]{ -1 }
    };
    public static int[][] requiredLevels = {
            {0}, {1, 5, 10, 1, 5, 10}, {0}, {0}
    };
}
