package unnamed;

import MLand.MLand_2;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import static org.junit.Assert.*;

/**
 * What the tests do as a player does: press keys on the screen in front and wait for the game.
 */
final class Play {
    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            Thread.sleep(5);
        }
    }

    /** Waits until the host shows a screen of the given kind, and returns it. */
    static Displayable waitForScreen(final Class<?> type) throws Exception {
        waitFor(type.getSimpleName(), new Condition() {
            public boolean holds() {
                return type.isInstance(MLand_2.display.getCurrent());
            }
        });
        return MLand_2.display.getCurrent();
    }

    static void key(int keyCode) {
        MLand_2.gameCanvas.keyPressed(keyCode);
    }

    /** Selects an entry of the main menu once it takes keys. */
    static void menuEntry(int entry) throws Exception {
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return MLand_2.display.getCurrent() == MLand_2.splash && !MLand_2.splash.splashing && !MLand_2.busy;
            }
        });
        // a player looks at the menu before pressing, and the last game's thread has ended
        Thread.sleep(200);
        menuTo(entry);
        MLand_2.splash.keyPressed(Canvas.KEY_NUM5);
        waitForScreen(GameCanvas.class);
    }

    /** Steps the main menu forward to the entry. */
    static void menuTo(int entry) throws Exception {
        while ((Integer) field(MLand_2.splash, "lineIndex") != entry) {
            MLand_2.splash.keyPressed(Canvas.KEY_NUM8);
        }
    }

    /** 开始游戏: loading, the stage intro, and a key to go on. */
    static void newGame() throws Exception {
        menuEntry(0);
        leaveTheIntroMap();
    }

    /** The stage's intro map, looked at before a key goes on. */
    static void leaveTheIntroMap() throws Exception {
        Thread.sleep(500);
        key(Canvas.KEY_NUM5);
    }

    /** Reads the script's dialogs as a player does, a key a page, until the condition holds. */
    static void readDialogsUntil(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("read the dialogs in vain for " + what + " at script line " + ScriptRunner.scriptIndex);
            }
            TextDialog dialog = GameCanvas.dialogBox;
            if (dialog != null && dialog.visible && dialog.wrappedLines != null) {
                for (int i = 0; i < 100 && !dialog.fullyShown; i++) {
                    Thread.sleep(10);
                }
                key(Canvas.KEY_NUM5);
            }
            Thread.sleep(10);
        }
    }

    static void readToTheBattle() throws Exception {
        readDialogsUntil("the battle", new Condition() {
            public boolean holds() {
                return GameCanvas.battleMode;
            }
        });
        // a player looks at the battle and its turn message before the next key
        Thread.sleep(200);
    }

    static void readToTheMenu() throws Exception {
        readDialogsUntil("the main menu", new Condition() {
            public boolean holds() {
                return MLand_2.gameCanvas == null && MLand_2.display.getCurrent() == MLand_2.splash;
            }
        });
    }

    /** Leaves a game the player's way, through the pause menu's 返回菜单. */
    static void backToTheMenu() throws Exception {
        if (MLand_2.gameCanvas != null) {
            waitFor("the monsters' turn to end", new Condition() {
                public boolean holds() {
                    return GameCanvas.turnPhase == 0;
                }
            });
            pauseMenu(2);
        }
    }

    /** Steps down a menu of the game to the line and selects it. */
    static void choose(ListMenu menu, String line) {
        assertTrue(line, menu.visible);
        for (int i = 0; i < menu.lineCount && !menu.lines[menu.selected].equals(line); i++) {
            key(Canvas.KEY_NUM8);
        }
        assertEquals(line, menu.lines[menu.selected]);
        key(Canvas.KEY_NUM5);
    }

    /** Opens the pause menu with the left soft key and confirms one of its entries. */
    static void pauseMenu(int entry) throws Exception {
        key(-6);
        ConfirmList menu = (ConfirmList) waitForScreen(ConfirmList.class);
        // a player reads the menu before confirming
        Thread.sleep(200);
        menu.setSelectedIndex(entry, true);
        MLand_2.gameCanvas.commandAction(menu.confirmCommand, menu);
    }

    /** Moves the battle cursor with the arrow keys of the number pad. */
    static void cursorTo(int x, int y) {
        while (GameCanvas.cursorX != x || GameCanvas.cursorY != y) {
            key(GameCanvas.cursorX < x ? Canvas.KEY_NUM6 : GameCanvas.cursorX > x ? Canvas.KEY_NUM4
                    : GameCanvas.cursorY < y ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
        }
    }

    /** Puts a unit on a free tile beside another, as the scripts' SetPlayer does. */
    static void standBeside(GameUnit unit, GameUnit other) {
        int[][] steps = {{-1, 0}, {0, -1}, {1, 0}, {0, 1}};
        for (int i = 0; i < steps.length; i++) {
            int x = other.tileX + steps[i][0];
            int y = other.tileY + steps[i][1];
            if (x >= 0 && y >= 0 && x < GameCanvas.mapHeight && y < GameCanvas.mapWidth
                    && GameCanvas.tiles[y][x].unit == null && GameCanvas.obstacleMap[y][x] == 0) {
                unit.moveTo(x, y);
                return;
            }
        }
        fail("no free tile beside " + other.name);
    }

    /** Selects a hero that has not acted and opens its turn menu where it stands. */
    static void turnMenu(GameUnit hero) {
        cursorTo(hero.tileX, hero.tileY);
        key(Canvas.KEY_NUM5);
        key(Canvas.KEY_NUM5);
    }

    /** Puts the cursor on the unit and selects it as the target. */
    static void target(GameUnit unit) {
        cursorTo(unit.tileX, unit.tileY);
        key(Canvas.KEY_NUM5);
    }

    /** A hero that has not acted selects 攻击 in its turn menu and strikes the target. */
    static void strike(GameUnit hero, GameUnit target) {
        turnMenu(hero);
        key(Canvas.KEY_NUM5);
        target(target);
    }

    /** Wins the battle: a hero beside each monster, brought to 1 HP, strikes it down. */
    static void winBattle() {
        int hero = 0;
        for (int i = 6; i < 16; i++) {
            GameUnit monster = GameCanvas.units[i];
            if (monster != null && !monster.dead) {
                monster.hp = 1;
                standBeside(GameCanvas.units[hero], monster);
                strike(GameCanvas.units[hero++], monster);
            }
        }
    }

    /** A private field of the game, read as the player reads it off the screen. */
    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }
}
