/*
 * Each test starts a stage-zero battle and works the pause menu, a four-entry ConfirmList
 * confirmed through the game canvas's commandAction. Entry 3 shows help, 0 resumes, 2 returns to
 * the main menu and 1 restarts the stage. A last test pauses and resumes through the MIDlet's own
 * host calls.
 */
package unnamed;

import MLand.MLand_2;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(MidletRunner.class)
public class PauseTest {

    @Before
    public void newBattle() throws Exception {
        Play.backToTheMenu();
        Play.newGame();
        Play.readToTheBattle();
    }

    @Test
    public void thePauseMenuResumesShowsHelpAndReturnsToTheMainMenu() throws Exception {
        Play.pauseMenu(3);
        HelpListCanvas help = (HelpListCanvas) Play.waitForScreen(HelpListCanvas.class);
        help.keyPressed(-7);
        // Leaving help returns to the pause list rather than straight to the game.
        ConfirmList menu = (ConfirmList) Play.waitForScreen(ConfirmList.class);
        assertEquals(4, menu.size());
        assertEquals("继续游戏", menu.getString(0));
        menu.setSelectedIndex(0, true);
        MLand_2.gameCanvas.commandAction(menu.confirmCommand, menu);
        Play.waitForScreen(GameCanvas.class);
        Thread.sleep(200);
        assertSame(MLand_2.gameCanvas, MLand_2.display.getCurrent());

        Play.pauseMenu(2);
        Play.waitForScreen(SplashCanvas2.class);
        // Returning to the main menu drops the game canvas.
        assertNull(MLand_2.gameCanvas);
        assertSame(MLand_2.splash, MLand_2.display.getCurrent());
    }

    @Test
    public void restartPlaysStageZeroAgain() throws Exception {
        // Moving Alan and raising the turn count show that the restart resets both: turn 1, Alan
        // back on (3, 4), and tile (5, 5) empty.
        GameCanvas.units[0].moveTo(5, 5);
        GameCanvas.turnCount = 7;
        Play.pauseMenu(1);
        Play.waitForScreen(GameCanvas.class);
        Play.readToTheBattle();
        assertEquals(0, GameCanvas.stageIndex);
        assertEquals(1, GameCanvas.turnCount);
        assertEquals(3, GameCanvas.units[0].tileX);
        assertEquals(4, GameCanvas.units[0].tileY);
        assertNull(GameCanvas.tiles[5][5].unit);
    }

    @Test
    public void theHostPausingAndResumingPutsTheGameBack() throws Exception {
        // the MIDlet as the host holds it, and calls it on a pause and a resume
        MLand_2 host = (MLand_2) MidletRunner.midlet;
        // a call hides the game, and the host pauses the MIDlet
        MLand_2.display.setCurrent(new Form("来电"));
        Play.waitForScreen(Form.class);
        host.pauseApp();
        assertTrue(MLand_2.paused);
        // startApp brings up the pause list rather than the game; confirming it restores the
        // canvas and clears paused.
        host.startApp();
        ConfirmList menu = (ConfirmList) Play.waitForScreen(ConfirmList.class);
        MLand_2.gameCanvas.commandAction(menu.confirmCommand, menu);
        Play.waitForScreen(GameCanvas.class);
        assertFalse(MLand_2.paused);
    }
}
