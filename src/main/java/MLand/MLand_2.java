/*
 * Runs the title menu and hands control to the game canvas. The constructor shows a splash canvas,
 * and that canvas runs the menu on its own thread. onMenuAction records a start mode and starts a
 * worker thread on run(). run() either starts a new game or rebuilds the party from a saved string
 * and opens the camp menu. State is shared through static fields: the display, the splash, the
 * game canvas, the resource loader and the busy flag that blocks a second menu action while one is
 * being handled.
 */
package MLand;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.ScriptRunner;
import unnamed.LoadingCanvas;
import unnamed.GameData;
import unnamed.HelpListCanvas;
import unnamed.GameUnit;
import unnamed.SplashCanvas2;
import unnamed.GameCanvas;
import unnamed.RecordStoreUtil;
import unnamed.ImageResource;
import unnamed.ItemManager;

public class MLand_2 extends MIDlet implements Runnable {
    public static SplashCanvas2 splash;
    public static Display display;
    public static GameCanvas gameCanvas;
    /**
     * Set by pauseApp and cleared by startApp; the scrolling text in ScriptRunner also waits while
     * it is true.
     */
    public static boolean paused = false;
    public static int[] menuSelection = null;
    public static ImageResource resourceLoader;
    public static LoadingCanvas loadingScreen;
    private static Thread worker;
    /**
     * Guards onMenuAction; that method clears it itself only when no save is found.
     */
    public static boolean busy = false;
    public static Sound music;
    private static int startMode;
    private static String saveData;

    public MLand_2() {
        display = Display.getDisplay(this);
        // Three-slot array passed to the splash canvas through bindFlags every time showSplash
        // builds a menu.
        menuSelection = new int[]{0, 0, 1};
        DeviceControl.setLights(0, 100);
        loadingScreen = new LoadingCanvas();
        showSplash(true);
        display.setCurrent(splash);
    }

    public final void startApp() {
        // On first start paused is false, so the splash built by the constructor is shown.
        if (paused) {
            display.setCurrent(gameCanvas);
            paused = false;
        } else {
            display.setCurrent(splash);
        }
    }

    public final void pauseApp() {
        paused = true;
    }

    public final void destroyApp(boolean unconditional) {
    }

    /**
     * resourceLoader is created in run(), so before a game has been started this call has no
     * loader to read from.
     */
    public static Image loadPackedImage(String name) {
        return resourceLoader.getImage(name);
    }

    public static Image loadImage(String name) {
        Image image = null;

        try {
            image = Image.createImage("/res/" + name);
        } catch (IOException e) {
            // a missing image is returned as null
        }

        return image;
    }

    /**
     * Builds a fresh splash menu and starts its thread. With withIntro, two intro frames are set
     * with a frameDelay of 1100 before the menu. Without it, as after a game over, the menu shows
     * at once.
     */
    public final void showSplash(boolean withIntro) {
        Image[] frames = new Image[2];
        String[] menuItems = new String[]{"\u5f00 \u59cb \u6e38 \u620f", "\u7ee7 \u7eed \u6e38 \u620f", "\u6e38 \u620f \u5e2e \u52a9", "\u5173         \u4e8e", "\u9000 \u51fa \u6e38 \u620f"};
        splash = null;
        SplashCanvas2 canvas = splash = new SplashCanvas2(loadImage("Splash.png"), menuItems);
        canvas.midlet = this;
        if (withIntro) {
            frames[0] = loadImage("M&B.png");
            frames[1] = loadImage("SP.png");
            int[] colors = new int[]{16777215, 16777215};
            canvas.frameDelay = 1100L;
            canvas.setFrames(frames, colors);
            canvas.splashing = true;
        } else {
            canvas.splashing = false;
        }

        canvas.setTextPosition(47, 155);
        canvas.stopped = false;
        canvas.bindFlags(menuSelection, 0);
        worker = null;
        // The splash canvas is Runnable and drives its own loop on this thread; run() sets its
        // stopped flag before switching to the game canvas.
        worker = new Thread(canvas);
        worker.start();
    }

    /**
     * Worker body started by onMenuAction. startMode 0 starts a new game and 1 loads the save
     * string held in saveData; any other value does nothing.
     */
    public final void run() {
        if (startMode == 0) {
            // The packed image resource is created once and kept for every later start.
            if (resourceLoader == null) {
                resourceLoader = new ImageResource("/res/p.o", 504);
            }

            // The splash is stopped and its images are dropped before the game canvas is built.
            splash.stopped = true;
            splash.background = null;
            splash.frames = null;
            gameCanvas = null;
            splash = null;
            gameCanvas = new GameCanvas(this);
            GameCanvas.menuOpened = 1;
            display.setCurrent(gameCanvas);

            // wait until the intro screen has finished
            while (GameCanvas.introScreen) {
                GameCanvas.sleep(1L);
            }

            GameCanvas.introScreen = false;
            gameCanvas.startGame();
        } else if (startMode == 1) {
            if (resourceLoader == null) {
                resourceLoader = new ImageResource("/res/p.o", 504);
            }

            // Save layout, split on '|': [0] stage index, [1] GameUnit.gold, then ten fields
            // per unit. Those are type, iconIndex, level, unitClass, experience, then item
            // bytes from offset 7. A malformed number throws NumberFormatException out of run().
            String[] fields = ScriptRunner.splitText(saveData, "|");
            System.out.println(saveData);
            splash.background = null;
            splash.frames = null;
            splash.stopped = true;
            gameCanvas = null;
            // The stage is set before the canvas is constructed, so it is already in place while
            // the constructor runs.
            GameCanvas.stageIndex = (byte)Integer.parseInt(fields[0]);
            gameCanvas = new GameCanvas(this);
            GameCanvas.menuOpened = 1;
            GameCanvas.introScreen = false;
            splash = null;
            GameUnit.gold = Integer.parseInt(fields[1]);
            // each saved unit takes ten fields
            int unitCount = (fields.length - 2) / 10;

            for (int unit = 0; unit < unitCount; ++unit) {
                int unitType = Integer.parseInt(fields[10 * unit + 2]);
                // The saved type picks a class through mapUnitTypes. Example: type 4 maps to class
                // 1, which takes spriteSizes {16, 27}.
                GameCanvas.units[unit] = new GameUnit(GameData.mapUnitTypes[unitType], true, 0, GameData.spriteSizes[GameData.mapUnitTypes[unitType]][0], GameData.spriteSizes[GameData.mapUnitTypes[unitType]][1]);
                GameCanvas.units[unit].unitType = unitType;
                GameCanvas.units[unit].iconIndex = Integer.parseInt(fields[10 * unit + 3]);
                GameCanvas.units[unit].level = Integer.parseInt(fields[10 * unit + 4]);
                GameCanvas.units[unit].unitClass = Integer.parseInt(fields[10 * unit + 5]);
                GameCanvas.units[unit].experience = Integer.parseInt(fields[10 * unit + 6]);
                // Stats come from the type, level and class set just above; the saved items are
                // then applied on top of them by applyItems.
                GameCanvas.initUnitStats(GameCanvas.units[unit]);

                for (int item = 0; item < GameCanvas.units[unit].itemSlots.length; ++item) {
                    GameCanvas.units[unit].itemSlots[item] = (byte)Integer.parseInt(fields[10 * unit + 7 + item]);
                }

                ItemManager.applyItems(GameCanvas.units[unit]);
                ++GameCanvas.playerUnitCount;
            }

            // These flags put the loaded game straight into the camp menu, and skipScript is set
            // before startGame runs.
            GameCanvas.titleScreen = false;
            GameCanvas.inBattle = false;
            GameCanvas.battleMode = false;
            GameCanvas.inCampMenu = true;
            GameCanvas.dialogBox.fullyShown = true;
            GameCanvas.actionMenu.hide();
            GameCanvas.campMenu.show();
            GameCanvas.skipScript = true;
            gameCanvas.startGame();
            display.setCurrent(gameCanvas);
        }

    }

    /**
     * Handles a menu choice: 0 new game, 1 continue, 2 help, 3 about, 4 exit. Music is stopped up
     * front for every action except 1. Action 1 stops it only once a save is found, so a continue
     * with no save leaves the music playing.
     */
    public final void onMenuAction(int action) {
        if (!busy) {
            busy = true;
            if (music != null && action != 1) {
                music.stop();
            }

            HelpListCanvas help;
            switch(action) {
            case 0:
                music = null;
                startMode = 0;
                worker = null;
                worker = new Thread(this);
                worker.start();
                // The loading bar starts at 10 while the worker thread sets up the game.
                loadingScreen.barProgress = 10;
                display.setCurrent(loadingScreen);
                break;
            case 1:
                saveData = null;
                // Record 1 of the "SaveGame" store holds the whole save string that run() parses.
                // Null means there is no save, and the menu stays active.
                saveData = RecordStoreUtil.readRecordString("SaveGame", 1);
                if (saveData != null) {
                    if (music != null) {
                        music.stop();
                    }

                    music = null;
                    startMode = 1;
                    worker = null;
                    worker = new Thread(this);
                    worker.start();
                    loadingScreen.barProgress = 10;
                    display.setCurrent(loadingScreen);
                } else {
                    busy = false;
                }
                break;
            case 2:
                // Help and about both reuse HelpListCanvas, given the display and the current
                // splash canvas.
                help = new HelpListCanvas(GameData.helpText, display, splash);
                display.setCurrent(help);
                break;
            case 3:
                help = new HelpListCanvas(GameData.aboutText, display, splash);
                display.setCurrent(help);
                break;
            case 4:
                splash = null;
                this.notifyDestroyed();
                break;
            default:
                break;
            }

        }
    }
}
