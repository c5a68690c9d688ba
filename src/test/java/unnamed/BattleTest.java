/*
 * Each test starts a new stage-zero battle from the main menu, plays it by key presses and menu
 * choices through Play, and checks the game's static state in GameCanvas. That state outlives a
 * test, so newBattle first leaves any running game and then reads the opening dialogs until battle
 * mode. units[0] and units[1] serve as the two heroes and units[7] as a monster. waitForTurn
 * blocks across the monsters' phase, holds scans a unit's item slots, and item walks the four
 * menus an item action needs, in their fixed order.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(MidletRunner.class)
public class BattleTest {
    private GameUnit alan;
    private GameUnit jenny;

    @Before
    public void newBattle() throws Exception {
        // Acts only when a game canvas exists, and first waits for the monsters' phase to end, so
        // a battle left mid-turn does not leak into this test.
        Play.backToTheMenu();
        Play.newGame();
        Play.readToTheBattle();
        alan = GameCanvas.units[0];
        jenny = GameCanvas.units[1];
    }

    /** Waits for the monsters' turn to end with the message of the next turn. */
    private static void waitForTurn(final int turn) throws Exception {
        Play.waitFor("turn " + turn, new Play.Condition() {
            public boolean holds() {
                // Both parts must hold; the turn number in the text keeps an older message from
                // matching, e.g. waitForTurn(2) waits for the text of turn 2 with turnPhase back
                // at 0.
                return GameCanvas.turnPhase == 0 && ("第 " + turn + "／30 回合").equals(GameCanvas.messageBox.lines[0]);
            }
        });
        // a player reads the message before the next key
        Thread.sleep(200);
    }

    private static boolean holds(GameUnit unit, int item) {
        for (int i = 0; i < unit.itemSlots.length; i++) {
            if (unit.itemSlots[i] == item) {
                return true;
            }
        }
        return false;
    }

    /** Opens the hero's items and picks an item and what to do with it. */
    private static void item(GameUnit hero, String item, String action) {
        // Each choose asserts that its menu is visible, so a step out of this order fails at once.
        Play.turnMenu(hero);
        Play.choose(GameCanvas.turnMenu, "道  具");
        Play.choose(GameCanvas.itemMenu, item);
        Play.choose(GameCanvas.actionMenu, action);
    }

    @Test
    public void theCursorOverAUnitShowsItsStatusPanel() throws Exception {
        GameUnit monster = GameCanvas.units[7];
        Play.cursorTo(monster.tileX, monster.tileY);
        // The info bar's private player field must point at the very unit under the cursor; at
        // (1,1) the bar hides again.
        assertTrue(GameCanvas.infoBar.visible);
        assertSame(monster, Play.field(GameCanvas.infoBar, "player"));
        Play.cursorTo(1, 1);
        assertFalse(GameCanvas.infoBar.visible);
    }

    @Test
    public void aMoveWalksToAReachableTileAndTheBackKeyCancelsIt() throws Exception {
        // Tiles are indexed [row][column], so tiles[2][3] is column 3, row 2, two rows above
        // Alan's start at (3, 4); mark 1 makes it reachable.
        Play.key(Canvas.KEY_NUM5);
        assertTrue(GameCanvas.moveMode);
        assertEquals(1, GameCanvas.tiles[2][3].mark);
        Play.key(-7);
        assertFalse(GameCanvas.moveMode);
        assertNull(GameCanvas.selectedUnit);

        Play.key(Canvas.KEY_NUM5);
        Play.cursorTo(3, 2);
        Play.key(Canvas.KEY_NUM5);
        // The position is checked only once the turn menu shows, since the menu does not appear at
        // once after the key.
        Play.waitFor("the turn menu", new Play.Condition() {
            public boolean holds() {
                return GameCanvas.turnMenu.visible;
            }
        });
        assertEquals(3, alan.tileX);
        assertEquals(2, alan.tileY);
        assertSame(alan, GameCanvas.tiles[2][3].unit);
        assertNull(GameCanvas.tiles[4][3].unit);
    }

    @Test
    public void anAttackDealsAttackSquaredOverDefenceAndAKillLevelsUp() throws Exception {
        GameUnit monster = GameCanvas.units[7];
        Play.standBeside(jenny, monster);
        Play.strike(jenny, monster);
        // Damage is attack squared over defence, in integer division, from 500 HP; e.g. attack 20
        // on defence 10 takes 40 and leaves 460. A hit that does not kill gives 10 experience.
        assertEquals(500 - jenny.attack * jenny.attack / monster.defense, monster.hp);
        assertEquals(10, jenny.experience);

        // With the monster at 1 HP and Alan at 90 experience, his one kill must carry him to level
        // 2, with 40 experience left and max HP 510.
        monster.hp = 1;
        alan.experience = 90;
        Play.standBeside(alan, monster);
        Play.strike(alan, monster);
        assertTrue(monster.dead);
        assertNull(GameCanvas.tiles[monster.tileY][monster.tileX].unit);
        assertEquals(2, alan.level);
        assertEquals(40, alan.experience);
        assertEquals(510, alan.maxHp);
    }

    @Test
    public void magicHealsAnAllyHurtsAMonsterAndNeedsItsMp() throws Exception {
        alan.hp = 300;
        Play.turnMenu(jenny);
        Play.choose(GameCanvas.turnMenu, "魔  法");
        Play.choose(GameCanvas.spellMenu, "恢      复   5");
        Play.target(alan);
        assertEquals(400, alan.hp);
        assertEquals(47, jenny.mp);

        Play.turnMenu(alan);
        Play.choose(GameCanvas.turnMenu, "结  束");
        waitForTurn(2);

        GameUnit monster = GameCanvas.units[7];
        Play.standBeside(monster, jenny);
        // 3 MP is below the 5 on the spell line, so choosing it keeps the spell menu open and does
        // not enter spell mode.
        jenny.mp = 3;
        Play.turnMenu(jenny);
        Play.choose(GameCanvas.turnMenu, "魔  法");
        Play.choose(GameCanvas.spellMenu, "电光火石   5");
        assertTrue(GameCanvas.spellMenu.visible);
        assertFalse(GameCanvas.spellMode);

        jenny.mp = 47;
        int hp = monster.hp;
        Play.key(Canvas.KEY_NUM5);
        Play.target(monster);
        // The division comes before the times 10; e.g. magic 25 on magic defence 10 gives 100 + 20
        // = 120 damage. The spell costs 5 MP, 47 down to 42.
        assertEquals(hp - 100 - jenny.magic / monster.magicDefense * 10, monster.hp);
        assertEquals(42, jenny.mp);
    }

    @Test
    public void itemsAreUsedHandedOnAndDropped() throws Exception {
        // Item 0 is the menus' 白参萝卜 HP+100 line; Jenny also gets item 9, the staff, and item 1.
        ItemManager.addItem(alan, 0);
        for (int i = 0; i < 4; i++) {
            ItemManager.addItem(alan, 6);
        }
        ItemManager.addItem(jenny, 9);
        ItemManager.addItem(jenny, 1);
        Play.standBeside(jenny, alan);

        item(alan, "白参萝卜 HP+100", "转  交");
        Play.target(jenny);
        assertFalse(holds(alan, 0));
        assertTrue(holds(jenny, 0));

        // a staff does not fit a fighter, and a full bag takes nothing
        ItemManager.addItem(alan, 6);
        // Alan refuses item 9, so the action menu stays open and he does not get it.
        item(jenny, "橡木手杖  魔+ 10", "转  交");
        Play.target(alan);
        assertTrue(GameCanvas.actionMenu.visible);
        assertFalse(holds(alan, 9));
        Play.choose(GameCanvas.actionMenu, "返  回");
        Play.choose(GameCanvas.itemMenu, "白参萝卜 HP+100");
        Play.choose(GameCanvas.actionMenu, "转  交");
        Play.target(alan);
        // Item 6 filled Alan's bag again, so the hand-over fails with this message and Jenny keeps
        // item 0.
        assertEquals("道具已满", GameCanvas.messageBox.lines[0]);
        assertTrue(holds(jenny, 0));

        Play.choose(GameCanvas.turnMenu, "道  具");
        Play.choose(GameCanvas.itemMenu, "白参萝卜 HP+100");
        Play.choose(GameCanvas.actionMenu, "丢  弃");
        assertFalse(holds(jenny, 0));
        assertEquals(3, GameCanvas.itemMenu.lineCount);

        alan.hp = 400;
        // From 400 HP, the +200 item leaves Alan at maxHp, not above it, and is used up.
        Play.choose(GameCanvas.itemMenu, "灵菇云片 HP+200");
        Play.choose(GameCanvas.actionMenu, "使  用");
        Play.target(alan);
        assertEquals(alan.maxHp, alan.hp);
        assertFalse(holds(jenny, 1));
    }

    @Test
    public void aTargetOutOfRangeInALaterTurnBringsBackTheTurnMenu() throws Exception {
        GameUnit monster = GameCanvas.units[7];
        ItemManager.addItem(jenny, 0);
        Play.standBeside(jenny, monster);
        // Both heroes act in turn 1, so the turn passes to the monsters without an end-turn
        // choice.
        Play.strike(jenny, monster);
        Play.standBeside(alan, monster);
        Play.strike(alan, monster);
        waitForTurn(2);

        // both acted in turn 1; now the monster stands out of their reach
        jenny.moveTo(1, 1);
        alan.moveTo(1, 3);
        int hp = monster.hp;
        int mp = jenny.mp;
        // An out-of-range strike reopens the turn menu, leaves Alan free to act and does not
        // change the monster's HP.
        Play.strike(alan, monster);
        assertTrue(GameCanvas.turnMenu.visible);
        assertFalse(alan.hasMoved);
        assertEquals(hp, monster.hp);
        Play.choose(GameCanvas.turnMenu, "结  束");

        Play.turnMenu(jenny);
        Play.choose(GameCanvas.turnMenu, "魔  法");
        Play.choose(GameCanvas.spellMenu, "电光火石   5");
        Play.target(monster);
        assertTrue(GameCanvas.turnMenu.visible);
        assertEquals(mp, jenny.mp);
        assertEquals(hp, monster.hp);
        // she heals herself, and acts in turn 2
        Play.choose(GameCanvas.turnMenu, "魔  法");
        Play.choose(GameCanvas.spellMenu, "恢      复   5");
        Play.target(jenny);
        waitForTurn(3);

        item(jenny, "白参萝卜 HP+100", "使  用");
        Play.target(alan);
        assertTrue(GameCanvas.turnMenu.visible);
        assertFalse(jenny.hasMoved);
        assertTrue(holds(jenny, 0));
    }

    @Test
    public void theMonstersTakeTheirTurnAndPassingTheLastTurnLoses() throws Exception {
        GameUnit monster = GameCanvas.units[7];
        int x = monster.tileX;
        // Tile (1,1) holds no unit, so the select key there opens the end-turn menu.
        Play.cursorTo(1, 1);
        Play.key(Canvas.KEY_NUM5);
        Play.choose(GameCanvas.endTurnMenu, "返    回");
        assertFalse(GameCanvas.endTurnMenu.visible);
        Play.key(Canvas.KEY_NUM5);
        Play.choose(GameCanvas.endTurnMenu, "回合结束");
        waitForTurn(2);
        assertTrue(monster.tileX < x);

        // Ending the last turn loses the battle.
        GameCanvas.turnCount = GameCanvas.maxTurns;
        Play.cursorTo(1, 1);
        Play.key(Canvas.KEY_NUM5);
        Play.choose(GameCanvas.endTurnMenu, "回合结束");
        Play.waitFor("the lost battle", new Play.Condition() {
            public boolean holds() {
                return GameCanvas.battleLost == 1;
            }
        });
        // Reading the defeat dialogs through to the main menu leaves no game running for the next
        // test.
        Play.readToTheMenu();
    }
}
