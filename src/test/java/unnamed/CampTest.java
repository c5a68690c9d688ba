/*
 * Each test plays stage zero, wins its battle through Play.winBattle and reads the dialogs until
 * the camp menu is up with no message over it. The tests then drive the camp: the shop, saving and
 * continuing, and entering the next battlefield. price reads the private static itemPrice of
 * GameCanvas by reflection, passing the class so that no instance is needed. count counts a unit's
 * copies of an item id.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(MidletRunner.class)
public class CampTest {
    private GameUnit alan;

    @Before
    public void winStageZero() throws Exception {
        Play.backToTheMenu();
        Play.newGame();
        Play.readToTheBattle();
        Play.winBattle();
        Play.readDialogsUntil("the camp", new Play.Condition() {
            public boolean holds() {
                // All three conditions must hold, so the first choose is not taken by a dialog or
                // message that is still open.
                return GameCanvas.inCampMenu && GameCanvas.campMenu.visible && !GameCanvas.messageBox.visible;
            }
        });
        alan = GameCanvas.units[0];
    }

    private static int price() throws Exception {
        return (Integer) Play.field(GameCanvas.class, "itemPrice");
    }

    private static int count(GameUnit unit, int item) {
        int count = 0;
        for (int i = 0; i < unit.itemSlots.length; i++) {
            if (unit.itemSlots[i] == item) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void buyingTakesTheGoldUnlessItIsShortOrTheBagIsFull() throws Exception {
        GameUnit.gold = 100;
        int attack = alan.attack;
        Play.choose(GameCanvas.campMenu, "去道具店");
        Play.choose(GameCanvas.shopMenu, "买道具");
        Play.choose(GameCanvas.unitListMenu, "阿兰");
        Play.choose(GameCanvas.categoryMenu, "武  器");
        // Opening the weapon category sets the price to 30; buying takes it from the gold and adds
        // the sword's +10 attack to Alan.
        assertEquals(30, price());
        Play.choose(GameCanvas.buyMenu, "青竹剑  攻+ 10");
        assertEquals(70, GameUnit.gold);
        assertEquals(1, count(alan, 6));
        assertEquals(attack + 10, alan.attack);

        // The 葫芦锤 costs 60, taking the gold from 70 to 10, so the next 30-gold sword is refused
        // and the gold stays at 10.
        Play.choose(GameCanvas.buyMenu, "葫芦锤  攻+ 30");
        Play.choose(GameCanvas.buyMenu, "青竹剑  攻+ 10");
        assertEquals("金币不足", GameCanvas.messageBox.lines[0]);
        assertEquals(10, GameUnit.gold);
        assertEquals(1, count(alan, 6));

        GameUnit.gold = 1000;
        // Five presses on the still-selected sword make only three purchases, 90 gold in all,
        // before the bag is reported full.
        Play.key(Canvas.KEY_NUM5);
        for (int i = 0; i < 4; i++) {
            Play.key(Canvas.KEY_NUM5);
        }
        assertEquals("道具已满", GameCanvas.messageBox.lines[0]);
        assertEquals(4, count(alan, 6));
        assertEquals(1000 - 3 * 30, GameUnit.gold);
    }

    @Test
    public void sellingPaysHalfThePrice() throws Exception {
        ItemManager.addItem(alan, 7);
        int gold = GameUnit.gold;
        Play.choose(GameCanvas.campMenu, "去道具店");
        Play.choose(GameCanvas.shopMenu, "卖道具");
        Play.choose(GameCanvas.unitListMenu, "阿兰");
        // Once a unit is chosen to sell from, the price shows 22 for item 7, and that amount is
        // paid.
        assertEquals(22, price());
        Play.choose(GameCanvas.sellMenu, "柳叶刀  攻+ 20");
        assertEquals(gold + 22, GameUnit.gold);
        assertEquals(0, count(alan, 7));
    }

    @Test
    public void aSavedGameContinuesFromTheMenu() throws Exception {
        ItemManager.addItem(alan, 6);
        ItemManager.addItem(GameCanvas.units[1], 13);
        alan.experience = 30;
        Play.choose(GameCanvas.campMenu, "保存游戏");
        assertEquals("游戏已保存", GameCanvas.messageBox.lines[0]);
        int gold = GameUnit.gold;
        GameUnit[] saved = {GameCanvas.units[0], GameCanvas.units[1]};

        Play.backToTheMenu();
        // Entry 1 of the main menu continues from the save, into the camp at stage index 1.
        Play.menuEntry(1);
        assertTrue(GameCanvas.campMenu.visible);
        assertEquals(1, GameCanvas.stageIndex);
        assertEquals(gold, GameUnit.gold);
        assertEquals(2, GameCanvas.playerUnitCount);
        for (int i = 0; i < saved.length; i++) {
            GameUnit unit = GameCanvas.units[i];
            // Continue builds new unit objects, so each field is compared rather than identity.
            assertNotSame(saved[i], unit);
            assertEquals(saved[i].name, unit.name);
            assertEquals(saved[i].unitClass, unit.unitClass);
            assertEquals(saved[i].level, unit.level);
            assertEquals(saved[i].experience, unit.experience);
            assertEquals(saved[i].attack, unit.attack);
            assertEquals(saved[i].defense, unit.defense);
            assertArrayEquals(saved[i].itemSlots, unit.itemSlots);
        }
    }

    @Test
    public void aRestartOnTheNextStagesIntroMapOpensStageZeroAtItsFirstDialog() throws Exception {
        Play.choose(GameCanvas.campMenu, "进入战场");
        // Restart is chosen while still on the next stage's intro map, yet it goes back to stage
        // zero.
        Play.pauseMenu(1);
        Play.waitForScreen(GameCanvas.class);
        Play.leaveTheIntroMap();
        Play.waitFor("the first dialog", new Play.Condition() {
            public boolean holds() {
                return GameCanvas.dialogBox.visible;
            }
        });
        // a player reads it: the opening's first Say, script line 5, waits for a key at line 6
        Thread.sleep(200);
        assertEquals(0, GameCanvas.stageIndex);
        assertEquals(6, ScriptRunner.scriptIndex);
    }

    @Test
    public void theBattlefieldHealsAndRevivesTheHeroesAndStartsTheNextStage() throws Exception {
        GameUnit jenny = GameCanvas.units[1];
        jenny.dead = true;
        jenny.hp = 0;
        alan.hp = 10;
        Play.choose(GameCanvas.campMenu, "进入战场");
        // Entering the battlefield revives Jenny, refills both heroes' HP and loads the next
        // stage's maps before the intro screen.
        assertTrue(GameCanvas.introScreen);
        assertFalse(jenny.dead);
        assertEquals(jenny.maxHp, jenny.hp);
        assertEquals(alan.maxHp, alan.hp);
        assertEquals(1, GameCanvas.obstacleMap[3][13]);

        Play.leaveTheIntroMap();
        Play.readToTheBattle();
        // In this stage units[2] is the hunter 亚辉 and units[6] a monster, and Alan starts on
        // column 3, row 4.
        GameUnit hunter = GameCanvas.units[2];
        GameUnit monster = GameCanvas.units[6];
        assertEquals("亚辉", hunter.name);
        assertSame(alan, GameCanvas.tiles[4][3].unit);
        // the opening's Attack: 亚辉 strikes the monster beside him
        assertEquals(monster.maxHp - hunter.attack * hunter.attack / monster.defense, monster.hp);
    }
}
