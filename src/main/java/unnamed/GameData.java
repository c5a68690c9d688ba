/*
 * Static tables read by the rest of the game. They hold the help and about lines shown by
 * HelpListCanvas, character and class names, and per-class stats. They also hold the unit-type to
 * sprite-size lookup used when a save is loaded, and six lists of map decorations.
 */
package unnamed;

public final class GameData {
    /**
     * Each entry is one line of text handed whole to HelpListCanvas.
     */
    public static String[] helpText = new String[]{"游戏描述：", "《梦幻国度之平原保卫战》是一",
            "款回合制战棋类角色扮演游戏，", "讲述的是一个人类和妖魔之间的",
            "战争的故事。", "游戏规则：", "每场战斗中，玩家必须在规定的",
            "回合内结束战斗，如果超出或主", "角死亡即为失败，游戏将结束。", "操作说明：",
            "移动：", "方向键或2、4、6、8数字键",
            "操作确认：", "5、1键和中心键", "菜单：", "左软键",
            "取消操作：", "右软键或3数字键"};
    public static String[] aboutText = new String[]{"示例发行商", "中国地区独家发行",
            "www.publisher.example", "客服电话及邮箱：000-00000000",
            "service@publisher.example", "内容提供：",
            "示例游戏工作", "室", "更多帮助请访问：",
            "www.help.example", "游戏版本：Ver1.0"};
    /**
     * Positions 6 to 8 are empty strings, so looking up a name there yields no text.
     */
    public static String[] characterNames = new String[]{"阿兰", "珍妮", "亚辉", "休斯", "劳拉", "米罗", "", "", "",
                                                         "妖魔", "炎魔"            };
    /**
     * Maps unit type 0 to 10 to a spriteSizes row. Values must stay within 0 to 3; for example, type
     * 9 maps to row 3, {16, 29}.
     */
    public static int[] mapUnitTypes = new int[]{0, 1, 2, 2, 1, 2, 2, 2, 2, 3, 3};
    /**
     * Each row is a sprite frame's width and height, the last two GameUnit constructor arguments.
     */
    public static int[][] spriteSizes = new int[][]{{16, 29}, {16, 27}, {16, 28}, {16, 29}};
    /**
     * This table and the seven below each hold three entries at matching positions, so a class
     * index runs from 0 to 2. For example, position 1 gives move 3, attack 60 and MP 50.
     */
    public static String[] unitClassNames = new String[]{"猎奇士", "幻灵师", "平民"};
    public static int[] moveRanges = new int[]{4, 3, 1};
    /**
     * Every class has the same value, 1.
     */
    public static int[] attackRanges = new int[]{1, 1, 1};
    /**
     * Position 2 has zero MP, attack, defence, magic and magic defence.
     */
    public static int[] mpValues = new int[]{20, 50, 0};
    public static int[] attackValues = new int[]{100, 60, 0};
    public static int[] defenseValues = new int[]{100, 60, 0};
    public static int[] magicValues = new int[]{20, 50, 0};
    public static int[] magicDefenseValues = new int[]{20, 50, 0};
    /**
     * Three values per entry. The first is 1 to 3 in every map, and the other two may be negative,
     * as in mapFourDecor.
     */
    public static int[][] mapOneDecor = new int[][]{{1, 345, 1}, {1, 285, 31}, {1, 305, 101}, {1, 245, 131},
                                                    {1, 365, 131}, {1, 345, 221}, {2, 409, 97}, {2, 229, 187},
                                                    {2, 249, 257}, {2, 389, 207}, {3, 361, 54}, {3, 341, 184}};
    /**
     * Same three-value layout as mapOneDecor.
     */
    public static int[][] mapTwoDecor = new int[][]{{1, 325, 31}, {1, 225, 121}, {1, 245, 171}, {2, 349, 127},
                                                    {2, 129, 177}, {3, 201, 54}, {3, 301, 144}};
    public static int[][] mapThreeDecor = new int[][]{{1, 345, 61}, {1, 245, 51}, {1, 205, 131}, {1, 265, 161},
                                                      {1, 445, 131}, {2, 109, 87}, {2, 349, 127}, {3, 301, 104},
                                                      {3, 301, 224}};
    public static int[][] mapFourDecor = new int[][]{{1, 305, -19}, {1, 245, 131}, {1, 385, 141}, {1, 325, 211},
                                                     {2, 149, 147}, {2, 309, 87}, {3, 241, 94}, {3, 481, 74}};
    public static int[][] mapFiveDecor = new int[][]{{1, 245, 51}, {1, 185, 161}, {1, 345, 241}, {2, 169, 117},
                                                     {2, 249, 157}, {3, 301, 64}, {3, 241, 214}};
    public static int[][] mapSixDecor = new int[][]{{1, 305, 41}, {1, 305, 101}, {1, 225, 121}, {2, 249, 197},
                                                    {2, 209, 77}, {3, 361, 94}, {3, 321, 234}};
}
