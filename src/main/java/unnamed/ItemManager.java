package unnamed;

import MLand.MLand_2;

/**
 * ItemManager
 * - Static item table (types, values, costs, ranges)
 * - Item assignment to heroes (equip/unequip with stat effects)
 * - Item use (restore HP or MP)
 */

public final class ItemManager {

    // Selected item index for useItem (runtime only)
    public static byte selectedItem;

    // Item action (runtime state): 1 uses the item, 2 hands it over
    public static byte itemMode;


    // Human-readable names for all items
    public static final String[] itemNames = {
            "白参萝卜 HP+100",
            "灵菇云片 HP+200",
            "厚绒伞菇 HP+500",
            "香草果丁 MP+  30",
            "百合果丁 MP+  50",
            "木瓜果冻 MP+  80",
            "青竹剑  攻+ 10",
            "柳叶刀  攻+ 20",
            "葫芦锤  攻+ 30",
            "橡木手杖  魔+ 10",
            "拐杖糖  魔+ 20",
            "莲花杖  魔+ 30",
            "百兽护身  防+ 15",
            "兽王战铠  防+ 30",
            "灵巢法衣  防+ 15",
            "意志受身  防+ 30"
    };

    // -1 for consumables, 0 or 1 for equipment
    public static final int[] itemClasses = {-1, -1, -1, -1, -1, -1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1};

    // Item category per entry: 1=consumable, 8=attack, 9=magic, 16/17=defense
    public static final int[] itemTypes = {1, 1, 1,
            1, 1, 1,
            8, 8, 8,
            9, 9, 9,
            16, 16, 17,
            17};

    // Price per item
    public static final int[] itemPrices = {10, 18, 45, 10, 18, 45, 30, 45, 60,
            20, 30, 40, 30, 50, 30, 50};

    // Effect value: HP/MP restored for consumables, stat bonus for equipment
    public static final int[] itemValues = {100, 200, 500,
            30, 50, 80,
            10, 20, 30,
            10, 20, 30,
            15, 30, 15,
            30};

    /**
     * All item arrays are indexed by item id 0 to 15, in the same order as itemNames, and must
     * stay the same length.
     */
    public static final byte[] itemRanges = {1, 2, 3,
            1, 2, 3,
            1, 1, 1,
            1, 1, 1,
            1, 1, 1, 1};

    /**
     * The team each item may be used on or handed to. All are 0, the player's side.
     */
    public static final int[] itemTeams = {0, 0, 0,
            0, 0, 0,
            0, 0, 0,
            0, 0, 0,
            0, 0, 0,
            0};

    /**
     * Equip an item on a hero.
     * - Places the item into the first free slot
     * - Adds the item's stat bonus to the matching hero stat (atk/mag/def)
     * Returns true on success, false if the bag is full.
     */
    public static boolean addItem(GameUnit unit, int item) {

        boolean done = false;
        int k = 0;

        // Find an empty slot in the hero's bag
        while (k < unit.itemSlots.length) {
            if (unit.itemSlots[k] != -1) {
                ++k;
            } else {
                // Place item id in the empty slot
                unit.itemSlots[k] = (byte) item;

                // Apply the item's stat bonus based on its category
                switch (itemTypes[item]) {
                    case 8:
                        // Attack
                        unit.attack += itemValues[item];
                        break;
                    case 9:
                        // Magic
                        unit.magic += itemValues[item];
                        break;
                    case 16:
                    case 17:
                        // Defense
                        unit.defense += itemValues[item];
                        break;
                }
                done = true;
                break;
            }
        }
        // All slots occupied
        if (!done) {
            // A full bag shows a message and repaints the game canvas, then returns false.
            GameCanvas.showMessage(new String[]{
                    "道具已满"
            });
            MLand_2.gameCanvas.repaint();
        }
        return done;
    }

    /**
     * Remove a specific item from a hero's bag and revert its stat bonus.
     * Searches by item id; does nothing if not found.
     */
    public static void removeItem(GameUnit unit, int item) {

        byte itemId = (byte) item;
        int i = 0;

        while (i < unit.itemSlots.length) {
            if (unit.itemSlots[i] != itemId) {
                ++i;
            } else {
                // Clear the slot
                unit.itemSlots[i] = -1;
                // Revert the stat contribution of this item
                switch (itemTypes[item]) {
                    case 8:
                        unit.attack -= itemValues[item];
                        break;
                    case 9:
                        unit.magic -= itemValues[item];
                        break;
                    case 16:
                    case 17:
                        unit.defense -= itemValues[item];
                        break;
                }
                break;
            }
        }
    }

    /**
     * Apply all items in a hero's bag to their current stat blocks.
     */
    public static void applyItems(GameUnit unit) {
        for (int i = 0; i < unit.itemSlots.length; i++) {
            byte itemId;
            if ((itemId = unit.itemSlots[i]) != -1) {
                switch (itemTypes[itemId]) {
                    case 8:
                        unit.attack += itemValues[itemId];
                        break;
                    case 9:
                        unit.magic += itemValues[itemId];
                        break;
                    case 16:
                    case 17:
                        unit.defense += itemValues[itemId];
                        break;
                    default:
                        // no stat effect
                }
            }
        }
    }

    /**
     * Use the selected consumable on the unit's target.
     * - Items 0-2 restore HP, capped at maxHp
     * - Items 3-5 restore MP, capped at maxEnergy
     */
    public static void useItem(GameUnit user) {

        // 0/1/2 HP
        // 3/4/5 MP
        switch (selectedItem) {
            case 0:
            case 1:
            case 2:
                // HP
                user.propTarget.hp += itemValues[selectedItem];
                if (user.propTarget.hp > user.propTarget.maxHp) {
                    user.propTarget.hp = user.propTarget.maxHp;
                    // clamp to max
                }
                break;

            case 3:
            case 4:
            case 5:
                // MP
                user.propTarget.mp += itemValues[selectedItem];
                if (user.propTarget.mp > user.propTarget.maxEnergy) {
                    user.propTarget.mp = user.propTarget.maxEnergy;
                    // clamp to max
                }
                break;

            default:
                break;
        }
    }

}
