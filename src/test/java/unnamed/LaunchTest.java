/*
 * Checks the launch path: the splash frames load before the intro, the intro gives way by itself
 * to the main menu, and the menu's first entry loads stage zero's intro map with its sprites and
 * borders. A second test reads several images out of one resource pack.
 */
package unnamed;

import MLand.MLand_2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(MidletRunner.class)
public class LaunchTest {

    @Test
    public void introPlaysByItselfAndNewGameLoadsStageZero() throws Exception {
        assertNotNull(MLand_2.splash.frames[0]);
        assertNotNull(MLand_2.splash.frames[1]);
        Play.waitForScreen(SplashCanvas.class);
        Play.waitFor("the main menu", new Play.Condition() {
            public boolean holds() {
                return MLand_2.display.getCurrent() == MLand_2.splash && !MLand_2.splash.splashing;
            }
        });
        assertNotNull(MLand_2.splash.background);

        // Key 5 on a fresh menu selects its first entry, a new game, which shows the loading bar
        // before the game canvas.
        MLand_2.splash.keyPressed(Canvas.KEY_NUM5);
        assertNotNull(LoadingCanvas.barImage);
        Play.waitForScreen(GameCanvas.class);
        assertTrue(GameCanvas.introScreen);
        assertEquals(16, GameCanvas.mapWidth);
        assertEquals(16, GameCanvas.mapHeight);
        assertEquals(1, GameCanvas.obstacleMap[2][12]);
        assertEquals(3, GameCanvas.zoneMap[6][6]);
        for (int i = 0; i < 4; i++) {
            assertNotNull(GameCanvas.playerSprites[i]);
        }
        for (int i = 0; i < 8; i++) {
            assertNotNull(GameCanvas.borderImages[i]);
        }
    }

    @Test
    public void packImagesAreReadAtTheSumOfTheSizesBeforeThem() {
        ImageResource pack = new ImageResource("/res/p.o", 504);
        String[] names = {"dialog1.png", "Cursor.png", "MagicHelp3.png"};
        int[][] sizes = {{6, 6}, {40, 20}, {24, 24}};
        for (int i = 0; i < names.length; i++) {
            Image image = pack.getImage(names[i]);
            assertEquals(sizes[i][0], image.getWidth());
            assertEquals(sizes[i][1], image.getHeight());
        }
    }
}
