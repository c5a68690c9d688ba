/*
 * Drives the main menu on the splash canvas directly. skipIntro presses key 1 only while the intro
 * plays, then waits until the splash is in front and done. entry reads the private lineIndex by
 * reflection, and select steps forward to an entry and presses 5. The tests cover stepping and
 * wrapping over the five entries, the help and about screens, and Continue.
 */
package unnamed;

import MLand.MLand_2;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(MidletRunner.class)
public class MenuTest {

    @Before
    public void skipIntro() throws Exception {
        if (MLand_2.splash.splashing) {
            MLand_2.splash.keyPressed(Canvas.KEY_NUM1);
        }
        Play.waitFor("the main menu", new Play.Condition() {
            public boolean holds() {
                return MLand_2.display.getCurrent() == MLand_2.splash && !MLand_2.splash.splashing;
            }
        });
    }

    private static int entry() throws Exception {
        return (Integer) Play.field(MLand_2.splash, "lineIndex");
    }

    private static void select(int entry) throws Exception {
        Play.menuTo(entry);
        MLand_2.splash.keyPressed(Canvas.KEY_NUM5);
    }

    @Test
    public void menuKeysStepThroughTheFiveEntriesAndWrap() throws Exception {
        Play.menuTo(0);
        // Each of these keys steps forward one entry, so after the fifth the index wraps from 4 to
        // 0.
        int[] forward = {Canvas.KEY_NUM6, -2, Canvas.KEY_NUM8, -4, Canvas.KEY_NUM6};
        for (int i = 0; i < forward.length; i++) {
            MLand_2.splash.keyPressed(forward[i]);
            assertEquals((i + 1) % 5, entry());
        }
        int[] back = {Canvas.KEY_NUM4, -1, Canvas.KEY_NUM2, -3, Canvas.KEY_NUM4};
        for (int i = 0; i < back.length; i++) {
            MLand_2.splash.keyPressed(back[i]);
            // Stepping back from 0 wraps to 4 first: (9 - i) % 5 gives 4, 3, 2, 1, 0.
            assertEquals((9 - i) % 5, entry());
        }
    }

    @Test
    public void helpAndAboutScrollAndReturnToTheMenu() throws Exception {
        int[] entries = {2, 3};
        int[] backKeys = {Canvas.KEY_NUM5, -7};
        for (int i = 0; i < entries.length; i++) {
            select(entries[i]);
            HelpListCanvas help = (HelpListCanvas) Play.waitForScreen(HelpListCanvas.class);
            help.keyPressed(Canvas.KEY_NUM8);
            // Scrolling down once gives offset 1; two steps up stop at 0 rather than going below
            // it.
            assertEquals(1, Play.field(help, "scrollOffset"));
            help.keyPressed(Canvas.KEY_NUM2);
            help.keyPressed(Canvas.KEY_NUM2);
            assertEquals(0, Play.field(help, "scrollOffset"));
            help.keyPressed(backKeys[i]);
            Play.waitForScreen(SplashCanvas2.class);
            // Back on the menu screen, the menu takes keys only once busy is cleared.
            Play.waitFor("the menu to take keys again", new Play.Condition() {
                public boolean holds() {
                    return !MLand_2.busy;
                }
            });
        }
    }

    @Test
    public void continueWithoutASaveLeavesTheMenuUsable() throws Exception {
        // Entry 1 here leaves the splash in front and busy cleared; opening help afterwards shows
        // that the menu still answers.
        select(1);
        assertSame(MLand_2.splash, MLand_2.display.getCurrent());
        assertFalse(MLand_2.busy);
        select(2);
        ((HelpListCanvas) Play.waitForScreen(HelpListCanvas.class)).keyPressed(-7);
    }
}
