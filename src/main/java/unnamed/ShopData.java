package unnamed;

/**
 * Shop data tables.
 */
public final class ShopData {
    // Selected entry index (runtime state)
    public static byte selected;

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
     * levels, costs, amounts and kinds are parallel arrays indexed by entry id 0 to 5, in the same
     * order as names.
     */
    public static final byte[] levels = {
            2, 3, 4, 2, 3, 4
    };

    public static final byte[] costs = {
            5, 15, 25, 5, 15, 25
    };

    /**
     * Kind 0 entries have positive amounts and kind 1 entries have negative ones.
     */
    public static final int[] amounts = {
            100, 500, 800,
            -100, -200, -400
    };

    public static final int[] kinds = {
            0, 0, 0,
            1, 1, 1
    };

    // Entry ids per list; each list ends with -1
    public static byte[][] typeTable = new byte[][]{
            new byte[]{ -1 },
            new byte[]{ 0,1,2,3,4,5,-1 },
            new byte[]{ -1 },
            new byte[]{ -1 }
    };
    public static int[][] valueTable = {
            {0}, {1, 5, 10, 1, 5, 10}, {0}, {0}
    };
    static {
        int[] priceTable = new int[]{
                0, 0, 0, 0, 0, 0
        };
    }
}
