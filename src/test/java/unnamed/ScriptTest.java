/*
 * Drives the game through MidletRunner and the Play helpers and checks the results in the static
 * fields of GameCanvas, GameUnit and the other game classes. Every stage script is checked to fit
 * its declared length and to hold only command names and labels. The other tests play the opening,
 * a won battle, a lost battle, and the last stage through the credits, a host pause and the exit
 * back to the main menu.
 */
package unnamed;

import MLand.MLand_2;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(MidletRunner.class)
public class ScriptTest {

    @Test
    public void everyScriptFitsItsLengthAndHoldsOnlyCommandsAndLabels() throws Exception {
        // commandIds must be filled before the loop checks each line's name against it.
        ScriptRunner.initCommands();
        for (int stage = 0; stage < 6; stage++) {
            InputStream in = getClass().getResourceAsStream("/res/s" + stage + ".o");
            int length = 0;
            // Counts the resource's bytes by reading it to the end, so the file can be compared
            // with the length loadScript is given.
            while (in.read() != -1) {
                length++;
            }
            assertTrue(length <= ScriptRunner.scriptLengths[stage]);
            ScriptRunner.loadScript(stage, ScriptRunner.scriptLengths[stage]);
            for (int i = 0; i < ScriptRunner.scriptLines.length; i++) {
                String line = ScriptRunner.scriptLines[i];
                // The command name is the text before the first '(' when that is not at index 0,
                // so "SetCur(3,4)" gives "SetCur"; a line without one, such as a label, is kept
                // whole.
                String name = line.indexOf('(') > 0 ? line.substring(0, line.indexOf('(')) : line;
                // the bytes loadScript reads past the end of a shorter file
                boolean unread = i == ScriptRunner.scriptLines.length - 1 && line.charAt(0) == '\uFFFD';
                // A line passes if it names a known command, ends in ':' as a label, or is the
                // trailing unread line.
                assertTrue(stage + ": " + line, ScriptRunner.commandIds.containsKey(name) || line.endsWith(":") || unread);
            }
        }
    }

    @Before
    public void backToTheMenu() throws Exception {
        // The game's state lives in static fields, so each test starts from the menu and does not
        // depend on the order the tests run in.
        Play.backToTheMenu();
    }

    @Test
    public void newGamePlaysTheOpeningUpToTheTurnMessage() throws Exception {
        Play.newGame();
        Play.readToTheBattle();
        assertEquals("阿兰", GameCanvas.units[0].name);
        assertEquals("珍妮", GameCanvas.units[1].name);
        assertEquals("妖魔", GameCanvas.units[6].name);
        // MoveChar walked the monster towards the heroes, and SetCur put the cursor on 阿兰
        assertTrue(GameCanvas.units[6].tileX + GameCanvas.units[6].tileY < 16);
        assertEquals(3, GameCanvas.cursorX);
        assertEquals(4, GameCanvas.cursorY);
        assertTrue(GameCanvas.messageBox.visible);
        assertEquals("第 1／30 回合", GameCanvas.messageBox.lines[0]);
    }

    @Test
    public void winningTakesTheWinBranchToTheCampWithTheGold() throws Exception {
        Play.newGame();
        Play.readToTheBattle();
        int gold = GameUnit.gold;
        Play.winBattle();
        assertEquals(1, GameCanvas.battleWon);
        Play.readDialogsUntil("the camp", new Play.Condition() {
            public boolean holds() {
                return GameCanvas.inCampMenu && GameCanvas.campMenu.visible;
            }
        });
        assertEquals(gold + 100, GameUnit.gold);
        assertEquals(1, GameCanvas.stageIndex);
    }

    @Test
    public void losingTakesTheLostBranchBackToTheMenu() throws Exception {
        Play.newGame();
        Play.readToTheBattle();
        GameUnit alan = GameCanvas.units[0];
        // With one hit point left, a single blow from the monster kills him.
        alan.hp = 1;
        Play.standBeside(GameCanvas.units[6], alan);
        Play.cursorTo(1, 1);
        Play.key(Canvas.KEY_NUM5);
        assertTrue(GameCanvas.endTurnMenu.visible);
        // The second press confirms the end-turn menu that the first press opened, handing the
        // turn to the enemy.
        Play.key(Canvas.KEY_NUM5);
        Play.waitFor("the lost battle", new Play.Condition() {
            public boolean holds() {
                return GameCanvas.battleLost == 1;
            }
        });
        assertTrue(alan.dead);
        Play.readToTheMenu();
    }

    @Test
    public void theLastStageEndsWithTheCreditsAndGameOver() throws Exception {
        // Builds a SaveGame record of six units that begins with 5, so loading it starts the game
        // at the last stage.
        StringBuffer save = new StringBuffer("5|0|");
        int[] classes = {0, 1, 0, 2, 1, 0};
        for (int i = 0; i < 6; i++) {
            save.append(i + "|" + i + "|5|" + classes[i] + "|0|-1|-1|-1|-1|-1|");
        }
        RecordStoreUtil.writeRecordString("SaveGame", 1, save.toString());
        Play.menuEntry(1);
        Play.key(Canvas.KEY_NUM8);
        Play.key(Canvas.KEY_NUM8);
        Play.key(Canvas.KEY_NUM5);
        Play.leaveTheIntroMap();
        Play.readToTheBattle();
        Play.winBattle();
        Play.readDialogsUntil("the credits", new Play.Condition() {
            public boolean holds() {
                return GameCanvas.titleScreen;
            }
        });
        // The starting position is captured so the wait can tell the credits have scrolled more
        // than 20 pixels up.
        final int top = CreditsView.scrollY;
        Play.waitFor("the credits to scroll", new Play.Condition() {
            public boolean holds() {
                return CreditsView.scrollY < top - 20;
            }
        });
        // the credits hold while the host has paused the MIDlet
        MLand_2 host = (MLand_2) MidletRunner.midlet;
        host.pauseApp();
        // The short sleep lets a frame already under way finish before the position is sampled.
        Thread.sleep(50);
        int held = CreditsView.scrollY;
        Thread.sleep(200);
        assertEquals(held, CreditsView.scrollY);
        host.startApp();
        ConfirmList menu = (ConfirmList) Play.waitForScreen(ConfirmList.class);
        // Fires the list's confirm command straight at the canvas, as pressing it would.
        MLand_2.gameCanvas.commandAction(menu.confirmCommand, menu);
        Play.waitFor("the main menu", new Play.Condition() {
            public boolean holds() {
                // Leaving the game clears gameCanvas and shows the splash screen again.
                return MLand_2.gameCanvas == null && MLand_2.display.getCurrent() == MLand_2.splash;
            }
        });
    }
}
