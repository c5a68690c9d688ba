/*
 * Runs a turn-based tactics game on an isometric tile map. The constructor loads the stage map and
 * images, paint draws the intro, title, camp and battle screens, keyPressed turns keys into cursor
 * moves and menu choices, and a game thread started by startGame steps through script commands and
 * enemy turns. Nearly all state is static and shared by both threads: units keeps player units in
 * slots 0-5 and enemies from slot 6, tiles keeps per-cell reach marks, step counts and occupants,
 * and the visible flags of the ListMenu fields decide which menu receives input. Key handling
 * never walks units itself; it sets turnState so the game thread does the walking or plays the
 * enemy side, and it calls stopRunning so the next script command runs. exitToTitle nulls every
 * resource, so an exited canvas cannot be used again.
 */
package unnamed;

import MLand.MLand_2;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field except pauseMenu and introPositions is static, so static helpers, the key thread and
 * the game thread all read and write the same state without locks.
 */
public final class GameCanvas extends FullCanvas implements Runnable, CommandListener {
   /**
    * Also the next free player slot, since spawnUnit uses it as the slot index before
    * incrementing; enemyUnitCount is likewise added to 6 to pick the next enemy slot.
    */
   public static int playerUnitCount = 0;
   public static int enemyUnitCount = 0;
   public static int screenWidth;
   public static int screenHeight;
   public static MLand_2 midlet;
   private static MapLayer mapView;
   public static GameUnit[] units;
   public static GameUnit selectedUnit;
   /**
    * A permutation of slot indices, rebuilt by sortUnitOrder on every battle frame; unitOrder[k]
    * is the slot with the k-th smallest depth.
    */
   public static int[] unitOrder;
   private ConfirmList pauseMenu;
   private static TileMap unitLayer;
   public static Image[] decorImages;
   public static Image[] playerSprites;
   public static Image[] borderImages;
   public static Image[] attackImages;
   public static Image[] magicFireImages;
   public static Image[] magicHelpImages;
   public static Image playerIcon;
   public static Image background;
   public static Image smallMap;
   private static Image cursorImage;
   /**
    * Tile coordinates of the cursor. cursorX is bounded by mapHeight - 1 and cursorY by mapWidth -
    * 1, and the grids are indexed [cursorY][cursorX].
    */
   public static int cursorX;
   public static int cursorY;
   /**
    * mapWidth counts rows (the first index of tiles and the byte maps, read from header byte 1),
    * and mapHeight counts columns (the second index, from header byte 0).
    */
   public static int mapWidth;
   public static int mapHeight;
   private static int panelX;
   private static int panelY;
   /**
    * Running totals of every offset passed to scrollMap.
    */
   private static int scrollX;
   private static int scrollY;
   /**
    * Per-cell scratch data for range marking: mark (0 or an action type 1-4), steps (a walk cost,
    * 500 when unreached) and the unit standing there.
    */
   public static Progress[][] tiles;
   public static boolean moveMode;
   public static boolean attackMode;
   public static boolean spellMode;
   public static boolean itemTargetMode;
   /**
    * 1 move, 2 attack, 3 spell, 4 item; set by the begin/select methods and handed to
    * drawSelection so each mode draws its highlight differently.
    */
   public static int actionType;
   /**
    * Indexes the three-image effect arrays, so it must stay within 0-2 while showDamage, showHeal
    * or showStatus is set.
    */
   public static int frameIndex;
   /**
    * 0 while the player acts and 1 during the enemy phase; endPlayerTurn flips it with ^= 1, and
    * keyPressed ignores game keys unless it is 0.
    */
   public static int turnPhase = 0;
   private static int itemPrice;
   /**
    * A request from the key thread to the game thread: 1 walks the selected unit to the cursor, 2
    * plays the enemy turns; run sets it back to 0 once done.
    */
   private static int turnState;
   public static int gameMode;
   /**
    * Set to 1 by showPauseMenu so that the next showNotify, fired when the canvas returns, clears
    * it instead of opening the pause menu again.
    */
   public static int menuOpened;
   public static TextDialog dialogBox;
   public static StatusPanel infoBar;
   public static ListMenu turnMenu;
   public static ListMenu spellMenu;
   public static ListMenu itemMenu;
   public static ListMenu actionMenu;
   public static ListMenu messageBox;
   public static ListMenu campMenu;
   public static ListMenu shopMenu;
   public static ListMenu unitListMenu;
   public static ListMenu buyMenu;
   public static ListMenu sellMenu;
   public static ListMenu categoryMenu;
   public static ListMenu endTurnMenu;
   public static Font font;
   public static boolean stopped;
   public static boolean running;
   public static boolean showDamage;
   public static boolean showHeal;
   public static boolean showStatus;
   private static Thread gameThread;
   private static Thread replacedThread;
   public static boolean skipScript;
   public static boolean inBattle;
   public static boolean battleMode;
   public static boolean inCampMenu;
   public static boolean titleScreen;
   public static boolean introScreen;
   /**
    * battleWon and battleLost are 0 or 1; endPlayerTurn sets them and keyPressed checks battleLost
    * once the dialog is closed.
    */
   public static int battleWon;
   public static int battleLost;
   public static byte turnCount = 1;
   public static byte maxTurns = 30;
   public static byte stageIndex = 0;
   /**
    * Time of the last showMessage; run hides the message box once 2000 ms have passed since then.
    */
   public static long lastActionTime;
   /**
    * One pixel position per stage for the marker drawn on the small map in the intro screen, read
    * as introPositions[stageIndex]; the six rows cover stages 0-5.
    */
   private int[][] introPositions = new int[][]{{13, 44}, {19, 77}, {64, 86}, {110, 57}, {134, 89}, {155, 124}};
   /**
    * The three grids from loadMap, indexed [row][col], that is [tileY][tileX]; obstacleMap 0 means
    * passable for markReachable.
    */
   public static byte[][] terrainMap;
   public static byte[][] obstacleMap;
   public static byte[][] zoneMap;
   public static int[][] decorData;

   /**
    * Loading has to follow this order: the map sets the grid sizes that createTiles and setMap
    * need, and mapView must exist before the decor layer is placed relative to panelX. The loading
    * screen bar is advanced and repainted between phases.
    */
   public GameCanvas(MLand_2 owner) {
      midlet = owner;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      stopped = false;
      running = true;
      showDamage = false;
      showHeal = false;
      showStatus = false;
      moveMode = false;
      attackMode = false;
      spellMode = false;
      itemTargetMode = false;
      skipScript = false;
      inBattle = false;
      battleMode = false;
      inCampMenu = false;
      titleScreen = true;
      introScreen = true;
      // loadMap runs while mapView is still null, so its own setMap call is skipped and setMap is
      // called later once the layer and tile image exist.
      loadMap("/res/m" + stageIndex + ".o");
      MLand_2.loadingScreen.barProgress = 20;
      MLand_2.loadingScreen.repaint();
      MLand_2.loadingScreen.serviceRepaints();
      // Centers one 40-pixel tile horizontally: a 176-pixel screen gives (176 - 40) / 2 = 68.
      panelX = (screenWidth - 40) / 2;
      panelY = 0;
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      createTiles();
      mapView = new MapLayer(panelX, panelY, screenWidth, screenHeight);
      mapView.tileImage = MLand_2.loadPackedImage("Tile1.png");
      decorImages = new Image[3];
      attackImages = new Image[3];
      magicFireImages = new Image[3];
      magicHelpImages = new Image[3];
      playerIcon = MLand_2.loadPackedImage("PlayerIcon.png");
      background = MLand_2.loadPackedImage("bg.png");
      smallMap = MLand_2.loadPackedImage("SmallMap.png");
      cursorImage = MLand_2.loadPackedImage("Cursor.png");
      playerSprites = new Image[4];
      playerSprites[0] = MLand_2.loadPackedImage("Player.png");
      playerSprites[1] = MLand_2.loadPackedImage("Player1.png");
      playerSprites[2] = MLand_2.loadPackedImage("Player2.png");
      playerSprites[3] = MLand_2.loadPackedImage("NPC1.png");
      MLand_2.loadingScreen.barProgress = 30;
      MLand_2.loadingScreen.repaint();
      MLand_2.loadingScreen.serviceRepaints();

      int i;
      // The loop runs i from 1 to 3, so files p1 to p3 land in indices 0 to 2.
      for(i = 1; i < decorImages.length + 1; ++i) {
         decorImages[i - 1] = MLand_2.loadPackedImage("p" + i + ".png");
      }

      for(i = 0; i < 3; ++i) {
         attackImages[i] = MLand_2.loadPackedImage("attack" + (i + 1) + ".png");
         magicFireImages[i] = MLand_2.loadPackedImage("MagicFire" + (i + 1) + ".png");
         magicHelpImages[i] = MLand_2.loadPackedImage("MagicHelp" + (i + 1) + ".png");
      }

      // The tiles are 40 by 20 pixels; toScreenPoint uses the half sizes 20 and 10 for the
      // isometric step.
      mapView.setMap(terrainMap, mapWidth, mapHeight, 40, 20);
      // Shifts the decor layer left by half the map's pixel width less half a tile. With mapWidth
      // 10 and panelX 68 it starts at 68 - (200 - 20) = -112.
      unitLayer = new TileMap(panelX - (mapWidth * 40 / 2 - 20), -panelY, screenWidth, screenHeight);
      unitLayer.tileImages = decorImages;
      loadMapDecor();
      dialogBox = new TextDialog(screenWidth, 58);
      dialogBox.setPosition(0, screenHeight - dialogBox.height);
      infoBar = new StatusPanel(screenWidth, 48);
      infoBar.setPosition(0, screenHeight - infoBar.height);
      MLand_2.loadingScreen.barProgress = 50;
      MLand_2.loadingScreen.repaint();
      MLand_2.loadingScreen.serviceRepaints();
      createMenus();
      MLand_2.loadingScreen.barProgress = 60;
      MLand_2.loadingScreen.repaint();
      MLand_2.loadingScreen.serviceRepaints();
      // Sixteen slots: 0-5 for player units, 6-15 for enemies, which is the range run's enemy loop
      // walks.
      units = new GameUnit[16];
      unitOrder = new int[16];
   }

   private static void loadMapDecor() {
      // Only stages 0 to 5 have decoration data; any other stageIndex keeps the previous
      // decorData.
      switch(stageIndex) {
      case 0:
         decorData = GameData.mapOneDecor;
         break;
      case 1:
         decorData = GameData.mapTwoDecor;
         break;
      case 2:
         decorData = GameData.mapThreeDecor;
         break;
      case 3:
         decorData = GameData.mapFourDecor;
         break;
      case 4:
         decorData = GameData.mapFiveDecor;
         break;
      case 5:
         decorData = GameData.mapSixDecor;
      }

      // Also called after loadMap in restartGame and the camp battle option, so the decor matches
      // the newly loaded stage.
      unitLayer.setTileData(decorData);
   }

   public final void startGame() {
      if (!skipScript) {
         ScriptRunner.loadScript(stageIndex, ScriptRunner.scriptLengths[0]);
      }

      // Commands are prepared whether or not the script was loaded; skipScript is also read by
      // run, which skips the first runCommand and clears the flag.
      ScriptRunner.initCommands();
      // A restart's thread clears stopped in run(), once the thread it replaces has ended.
      replacedThread = gameThread;
      gameThread = new Thread(this);
      gameThread.start();
   }

   /**
    * Hides every ListMenu and clears the info bar's unit, so no menu keeps taking input after a
    * restart or exit.
    */
   private static void resetMenus() {
      turnMenu.hide();
      spellMenu.hide();
      itemMenu.hide();
      actionMenu.hide();
      messageBox.hide();
      infoBar.clearPlayer();
      campMenu.hide();
      shopMenu.hide();
      unitListMenu.hide();
      buyMenu.hide();
      sellMenu.hide();
      categoryMenu.hide();
      endTurnMenu.hide();
   }

   /**
    * Menus whose lines change with the situation get their lines and position when opened; the
    * fixed ones are set here. In the centering, minus binds tighter than shift, so screenWidth -
    * width >> 1 is (screenWidth - width) / 2; a 176-pixel screen and an 80-pixel menu give 48.
    */
   private static void createMenus() {
      turnMenu = new ListMenu(2);
      turnMenu.setLines(new String[]{"攻  击", "魔  法", "道  具", "结  束"});
      campMenu = new ListMenu(2);
      campMenu.setLines(new String[]{"保存游戏", "去道具店", "进入战场"});
      campMenu.setPosition(screenWidth - campMenu.width >> 1, screenHeight - campMenu.height >> 1);
      categoryMenu = new ListMenu(2);
      categoryMenu.setLines(new String[]{"武  器", "防  具", "其  他", "返  回"});
      categoryMenu.setPosition(screenWidth - categoryMenu.width >> 1, screenHeight - categoryMenu.height >> 1);
      shopMenu = new ListMenu(2);
      unitListMenu = new ListMenu(2);
      buyMenu = new ListMenu(2);
      sellMenu = new ListMenu(2);
      spellMenu = new ListMenu(2);
      itemMenu = new ListMenu(2);
      actionMenu = new ListMenu(2);
      actionMenu.setLines(new String[]{"使  用", "转  交", "丢  弃", "返  回"});
      messageBox = new ListMenu(2);
      endTurnMenu = new ListMenu(2);
      endTurnMenu.setLines(new String[]{"回合结束", "返    回"});
      endTurnMenu.setPosition(screenWidth - endTurnMenu.width >> 1, screenHeight - endTurnMenu.height >> 1);
   }

   // Orders units by tileX + tileY so they are drawn back to front
   private static void sortUnitOrder() {
      // Every slot is sorted, all 16 of them; empty slots get depth 0 and so sort ahead of units
      // on the map.
      int count = units.length;
      int[] depth = new int[count];

      for(int i = 0; i < count; ++i) {
         if (units[i] != null) {
            depth[i] = units[i].tileX + units[i].tileY;
         } else {
            depth[i] = 0;
         }

         // unitOrder starts as the identity permutation, which quickSort reorders along with the
         // depths.
         unitOrder[i] = i;
      }

      quickSort(depth, unitOrder, 0, count - 1);
   }

   /**
    * Gains at most one level per call. Experience 230 becomes level + 1 with 130 left; a second
    * level needs a second call.
    */
   public static void levelUp(GameUnit unit) {
      if (unit.experience >= 100) {
         ++unit.level;
         unit.experience -= 100;
         applyLevelStats(unit);
      }

   }

   /**
    * Besides raising the stats, a level-up fully refills hp and mp.
    */
   private static void applyLevelStats(GameUnit unit) {
      unit.maxHp += 10;
      unit.hp = unit.maxHp;
      unit.maxEnergy += 2;
      unit.mp = unit.maxEnergy;
      unit.attack += 10;
      unit.defense += 10;
      unit.magic += 10;
      unit.magicDefense += 10;
   }

   // Sorts keys ascending and applies the same swaps to order
   private static void quickSort(int[] keys, int[] order, int low, int high) {
      int left = low;
      int right = high;
      // The pivot is the middle key, as (low + high) >> 1 since plus binds tighter than shift.
      int pivot = keys[low + high >> 1];

      do {
         // The bounds checks stop the scans at the ends of the range even when every key is on one
         // side of the pivot.
         for(; keys[left] < pivot && left < high; ++left) {
         }

         for(; keys[right] > pivot && right > low; --right) {
         }

         // Each swap is done in both arrays so order keeps pointing at the slot that owned each
         // key.
         if (left <= right) {
            int tmp = keys[left];
            keys[left] = keys[right];
            keys[right] = tmp;
            tmp = order[left];
            order[left] = order[right];
            order[right] = tmp;
            ++left;
            --right;
         }
      } while(left <= right);

      if (low < right) {
         quickSort(keys, order, low, right);
      }

      if (high > left) {
         quickSort(keys, order, left, high);
      }

   }

   /**
    * Allocates one Progress per cell, mapWidth rows by mapHeight columns; later stages reuse these
    * objects through resetTiles.
    */
   private static void createTiles() {
      tiles = new Progress[mapWidth][mapHeight];

      for(int row = 0; row < mapWidth; ++row) {
         for(int col = 0; col < mapHeight; ++col) {
            tiles[row][col] = new Progress();
         }
      }

   }

   /**
    * steps is set to 500 so that any walk cost markReachable computes is lower and gets stored.
    * Occupants are kept unless clearUnits is set, since range marking needs to see where units
    * stand.
    */
   public static void resetTiles(boolean clearUnits) {
      for(int row = 0; row < mapWidth; ++row) {
         for(int col = 0; col < mapHeight; ++col) {
            tiles[row][col].mark = 0;
            tiles[row][col].steps = 500;
            if (clearUnits) {
               tiles[row][col].unit = null;
            }
         }
      }

   }

   /**
    * Only one screen is drawn per call, chosen in order: intro, title, camp, then battle; outside
    * these nothing is painted. Any exception ends the frame quietly, so a failure leaves whatever
    * was already drawn.
    */
   public final void paint(Graphics graphics) {
      try {
         if (introScreen) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(smallMap, (screenWidth - smallMap.getWidth()) / 2, (screenHeight - smallMap.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            // The marker for the current stage is drawn over the small map at its introPositions
            // entry.
            graphics.drawImage(LoadingCanvas.barImage, introPositions[stageIndex][0], introPositions[stageIndex][1], Graphics.TOP | Graphics.LEFT);
            drawBottomBar(graphics);
            return;
         }

         if (titleScreen) {
            CreditsView.drawCredits(graphics);
            drawBottomBar(graphics);
            return;
         }

         if (inCampMenu) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(16777215);
            graphics.setFont(font);
            campMenu.draw(graphics);
            shopMenu.draw(graphics);
            unitListMenu.draw(graphics);
            categoryMenu.draw(graphics);
            buyMenu.draw(graphics);
            sellMenu.draw(graphics);
            messageBox.draw(graphics);
            drawBottomBar(graphics);
            graphics.setColor(16777215);
            graphics.drawString("金币：" + GameUnit.gold, 2, 2, Graphics.TOP | Graphics.LEFT);
            // The price appears only while a buy or sell list is open, and refreshItemPrice leaves
            // it at 0 on the back entry, which hides it.
            if ((buyMenu.visible || sellMenu.visible) && itemPrice != 0) {
               graphics.drawString("价格：" + itemPrice, screenWidth - 50, 2, Graphics.TOP | Graphics.LEFT);
            }

            return;
         }

         if (!inBattle) {
            return;
         }

         // Battle layers are drawn back to front: map, range highlights, cursor, units in depth
         // order, effects, then dialog, info bar and menus on top.
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         mapView.drawMap(graphics);
         drawReachableTiles(graphics, actionType);
         drawCursor(graphics);
         // Sorted on every frame because units change tiles as they walk.
         sortUnitOrder();
         unitLayer.draw(graphics);
         if (showDamage) {
            drawDamage(graphics);
         }

         if (showStatus || showHeal) {
            drawStatus(graphics);
         }

         dialogBox.draw(graphics);
         infoBar.draw(graphics);
         turnMenu.draw(graphics);
         endTurnMenu.draw(graphics);
         spellMenu.draw(graphics);
         itemMenu.draw(graphics);
         actionMenu.draw(graphics);
         messageBox.draw(graphics);
         drawBottomBar(graphics);
      } catch (Exception ignored) {
      }

   }

   private static void drawBottomBar(Graphics graphics) {
      // The continue icon is drawn at x 5, resting on the bottom edge of the screen.
      graphics.drawImage(TextDialog.continueIcon, 5, screenHeight - TextDialog.continueIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
   }

   private static void drawDamage(Graphics graphics) {
      // The effect is drawn over the attacker's target, not the attacker.
      Point pos = toScreenPoint(selectedUnit.target.tileX, selectedUnit.target.tileY);
      // (40 - width) >> 1 centers the image on the 40-pixel tile: a 24-pixel frame is drawn 8
      // pixels in. The frame is also centered vertically on the tile's top point.
      graphics.drawImage(attackImages[frameIndex], pos.x + (40 - attackImages[frameIndex].getWidth() >> 1), pos.y - (attackImages[frameIndex].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
      graphics.setColor(16777215);
      graphics.setFont(font);
      String text = "-" + String.valueOf(selectedUnit.damage);
      // The number sits 8 pixels above the frame and rises 2 more pixels per frame, so frame 2
      // draws it 4 pixels higher than frame 0.
      graphics.drawString(text, pos.x + (40 - font.stringWidth(text) >> 1), pos.y - (attackImages[frameIndex].getHeight() >> 1) - frameIndex * 2 - 8, Graphics.TOP | Graphics.LEFT);
   }

   private static void drawStatus(Graphics graphics) {
      // Spell effects use spellTarget and the amount field, while attacks use target and damage.
      Point pos = toScreenPoint(selectedUnit.spellTarget.tileX, selectedUnit.spellTarget.tileY);
      if (showHeal) {
         graphics.drawImage(magicHelpImages[frameIndex], pos.x + (40 - magicHelpImages[frameIndex].getWidth() >> 1), pos.y - (magicHelpImages[frameIndex].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
      } else {
         // Fire frames are aligned so their bottom sits 13 pixels below the tile's top point,
         // rather than centered on it.
         graphics.drawImage(magicFireImages[frameIndex], pos.x + (40 - magicFireImages[frameIndex].getWidth() >> 1), pos.y + 10 - magicFireImages[frameIndex].getHeight() + 3, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setColor(16777215);
      graphics.setFont(font);
      String text = String.valueOf(selectedUnit.amount);
      // The number uses the attack frame height for its height so it rises the same way as in
      // drawDamage.
      graphics.drawString(text, pos.x + (40 - font.stringWidth(text) >> 1), pos.y - (attackImages[frameIndex].getHeight() >> 1) - frameIndex * 2 - 8, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Because toScreenPoint adds mapView.x and mapView.y, moving mapView shifts the screen position
    * of every tile, the cursor and the highlights. Sprites store their own pixel position, so they
    * must be moved too when moveSprites is set.
    */
   public static void scrollMap(int dx, int dy, boolean moveSprites) {
      mapView.move(dx, dy);
      unitLayer.move(dx, dy);
      scrollX += dx;
      scrollY += dy;
      if (moveSprites) {
         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               units[i].sprite.x += dx;
               units[i].sprite.y += dy;
            }
         }
      }

   }

   /**
    * Scrolls so the tile's top-left point lands at the screen center. On a 176 by 208 screen, a
    * tile drawn at (100, 50) gives a scroll of (-12, 54).
    */
   public static void centerOn(int tileX, int tileY) {
      Point pos;
      scrollMap(-(pos = toScreenPoint(tileX, tileY)).x + (screenWidth >> 1), -pos.y + (screenHeight >> 1), true);
   }

   private static void drawCursor(Graphics graphics) {
      Point pos;
      int x = (pos = toScreenPoint(cursorX, cursorY)).x;
      int y = pos.y;
      // Resets the clip to the whole screen before the cursor is drawn.
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(cursorImage, x, y, Graphics.TOP | Graphics.LEFT);
   }

   private void restartGame() {
      // This is the same reset as exitToTitle, but resources are kept, stage 0 is reloaded, no
      // title screen hides its opening and a new game thread is started.
      resetMenus();
      // stopped and running make the current game thread leave both of its loops; the thread
      // startGame creates joins it before clearing stopped.
      stopped = true;
      running = false;
      turnPhase = 0;
      stageIndex = 0;
      turnState = 0;
      skipScript = false;
      turnCount = 1;
      ScriptRunner.scriptIndex = 0;
      enemyUnitCount = 0;
      playerUnitCount = 0;

      for(int i = 0; i < units.length; ++i) {
         units[i] = null;
      }

      showDamage = false;
      showHeal = false;
      showStatus = false;
      moveMode = false;
      attackMode = false;
      spellMode = false;
      itemTargetMode = false;
      inBattle = false;
      battleMode = false;
      inCampMenu = false;
      titleScreen = false;
      battleWon = 0;
      battleLost = 0;
      // The map is reloaded before the decor and the tiles, so that loadMapDecor and resetTiles
      // see the stage 0 data.
      loadMap("/res/m" + stageIndex + ".o");
      loadMapDecor();
      resetTiles(true);
      MLand_2.gameCanvas.startGame();
      MLand_2.display.setCurrent(MLand_2.gameCanvas);
   }

   /**
    * Besides ending the game thread through stopped, the null gameThread fails the loop test in
    * run as well.
    */
   public final void exitToTitle() {
      resetMenus();
      stopped = true;
      running = false;
      turnPhase = 0;
      stageIndex = 0;
      turnState = 0;
      skipScript = false;
      turnCount = 1;
      ScriptRunner.scriptIndex = 0;
      enemyUnitCount = 0;
      playerUnitCount = 0;

      for(int i = 0; i < units.length; ++i) {
         units[i] = null;
      }

      showDamage = false;
      showHeal = false;
      showStatus = false;
      moveMode = false;
      attackMode = false;
      spellMode = false;
      itemTargetMode = false;
      inBattle = false;
      battleMode = false;
      inCampMenu = false;
      titleScreen = true;
      battleWon = 0;
      battleLost = 0;
      // From here on every resource and menu is null, so the canvas cannot be painted or driven
      // again. Callers drop MLand_2.gameCanvas right after.
      mapView = null;
      units = null;
      selectedUnit = null;
      unitOrder = null;
      pauseMenu = null;
      unitLayer = null;
      decorImages = null;
      borderImages = null;
      attackImages = null;
      magicFireImages = null;
      magicHelpImages = null;
      playerIcon = null;
      cursorImage = null;
      tiles = null;
      dialogBox = null;
      infoBar = null;
      turnMenu = null;
      spellMenu = null;
      itemMenu = null;
      actionMenu = null;
      campMenu = null;
      shopMenu = null;
      unitListMenu = null;
      categoryMenu = null;
      buyMenu = null;
      sellMenu = null;
      endTurnMenu = null;
      messageBox = null;
      font = null;
      introPositions = null;
      smallMap = null;
      background = null;
      playerSprites = null;
      gameThread = null;
      terrainMap = null;
      obstacleMap = null;
      zoneMap = null;
      stageIndex = 0;
      skipScript = false;
      turnCount = 1;
      ScriptRunner.scriptIndex = 0;
      enemyUnitCount = 0;
      playerUnitCount = 0;
   }

   /**
    * An interruption ends the sleep early with no error.
    */
   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException ignored) {
      }

   }

   /**
    * Only the first visible menu in this fixed order takes the move. direction is 1 for the right
    * and down keys and 0 for left and up. A false result tells keyPressed to move the map cursor
    * instead.
    */
   private boolean moveOpenMenu(int direction) {
      if (turnMenu.visible) {
         turnMenu.move(direction);
         this.repaint();
         return true;
      } else if (spellMenu.visible) {
         spellMenu.move(direction);
         this.repaint();
         return true;
      } else if (itemMenu.visible) {
         itemMenu.move(direction);
         this.repaint();
         return true;
      } else if (actionMenu.visible) {
         actionMenu.move(direction);
         this.repaint();
         return true;
      } else if (campMenu.visible) {
         campMenu.move(direction);
         this.repaint();
         return true;
      } else if (shopMenu.visible) {
         shopMenu.move(direction);
         this.repaint();
         return true;
      } else if (unitListMenu.visible) {
         unitListMenu.move(direction);
         this.repaint();
         return true;
      } else if (categoryMenu.visible) {
         categoryMenu.move(direction);
         this.repaint();
         return true;
      } else if (buyMenu.visible) {
         buyMenu.move(direction);
         // Buy and sell lists show the price of the highlighted item, so moving the highlight must
         // refresh it.
         refreshItemPrice();
         this.repaint();
         return true;
      } else if (sellMenu.visible) {
         sellMenu.move(direction);
         refreshItemPrice();
         this.repaint();
         return true;
      } else if (endTurnMenu.visible) {
         endTurnMenu.move(direction);
         this.repaint();
         return true;
      } else {
         return false;
      }
   }

   // Price shown in the shop: full price when buying, half when selling, 0 on the back entry
   private static void refreshItemPrice() {
      // Example: an item priced 75 shows 37 when selling, the same amount handleSellMenu pays with
      // / 2.
      if (sellMenu.visible) {
         // The last line of the list is the back entry.
         if (sellMenu.selected != sellMenu.lines.length - 1) {
            itemPrice = ItemManager.itemPrices[findItemIndex(sellMenu.lines[sellMenu.selected])] >> 1;
         } else {
            itemPrice = 0;
         }
      } else if (buyMenu.selected != buyMenu.lines.length - 1) {
         itemPrice = ItemManager.itemPrices[findItemIndex(buyMenu.lines[buyMenu.selected])];
      } else {
         itemPrice = 0;
      }

   }

   /**
    * The pause menu choices are 0 continue, 1 restart, 2 exit to title and 3 help. The back
    * command works like continue.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if (this.pauseMenu != null) {
         if (command == this.pauseMenu.confirmCommand) {
            switch(this.pauseMenu.getSelectedIndex()) {
            case 0:
               MLand_2.display.setCurrent(this);
               this.pauseMenu = null;
               break;
            case 1:
               this.restartGame();
               break;
            case 2:
               // exitToTitle nulls all state before the splash screen is shown, and the canvas
               // reference is then dropped.
               this.exitToTitle();
               midlet.showSplash(false);
               MLand_2.display.setCurrent(MLand_2.splash);
               MLand_2.gameCanvas = null;
               break;
            case 3:
               // The help canvas is given the pause menu so it can return to it.
               HelpListCanvas helpCanvas = new HelpListCanvas(GameData.helpText, MLand_2.display, this.pauseMenu);
               MLand_2.display.setCurrent(helpCanvas);
            }

         } else {
            if (command == this.pauseMenu.backCommand) {
               this.pauseMenu = null;
               MLand_2.display.setCurrent(this);
            }

         }
      }
   }

   public final void hideNotify() {
      // Raised whenever the canvas leaves the screen, and cleared in showNotify.
      MLand_2.paused = true;
   }

   public final void showNotify() {
      // Any return to the screen opens the pause menu, except the return right after the pause
      // menu itself was shown. That showing set menuOpened to 1, so it is reset to 0 here instead
      // of looping.
      if (menuOpened != 1) {
         showPauseMenu();
      } else {
         menuOpened = 0;
      }

      MLand_2.paused = false;
   }

   /**
    * Replaces any earlier pause menu and shows it instead of the canvas, which triggers
    * hideNotify.
    */
   private void showPauseMenu() {
      menuOpened = 1;
      pauseMenu = null;
      pauseMenu = new ConfirmList("菜单", new String[]{"继续游戏", "重新开始", "返回菜单", "游戏帮助"}, null);
      this.pauseMenu.setCommandListener(this);
      MLand_2.display.setCurrent(this.pauseMenu);
   }

   public final void keyPressed(int keyCode) {
      try {
         // Any key but -6 leaves the title screen; -6 always opens the pause menu, even on the
         // title and intro screens.
         if (titleScreen && keyCode != -6) {
            titleScreen = false;
         }

         if (keyCode == -6) {
            showPauseMenu();
            return;
         }

         // The key that closes the intro is used up and does nothing else.
         if (introScreen) {
            introScreen = false;
            return;
         }

         if (titleScreen) {
            return;
         }

         // While the dialog text is not fully shown, each key moves two lines on if two more
         // exist. With 5 wrapped lines, pageIndex 2 goes to 4 and then stays, since 6 is more than
         // 5.
         if (!dialogBox.fullyShown) {
            if (dialogBox.pageIndex + 2 <= dialogBox.wrappedLines.length) {
               dialogBox.pageIndex += 2;
               this.repaint();
               this.serviceRepaints();
            }

            return;
         }

         // Keys are ignored during the enemy phase.
         if (turnPhase != 0) {
            return;
         }

         // Closing a visible dialog is what moves scripts on: after a 500 ms pause, stopRunning
         // ends run's inner loop so its next runCommand is executed. A lost battle exits to the
         // title instead.
         if (dialogBox.visible) {
            dialogBox.hide();
            this.repaint();
            this.serviceRepaints();
            if (battleLost == 1) {
               this.exitToTitle();
               midlet.showSplash(false);
               MLand_2.display.setCurrent(MLand_2.splash);
               MLand_2.gameCanvas = null;
            } else {
               sleep(500L);
               stopRunning();
               this.repaint();
               this.serviceRepaints();
            }

            return;
         }

         if (!battleMode && !inCampMenu) {
            return;
         }

         // Any key hides the message box, except -5 or 53 while the buy or camp menu is open.
         // Those confirm branches below hide it themselves.
         if ((!buyMenu.visible && !campMenu.visible || keyCode != -5 && keyCode != KEY_NUM5) && messageBox.visible) {
            messageBox.hide();
         }

         // A unit that is not ready ignores input, for example while onTileTapped clears the flag
         // and the unit walks.
         if (selectedUnit != null && !selectedUnit.ready) {
            return;
         }

         switch(keyCode) {
         // Cancel keys. In move mode they drop the selection. With a list open they select its
         // last line and run its handler, so cancel acts like picking the back entry.
         case -7:
         case KEY_NUM3:
            if (moveMode) {
               moveMode = false;
               selectedUnit = null;
               this.repaint();
               return;
            }

            if (!attackMode && !spellMode && !itemTargetMode) {
               if (spellMenu.visible) {
                  spellMenu.selected = spellMenu.lines.length - 1;
                  handleSpellMenu();
               } else if (itemMenu.visible) {
                  itemMenu.selected = itemMenu.lines.length - 1;
                  handleItemMenu();
               } else if (actionMenu.visible) {
                  actionMenu.selected = actionMenu.lines.length - 1;
                  handleActionMenu();
               } else if (shopMenu.visible) {
                  shopMenu.selected = shopMenu.lines.length - 1;
                  handleShopMenu();
               } else if (unitListMenu.visible) {
                  unitListMenu.selected = unitListMenu.lines.length - 1;
                  handleUnitListMenu();
               } else if (categoryMenu.visible) {
                  categoryMenu.selected = categoryMenu.lines.length - 1;
                  handleCategoryMenu();
               } else if (buyMenu.visible) {
                  if (messageBox.visible) {
                     messageBox.hide();
                     this.repaint();
                  } else {
                     buyMenu.selected = buyMenu.lines.length - 1;
                     handleBuyMenu();
                  }
               } else if (sellMenu.visible) {
                  sellMenu.selected = sellMenu.lines.length - 1;
                  handleSellMenu();
               } else if (endTurnMenu.visible) {
                  endTurnMenu.selected = endTurnMenu.lines.length - 1;
                  handleEndTurnMenu();
               }

               return;
            }

            // Cancelling a target choice returns the cursor to the acting unit and reopens its
            // turn menu.
            attackMode = false;
            spellMode = false;
            itemTargetMode = false;
            cancelMove();
            return;
         // Confirm keys go to the first visible menu, then to the active target mode, and
         // otherwise act on the tile under the cursor.
         case -5:
         case KEY_NUM1:
         case KEY_NUM5:
            if (turnMenu.visible) {
               handleTurnMenu();
            } else if (spellMenu.visible) {
               handleSpellMenu();
            } else if (itemMenu.visible) {
               handleItemMenu();
            } else if (actionMenu.visible) {
               handleActionMenu();
            } else if (campMenu.visible) {
               if (messageBox.visible) {
                  messageBox.hide();
                  this.repaint();
               } else {
                  handleCampMenu();
               }
            } else if (shopMenu.visible) {
               handleShopMenu();
            } else if (unitListMenu.visible) {
               handleUnitListMenu();
            } else if (categoryMenu.visible) {
               handleCategoryMenu();
            } else if (buyMenu.visible) {
               if (messageBox.visible) {
                  messageBox.hide();
                  this.repaint();
               } else {
                  handleBuyMenu();
               }
            } else if (sellMenu.visible) {
               handleSellMenu();
            } else if (endTurnMenu.visible) {
               handleEndTurnMenu();
            } else if (attackMode) {
               attackUnit();
               this.repaint();
            } else if (spellMode) {
               castSpellOnUnit();
               this.repaint();
            } else if (itemTargetMode) {
               useItemOnUnit();
               this.repaint();
            } else {
               if (tiles[cursorY][cursorX].unit != null) {
                  // Confirming on the selected unit's own tile in move mode skips moving and goes
                  // straight to the turn menu.
                  if (selectedUnit != null && selectedUnit.tileX == cursorX && selectedUnit.tileY == cursorY && moveMode) {
                     moveMode = false;
                     showTurnMenu();
                     this.repaint();
                     return;
                  }

                  // Only a player unit that has not acted this round can be selected.
                  if (tiles[cursorY][cursorX].unit.team == 0 && !tiles[cursorY][cursorX].unit.hasMoved) {
                     infoBar.clearPlayer();
                     selectedUnit = null;
                     selectedUnit = tiles[cursorY][cursorX].unit;
                     beginMove();
                  }
               } else if (selectedUnit != null && selectedUnit.ready) {
                  // An empty tile while a unit is selected asks the game thread to walk there.
                  // onTileTapped acts only on tiles marked for movement, so other tiles do
                  // nothing.
                  turnState = 1;
               } else if (battleMode && battleWon != 1 && battleLost != 1) {
                  // An empty tile with no unit selected offers to end the round, unless the battle
                  // is already decided.
                  endTurnMenu.show();
               }

               this.repaint();
               this.serviceRepaints();
            }

            return;
         // Right: cursorX + 1 moves the tile 20 pixels right and 10 down on screen, so a scroll of
         // (-20, -10) brings it back by exactly one step. The edge check runs even when the cursor
         // is already at the border.
         case -4:
         case KEY_NUM6:
            if (this.moveOpenMenu(1)) {
               return;
            }

            if (cursorX < mapHeight - 1) {
               ++cursorX;
               showUnitUnderCursor();
            }

            Point pos;
            if ((pos = toScreenPoint(cursorX, cursorY)).x + 40 > screenWidth || pos.y + 20 > screenHeight) {
               scrollMap(-20, -10, true);
            }

            this.repaint();
            return;
         // Left: cursorX - 1 moves the tile by (-20, -10), and a scroll of (20, 10) undoes it when
         // the tile leaves the left or top edge.
         case -3:
         case KEY_NUM4:
            if (this.moveOpenMenu(0)) {
               return;
            }

            if (cursorX > 0) {
               --cursorX;
               showUnitUnderCursor();
            }

            pos = toScreenPoint(cursorX, cursorY);
            if (pos.x < 0 || pos.y < 0) {
               scrollMap(20, 10, true);
            }

            this.repaint();
            return;
         // Down: cursorY + 1 moves the tile by (-20, 10), and a scroll of (20, -10) undoes it.
         case -2:
         case KEY_NUM8:
            if (this.moveOpenMenu(1)) {
               return;
            }

            if (cursorY < mapWidth - 1) {
               ++cursorY;
               showUnitUnderCursor();
            }

            pos = toScreenPoint(cursorX, cursorY);
            if (pos.x < 0 || pos.y + 20 > screenHeight) {
               scrollMap(20, -10, true);
            }

            this.repaint();
            return;
         // Up: cursorY - 1 moves the tile by (20, -10), and a scroll of (-20, 10) undoes it.
         case -1:
         case KEY_NUM2:
            if (this.moveOpenMenu(0)) {
               return;
            }

            if (cursorY > 0) {
               --cursorY;
               showUnitUnderCursor();
            }

            pos = toScreenPoint(cursorX, cursorY);
            if (pos.x + 40 > screenWidth || pos.y < 0) {
               scrollMap(-20, 10, true);
            }

            this.repaint();
         }
      } catch (Exception ignored) {
      }
   }

   public final void keyReleased(int keyCode) {
   }

   // Save format: stage|gold|then per player unit: type|icon|level|class|exp|items...
   private void saveGame() {
      StringBuffer buffer;
      (buffer = new StringBuffer("")).append(stageIndex);
      buffer.append('|');
      buffer.append(GameUnit.gold);
      buffer.append('|');

      // Only player slots 0-5 are saved; empty slots add nothing, so units are stored one after
      // another with no gaps.
      for(int i = 0; i < 6; ++i) {
         if (units[i] != null) {
            buffer.append(units[i].unitType);
            buffer.append('|');
            buffer.append(units[i].iconIndex);
            buffer.append('|');
            buffer.append(units[i].level);
            buffer.append('|');
            buffer.append(units[i].unitClass);
            buffer.append('|');
            buffer.append(units[i].experience);
            buffer.append('|');

            for(int j = 0; j < units[i].itemSlots.length; ++j) {
               buffer.append(units[i].itemSlots[j]);
               buffer.append('|');
            }
         }
      }

      System.out.println(buffer.toString());

      try {
         // The whole string is stored as record 1 of the "SaveGame" store. A failure shows a
         // message and does not stop the game.
         RecordStoreUtil.writeRecordString("SaveGame", 1, buffer.toString());
         showMessage(new String[]{"游戏已保存"});
         this.repaint();
      } catch (Exception e) {
         showMessage(new String[]{"游戏保存失败"});
      }

   }

   private static void attackUnit() {
      // Only a team 1 unit on the cursor's tile can be attacked; any other tile falls through to
      // cancelMove.
      if (tiles[cursorY][cursorX].unit != null && tiles[cursorY][cursorX].unit.team == 1) {
         attackMode = false;
         selectedUnit.target = tiles[cursorY][cursorX].unit;
         // Cleared first so that afterwards the flag reports only whether this attack call acted.
         selectedUnit.actedThisTurn = false;
         selectedUnit.attack();
         if (selectedUnit.actedThisTurn) {
            // The unit's action is done, so endPlayerTurn moves the cursor on to the next player
            // unit or ends the player's phase.
            selectedUnit.hasMoved = true;
            selectedUnit = null;
            endPlayerTurn();
            return;
         }
      }

      attackMode = false;
      cancelMove();
   }

   /**
    * Needs selectedUnit to be set. Puts the cursor back on that unit and reopens its turn menu;
    * the instance is reached through MLand_2.gameCanvas because this method is static.
    */
   private static void cancelMove() {
      cursorX = selectedUnit.tileX;
      cursorY = selectedUnit.tileY;
      MLand_2.gameCanvas.showTurnMenu();
   }

   private static void castSpellOnUnit() {
      // The spell's types entry is compared with the target's team, so a type of 1 can only target
      // team 1 units and a type of 0 only team 0.
      if (tiles[cursorY][cursorX].unit != null && tiles[cursorY][cursorX].unit.team == ShopData.types[ShopData.spellIndex]) {
         spellMode = false;
         selectedUnit.spellTarget = tiles[cursorY][cursorX].unit;
         selectedUnit.actedThisTurn = false;
         selectedUnit.castMagic(ShopData.types[ShopData.spellIndex], ShopData.spellRanges[ShopData.spellIndex]);
         if (selectedUnit.actedThisTurn) {
            selectedUnit.hasMoved = true;
            selectedUnit = null;
            endPlayerTurn();
            return;
         }
      }

      spellMode = false;
      cancelMove();
   }

   private void useItemOnUnit() {
      // Items are matched the same way: itemTeams of the chosen item must equal the target's team.
      if (tiles[cursorY][cursorX].unit != null && tiles[cursorY][cursorX].unit.team == ItemManager.itemTeams[ItemManager.selectedItem]) {
         itemTargetMode = false;
         selectedUnit.propTarget = tiles[cursorY][cursorX].unit;
         // itemMode 1 uses the item on the target; the item is removed only when useProp reports
         // that the unit acted.
         if (ItemManager.itemMode == 1) {
            selectedUnit.actedThisTurn = false;
            selectedUnit.useProp(ItemManager.itemTeams[ItemManager.selectedItem], ItemManager.itemRanges[ItemManager.selectedItem]);
            if (selectedUnit.actedThisTurn) {
               ItemManager.removeItem(selectedUnit, ItemManager.selectedItem);
               selectedUnit.hasMoved = true;
               selectedUnit = null;
               endPlayerTurn();
               return;
            }
         } else if (ItemManager.itemMode == 2) {
            // A hand-over needs a different unit, and the item's class must be -1 or match
            // the receiver's. Otherwise the action menu reopens and the unit may still act. If
            // addItem refuses, the unit falls back to its turn menu.
            if (!selectedUnit.equals(selectedUnit.propTarget) && (ItemManager.itemClasses[ItemManager.selectedItem] == -1 || ItemManager.itemClasses[ItemManager.selectedItem] == selectedUnit.propTarget.unitClass)) {
               if (ItemManager.addItem(selectedUnit.propTarget, ItemManager.selectedItem)) {
                  ItemManager.removeItem(selectedUnit, ItemManager.selectedItem);
                  selectedUnit.hasMoved = true;
                  selectedUnit = null;
                  endPlayerTurn();
                  return;
               }
            } else {
               selectedUnit.hasMoved = false;
               cursorX = selectedUnit.tileX;
               cursorY = selectedUnit.tileY;
               infoBar.clearPlayer();
               openSubmenu(actionMenu);
               return;
            }
         }
      }

      itemTargetMode = false;
      cancelMove();
   }

   // Moves the cursor to the next unit that may still act, or switches sides
   private static void endPlayerTurn() {
      // Victory is checked first, so a last enemy falling wins the battle before any turn
      // bookkeeping.
      boolean allMoved = true;
      boolean enemiesDefeated = true;

      for(int i = 0; i < units.length; ++i) {
         if (units[i] != null && units[i].team == 1 && !units[i].dead) {
            enemiesDefeated = false;
            break;
         }
      }

      if (enemiesDefeated) {
         battleWon = 1;
         showTurnEnd();
      } else {
         int i;
         for(i = 0; i < units.length; ++i) {
            // Looks for a living unit of the side whose turn it is that has not acted yet, and
            // centers on it.
            if (units[i] != null && units[i].team == turnPhase && !units[i].dead && !units[i].hasMoved) {
               cursorX = units[i].tileX;
               cursorY = units[i].tileY;
               centerOnTile(cursorX, cursorY);
               allMoved = false;
               break;
            }
         }

         if (allMoved) {
            turnPhase ^= 1;
            if (turnPhase == 0) {
               // Going back to the player side, the cursor returns to slot 0. If that unit is
               // dead, the battle is lost.
               cursorX = units[0].tileX;
               cursorY = units[0].tileY;
               centerOnTile(cursorX, cursorY);
               if (units[0].dead) {
                  battleLost = 1;
                  showTurnEnd();
                  return;
               }

               // Only living player units are made ready again for the new round.
               for(i = 0; i < units.length; ++i) {
                  if (units[i] != null && units[i].team == 0 && !units[i].dead) {
                     units[i].hasMoved = false;
                  }
               }

               // The round counter stops at maxTurns: with turnCount 30 and maxTurns 30 the battle
               // is lost instead of a round 31 starting.
               if (turnCount < maxTurns) {
                  ++turnCount;
                  showMessage(new String[]{"第 " + turnCount + "／" + maxTurns + " 回合"});
               } else {
                  battleLost = 1;
                  showTurnEnd();
               }
            } else if (turnPhase == 1) {
               messageBox.hide();
               infoBar.clearPlayer();
               // Going to the enemy side hands control to the game thread, which runs every enemy
               // slot in run.
               turnState = 2;
            }
         }

      }
   }

   private static void showTurnEnd() {
      // Ending run's inner loop lets the next script command run.
      stopRunning();
   }

   public static void centerOnTile(int tileX, int tileY) {
      Point pos;
      scrollMap(-(pos = toScreenPoint(tileX, tileY)).x + (screenWidth >> 1), -pos.y + (screenHeight >> 1), true);
   }

   private static String[] getSpellOptions(int unitClass, int level) {
      String[] buffer = new String[50];
      int count = 0;

      int i;
      // Each row of optionIndices ends with -1. Spells are listed when their requiredLevels entry
      // is at most the unit's level. At most 50 fit in the buffer.
      for(i = 0; ShopData.optionIndices[unitClass][i] != -1; ++i) {
         if (ShopData.requiredLevels[unitClass][i] <= level) {
            buffer[count++] = ShopData.names[ShopData.optionIndices[unitClass][i]];
         }
      }

      String[] result = new String[count + 1];

      for(i = 0; i < count; ++i) {
         result[i] = buffer[i];
      }

      // The back entry is always appended, so the result has at least one line and is never null.
      result[count] = "返    回";
      return result;
   }

   /**
    * Uses the same filter as getSpellOptions, but also keeps only spells of the given type,
    * returns table indices rather than names, and adds no back entry.
    */
   public static byte[] getSpellIndices(int unitClass, int level, int type) {
      byte[] buffer = new byte[50];
      int count = 0;

      int i;
      for(i = 0; ShopData.optionIndices[unitClass][i] != -1; ++i) {
         if (ShopData.requiredLevels[unitClass][i] <= level && ShopData.types[ShopData.optionIndices[unitClass][i]] == type) {
            buffer[count++] = ShopData.optionIndices[unitClass][i];
         }
      }

      byte[] result = new byte[count];

      for(i = 0; i < count; ++i) {
         result[i] = buffer[i];
      }

      return result;
   }

   private static String[] getUnitItemOptions() {
      String[] buffer = new String[selectedUnit.itemSlots.length + 1];
      int count = 0;

      int i;
      for(i = 0; i < selectedUnit.itemSlots.length; ++i) {
         // -1 marks an empty item slot.
         if (selectedUnit.itemSlots[i] != -1) {
            buffer[count++] = ItemManager.itemNames[selectedUnit.itemSlots[i]];
         }
      }

      String[] result = new String[count + 1];

      for(i = 0; i < count; ++i) {
         result[i] = buffer[i];
      }

      result[count] = "返    回";
      return result;
   }

   private static String[] getUnitNameOptions() {
      // Only slots 0 to playerUnitCount - 1 are scanned, and the buffer holds playerUnitCount
      // names.
      String[] buffer = new String[playerUnitCount];
      int count = 0;

      int i;
      for(i = 0; i < playerUnitCount; ++i) {
         if (units[i] != null) {
            buffer[count++] = units[i].name;
         }
      }

      String[] result = new String[count + 1];

      for(i = 0; i < count; ++i) {
         result[i] = buffer[i];
      }

      result[count] = "返回";
      return result;
   }

   private static String[] getCategoryItemOptions() {
      int typeMask = 0;
      // The masks are 8, 16 and 1 for the first three categories; the back entry leaves 0. An item
      // type must equal mask | unitClass exactly, e.g. mask 8 with unitClass 2 matches type 10.
      switch(categoryMenu.selected) {
      case 0:
         typeMask = 8;
         break;
      case 1:
         typeMask = 16;
         break;
      case 2:
         typeMask = 1;
      }

      String[] buffer = new String[ItemManager.itemNames.length + 1];
      int count = 0;

      int i;
      for(i = 0; i < ItemManager.itemNames.length; ++i) {
         if (ItemManager.itemTypes[i] == (typeMask | selectedUnit.unitClass)) {
            buffer[count++] = ItemManager.itemNames[i];
         }
      }

      String[] result = new String[count + 1];

      for(i = 0; i < count; ++i) {
         result[i] = buffer[i];
      }

      result[count] = "返    回";
      return result;
   }

   private void handleTurnMenu() {
      // Turn menu lines: 0 attack, 1 spells, 2 items, 3 end this unit's action.
      if (turnMenu.selected == 0) {
         turnMenu.hide();
         beginAttack();
      } else {
         String[] options;
         if (turnMenu.selected == 1) {
            if ((options = getSpellOptions(selectedUnit.unitClass, selectedUnit.level)) != null) {
               spellMenu.setLines(options);
               openSubmenu(spellMenu);
            }
         } else if (turnMenu.selected == 2) {
            if ((options = getUnitItemOptions()) != null) {
               itemMenu.setLines(options);
               openSubmenu(itemMenu);
            }
         } else if (turnMenu.selected == 3) {
            turnMenu.hide();
            selectedUnit.hasMoved = true;
            selectedUnit = null;
            endPlayerTurn();
            this.repaint();
         }

      }
   }

   private void handleSpellMenu() {
      byte spellIndex = 0;
      String name;
      if ((name = spellMenu.lines[spellMenu.selected]).equals("返    回")) {
         showTurnMenu();
      } else {
         // The chosen line is matched to a spell by name; if no name matches, spellIndex stays 0.
         for(byte i = 0; i < ShopData.names.length; ++i) {
            if (ShopData.names[i].equals(name)) {
               spellIndex = i;
               break;
            }
         }

         ShopData.spellIndex = spellIndex;
         // When mp is too low nothing happens and the spell list stays open.
         if (selectedUnit.mp >= ShopData.spellCosts[spellIndex]) {
            // The spell's spellRanges entry is passed as the targeting range.
            MLand_2.gameCanvas.selectSpellTarget(ShopData.spellRanges[spellIndex]);
         }

      }
   }

   private void handleItemMenu() {
      String name;
      if ((name = itemMenu.lines[itemMenu.selected]).equals("返    回")) {
         showTurnMenu();
      } else {
         // The item is found by name through findItemIndex, and the action list replaces the item
         // list.
         ItemManager.selectedItem = findItemIndex(name);
         itemMenu.hide();
         openSubmenu(actionMenu);
      }
   }

   private void handleActionMenu() {
      actionMenu.hide();
      // Action lines: 0 use, 1 give, 2 discard, 3 back. Use works only for items whose type is 1;
      // any other type reopens the action list.
      if (actionMenu.selected == 0) {
         if (ItemManager.itemTypes[ItemManager.selectedItem] == 1) {
            ItemManager.itemMode = 1;
            selectItemTarget(ItemManager.itemRanges[ItemManager.selectedItem]);
         } else {
            actionMenu.show();
         }
      } else if (actionMenu.selected == 1) {
         ItemManager.itemMode = 2;
         selectItemTarget(ItemManager.itemRanges[ItemManager.selectedItem]);
      } else if (actionMenu.selected == 2) {
         // Discarding takes no turn: the item list is rebuilt without the item and shown again.
         ItemManager.removeItem(selectedUnit, ItemManager.selectedItem);
         itemMenu.setLines(getUnitItemOptions());
         openSubmenu(itemMenu);
      } else if (actionMenu.selected == 3) {
         openSubmenu(itemMenu);
      }

   }

   private void handleCampMenu() {
      // Camp lines: 0 save, 1 shop, 2 start the battle of the current stage.
      if (campMenu.selected == 0) {
         saveGame();
      } else {
         if (campMenu.selected == 1) {
            showShopMenu();
            return;
         }

         if (campMenu.selected == 2) {
            MLand_2.paused = false;
            campMenu.hide();
            resetTiles(true);
            enemyUnitCount = 0;

            // Player units start the battle fully healed, ready, alive and with zone 0; enemies
            // are cleared by resetTiles and the reset count.
            for(int i = 0; i < 6; ++i) {
               if (units[i] != null) {
                  units[i].hp = units[i].maxHp;
                  units[i].mp = units[i].maxEnergy;
                  units[i].hasMoved = false;
                  units[i].dead = false;
                  units[i].zone = 0;
               }
            }

            turnCount = 1;
            ScriptRunner.scriptIndex = 0;
            System.out.println("Script:" + stageIndex);
            loadMap("/res/m" + stageIndex + ".o");
            loadMapDecor();
            // This uses the stage's own script length, while startGame always uses
            // scriptLengths[0].
            ScriptRunner.loadScript(stageIndex, ScriptRunner.scriptLengths[stageIndex]);
            battleWon = 0;
            battleLost = 0;
            // The intro screen is shown again; run waits in its intro loop until a key clears it,
            // then the next script command runs.
            introScreen = true;
            this.repaint();
            this.serviceRepaints();
            return;
         }
      }

   }

   private void handleShopMenu() {
      // Buy and sell both pick a unit first. handleUnitListMenu and handleSellMenu read
      // shopMenu.selected later to tell them apart.
      if (shopMenu.selected == 0) {
         showUnitListMenu();
      } else if (shopMenu.selected == 1) {
         showUnitListMenu();
      } else {
         if (shopMenu.selected == 2) {
            shopMenu.hide();
            campMenu.show();
            this.repaint();
            return;
         }
      }

   }

   private void handleUnitListMenu() {
      // The last line returns to the shop. Otherwise the first player unit whose name matches the
      // line becomes selectedUnit.
      if (unitListMenu.selected == unitListMenu.lines.length - 1) {
         unitListMenu.hide();
         showShopMenu();
      } else {
         selectedUnit = null;

         for(int i = 0; i < playerUnitCount; ++i) {
            if (units[i] != null && units[i].name.equals(unitListMenu.lines[unitListMenu.selected])) {
               selectedUnit = units[i];
               break;
            }
         }

         if (shopMenu.selected == 1) {
            showSellMenu();
         } else {
            showCategoryMenu();
         }

      }
   }

   private void handleCategoryMenu() {
      categoryMenu.hide();
      // The back entry returns to the unit list; any other category builds the buy list from it.
      if (categoryMenu.selected == categoryMenu.lines.length - 1) {
         showUnitListMenu();
      } else {
         showBuyMenu();
         this.repaint();
      }
   }

   private void handleBuyMenu() {
      if (buyMenu.selected == buyMenu.lines.length - 1) {
         buyMenu.hide();
         showCategoryMenu();
      } else {
         ItemManager.selectedItem = findItemIndex(buyMenu.lines[buyMenu.selected]);
         // itemPrice was set by refreshItemPrice for the highlighted line. Gold is taken only when
         // addItem accepts the item.
         if (GameUnit.gold >= itemPrice) {
            if (ItemManager.addItem(selectedUnit, ItemManager.selectedItem)) {
               // Gold is compared with itemPrice, the price of the highlighted line, but the
               // itemPrices entry of the item found by name is what gets taken.
               GameUnit.gold -= ItemManager.itemPrices[ItemManager.selectedItem];
            }
         } else {
            showMessage(new String[]{"金币不足"});
         }

         this.repaint();
      }
   }

   /**
    * Returns 0 when no name matches, so an unknown name is treated as item 0.
    */
   private static byte findItemIndex(String name) {
      byte index = 0;

      for(byte i = 0; i < ItemManager.itemNames.length; ++i) {
         if (ItemManager.itemNames[i].equals(name)) {
            index = i;
            break;
         }
      }

      return index;
   }

   private void handleSellMenu() {
      if (sellMenu.selected == sellMenu.lines.length - 1) {
         sellMenu.hide();
         // On the sell path shopMenu.selected is 1, so back returns to the unit list.
         if (shopMenu.selected == 1) {
            showUnitListMenu();
         } else {
            showCategoryMenu();
         }
      } else {
         for(byte i = 0; i < ItemManager.itemNames.length; ++i) {
            if (ItemManager.itemNames[i].equals(sellMenu.lines[sellMenu.selected])) {
               ItemManager.selectedItem = i;
               break;
            }
         }

         ItemManager.removeItem(selectedUnit, ItemManager.selectedItem);
         // Integer division: an item priced 75 sells for 37. The list is rebuilt afterwards
         // without the sold item.
         GameUnit.gold += ItemManager.itemPrices[ItemManager.selectedItem] / 2;
         showSellMenu();
      }
   }

   private void handleEndTurnMenu() {
      endTurnMenu.hide();
      // Any line but the last ends the round: every unit in every slot is marked as having acted,
      // so endPlayerTurn finds no unit left and changes sides.
      if (endTurnMenu.selected != endTurnMenu.lines.length - 1) {
         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               units[i].hasMoved = true;
            }
         }

         endPlayerTurn();
      }

      this.repaint();
   }

   private void showTurnMenu() {
      infoBar.clearPlayer();
      spellMenu.hide();
      itemMenu.hide();
      // The menu goes to the top right when the cursor tile is in the lower half, otherwise to the
      // bottom right. On a 208-pixel screen, a tile at y 120 is past 104, so the menu goes to the
      // top.
      if (toScreenPoint(cursorX, cursorY).y > screenHeight / 2) {
         turnMenu.setPosition(screenWidth - turnMenu.width, 0);
      } else {
         turnMenu.setPosition(screenWidth - turnMenu.width, screenHeight - turnMenu.height);
      }

      turnMenu.show();
      this.repaint();
   }

   // Opens a submenu on the half of the screen away from the cursor
   private void openSubmenu(ListMenu menu) {
      turnMenu.hide();
      if (toScreenPoint(cursorX, cursorY).y > screenHeight / 2) {
         menu.setPosition(screenWidth - menu.width, 0);
      } else {
         menu.setPosition(screenWidth - menu.width, screenHeight - menu.height);
      }

      menu.show();
      this.repaint();
   }

   private void showShopMenu() {
      campMenu.hide();
      shopMenu.setLines(new String[]{"买道具", "卖道具", "返    回"});
      shopMenu.setPosition(screenWidth - shopMenu.width >> 1, screenHeight - shopMenu.height >> 1);
      shopMenu.show();
      this.repaint();
   }

   private void showUnitListMenu() {
      shopMenu.hide();
      unitListMenu.setLines(getUnitNameOptions());
      unitListMenu.setPosition(screenWidth - unitListMenu.width >> 1, screenHeight - unitListMenu.height >> 1);
      unitListMenu.show();
      this.repaint();
   }

   private void showCategoryMenu() {
      unitListMenu.hide();
      // categoryMenu keeps its last highlighted line between visits.
      categoryMenu.show();
      this.repaint();
   }

   private void showBuyMenu() {
      unitListMenu.hide();
      buyMenu.setLines(getCategoryItemOptions());
      buyMenu.setPosition(screenWidth - buyMenu.width >> 1, screenHeight - buyMenu.height >> 1);
      buyMenu.show();
      // The price is set right away for the first line, before any highlight move.
      refreshItemPrice();
      this.repaint();
   }

   private void showSellMenu() {
      unitListMenu.hide();
      sellMenu.setLines(getUnitItemOptions());
      sellMenu.setPosition(screenWidth - sellMenu.width >> 1, screenHeight - sellMenu.height >> 1);
      sellMenu.show();
      refreshItemPrice();
      this.repaint();
   }

   public static void showMessage(String[] lines) {
      // Starting the timer here is what lets run hide the box 2000 ms later.
      lastActionTime = System.currentTimeMillis();
      messageBox.setLines(lines);
      messageBox.setPosition(screenWidth - messageBox.width >> 1, screenHeight - messageBox.height >> 1);
      messageBox.show();
   }

   private static void beginMove() {
      resetTiles(false);
      // Marking starts from the cursor, which is on the unit since it was picked from the tile
      // under the cursor.
      markReachable(cursorX, cursorY, selectedUnit.moveRange, (byte)1);
      // The unit's own tile is marked with cost 0 so it counts as a valid destination of no steps.
      tiles[selectedUnit.tileY][selectedUnit.tileX].mark = 1;
      tiles[selectedUnit.tileY][selectedUnit.tileX].steps = 0;
      moveMode = true;
      actionType = 1;
   }

   private void beginAttack() {
      resetTiles(false);
      // Attack marking passes over units, so enemy tiles are marked, but obstacles still stop it.
      // The unit's own tile is not marked.
      markReachable(cursorX, cursorY, selectedUnit.attackRange, (byte)2);
      attackMode = true;
      actionType = 2;
      this.repaint();
   }

   private void selectSpellTarget(int range) {
      spellMenu.hide();
      resetTiles(false);
      markReachable(cursorX, cursorY, range, (byte)3);
      // Spell marking ignores obstacles; the caster's own tile is marked so it can target itself,
      // subject to the team check.
      tiles[selectedUnit.tileY][selectedUnit.tileX].mark = 3;
      tiles[selectedUnit.tileY][selectedUnit.tileX].steps = 0;
      spellMode = true;
      actionType = 3;
      this.repaint();
   }

   private void selectItemTarget(int range) {
      actionMenu.hide();
      resetTiles(false);
      markReachable(cursorX, cursorY, range, (byte)4);
      // Item targets include the user's own tile.
      tiles[selectedUnit.tileY][selectedUnit.tileX].mark = 4;
      tiles[selectedUnit.tileY][selectedUnit.tileX].steps = 0;
      itemTargetMode = true;
      actionType = 4;
      this.repaint();
   }

   /**
    * Called on the game thread when turnState is 1, with the cursor tile. Only tiles marked 1 for
    * movement do anything; the steps value stored there is the walk length passed to walkPath.
    */
   public final void onTileTapped(int tileX, int tileY) {
      if (tiles[tileY][tileX].mark == 1) {
         moveMode = false;
         this.repaint();
         this.serviceRepaints();
         // The unit is not ready while it walks, so keyPressed ignores input, and its old tile is
         // freed before the walk.
         selectedUnit.ready = false;
         tiles[selectedUnit.tileY][selectedUnit.tileX].unit = null;
         selectedUnit.animPhase = 0;
         centerOnTile(selectedUnit.tileX, selectedUnit.tileY);
         selectedUnit.walkPath(tileX, tileY, tiles[tileY][tileX].steps);
         // If the game was stopped during the walk, the unit is not placed on the destination
         // tile.
         if (stopped) {
            return;
         }

         selectedUnit.refreshSprite();
         selectedUnit.hasMoved = true;
         tiles[tileY][tileX].unit = null;
         tiles[tileY][tileX].unit = selectedUnit;
         if (selectedUnit.team == 0) {
            showTurnMenu();
         }
      }

   }

   private static void showUnitUnderCursor() {
      if (tiles[cursorY][cursorX].unit != null) {
         // The info bar goes to the half of the screen away from the cursor tile.
         if (toScreenPoint(cursorX, cursorY).y > screenHeight / 2) {
            infoBar.setPosition(0, 0);
         } else {
            infoBar.setPosition(0, screenHeight - infoBar.height);
         }

         infoBar.setPlayer(tiles[cursorY][cursorX].unit);
      } else {
         infoBar.clearPlayer();
      }

   }

   private static void drawReachableTiles(Graphics graphics, int type) {
      if (moveMode || attackMode || spellMode || itemTargetMode) {
         for(int row = 0; row < mapWidth; ++row) {
            for(int col = 0; col < mapHeight; ++col) {
               // Every marked tile is highlighted in the style of the current action type.
               if (tiles[row][col].mark != 0) {
                  mapView.drawSelection(graphics, toScreenPoint(col, row), type);
               }
            }
         }

      }
   }

   // Recursive flood fill marking tiles within range; type 3 ignores obstacles, types 2-4 pass over units
   public static void markReachable(int x, int y, int range, byte type) {
      // Each call spreads to the four neighbors and recurses with range - 1, so tiles within range
      // steps are marked. There is no visited check: a tile reached by several paths is processed
      // several times, and only the step count keeps the lowest cost.
      if (range != 0) {
         if (y > 0 && (obstacleMap[y - 1][x] == 0 || type == 3) && (tiles[y - 1][x].unit == null || type == 2 || type == 3 || type == 4)) {
            tiles[y - 1][x].mark = type;
            // steps keeps the fewest seen, moveRange - range + 1. With moveRange 3 the first
            // ring gets 3 - 3 + 1 = 1 and the next ring gets 2. The 500 from resetTiles is above
            // any such count, so the first visit always writes. This uses moveRange even when the
            // range passed in is an attack, spell or item range.
            if (tiles[y - 1][x].steps > selectedUnit.moveRange - range + 1) {
               tiles[y - 1][x].steps = selectedUnit.moveRange - range + 1;
            }

            markReachable(x, y - 1, range - 1, type);
         }

         if (y < mapWidth - 1 && (obstacleMap[y + 1][x] == 0 || type == 3) && (tiles[y + 1][x].unit == null || type == 2 || type == 3 || type == 4)) {
            tiles[y + 1][x].mark = type;
            if (tiles[y + 1][x].steps > selectedUnit.moveRange - range + 1) {
               tiles[y + 1][x].steps = selectedUnit.moveRange - range + 1;
            }

            markReachable(x, y + 1, range - 1, type);
         }

         if (x > 0 && (obstacleMap[y][x - 1] == 0 || type == 3) && (tiles[y][x - 1].unit == null || type == 2 || type == 3 || type == 4)) {
            tiles[y][x - 1].mark = type;
            if (tiles[y][x - 1].steps > selectedUnit.moveRange - range + 1) {
               tiles[y][x - 1].steps = selectedUnit.moveRange - range + 1;
            }

            markReachable(x - 1, y, range - 1, type);
         }

         if (x < mapHeight - 1 && (obstacleMap[y][x + 1] == 0 || type == 3) && (tiles[y][x + 1].unit == null || type == 2 || type == 3 || type == 4)) {
            tiles[y][x + 1].mark = type;
            if (tiles[y][x + 1].steps > selectedUnit.moveRange - range + 1) {
               tiles[y][x + 1].steps = selectedUnit.moveRange - range + 1;
            }

            markReachable(x + 1, y, range - 1, type);
         }

      }
   }

   public final void pointerPressed(int x, int y) {
   }

   /**
    * Sum of the axis distances: from (1, 2) to (4, 0) is 3 + 2 = 5.
    */
   public static int manhattanDistance(int x1, int y1, int x2, int y2) {
      return Math.abs(x1 - x2) + Math.abs(y1 - y2);
   }

   // Reads a block of a resource whose bytes are stored bit-inverted
   public static byte[] readResourceBytes(String path, int offset, int length) {
      try {
         // The path is taken from the root of the application's resources, as getResourceAsStream
         // does with a leading '/'.
         InputStream in = new Object().getClass().getResourceAsStream(path);
         byte[] data = new byte[length];
         in.skip(offset);
         in.read(data);

         for(int i = 0; i < data.length; ++i) {
            // Each byte is inverted back with XOR 0xff.
            data[i] ^= 0xff;
         }

         in.close();
         return data;
      } catch (Exception e) {
         System.out.println(e.getMessage());
         return null;
      }
   }

   // Map file: 4-byte header (height, width, decor flag, unused), then 3 bytes per cell (terrain, obstacle, zone)
   private static void loadMap(String path) {
      DataInputStream in = new DataInputStream((new Object()).getClass().getResourceAsStream(path));
      byte[] header = new byte[4];

      try {
         // Read errors are ignored and leave zeros, so a short file gives a small or empty map
         // rather than an exception.
         in.readFully(header);
      } catch (IOException ignored) {
      }

      mapHeight = header[0];
      mapWidth = header[1];
      // A header byte 2 equal to 127 turns off decor drawing; any other value turns it on.
      TileMap.showDecor = header[2] != 127;
      byte[] cell = new byte[3];
      terrainMap = null;
      obstacleMap = null;
      zoneMap = null;
      terrainMap = new byte[mapWidth][mapHeight];
      obstacleMap = new byte[mapWidth][mapHeight];
      zoneMap = new byte[mapWidth][mapHeight];

      // Cells are stored row by row, mapHeight cells for each of the mapWidth rows.
      for(int row = 0; row < mapWidth; ++row) {
         for(int col = 0; col < mapHeight; ++col) {
            try {
               in.readFully(cell);
            } catch (IOException ignored) {
            }

            terrainMap[row][col] = cell[0];
            obstacleMap[row][col] = cell[1];
            zoneMap[row][col] = cell[2];
         }
      }

      try {
         in.close();
      } catch (IOException ignored) {
      }

      // Only redraws the map view when one exists, which in the constructor is not yet the case.
      if (mapView != null) {
         mapView.setMap(terrainMap, mapWidth, mapHeight, 40, 20);
      }

   }

   // Player units take slots 0-5, enemy units start at slot 6
   public static void spawnUnit(int unitType, int team, int iconIndex, int level, int unitClass, int tileX, int tileY) {
      int slot;
      if (team == 0) {
         slot = playerUnitCount++;
      } else {
         slot = 6 + enemyUnitCount;
         ++enemyUnitCount;
      }

      // The sprite type and its size both come from the mapUnitTypes entry for unitType.
      units[slot] = new GameUnit(GameData.mapUnitTypes[unitType], true, team, GameData.spriteSizes[GameData.mapUnitTypes[unitType]][0], GameData.spriteSizes[GameData.mapUnitTypes[unitType]][1]);
      units[slot].unitType = unitType;
      units[slot].iconIndex = iconIndex;
      units[slot].level = level;
      // The enemy level is adjusted before initUnitStats, so the stats follow the adjusted level.
      if (team == 1) {
         // The enemy level moves by two for each step MLand_2.menuSelection[2] is away from 1,
         // and never drops below 1. Level 2 with a value of 0 gives 0, raised to 1; with a value
         // of 2 it gives 4.
         units[slot].level += (MLand_2.menuSelection[2] - 1) * 2;
         if (units[slot].level < 1) {
            units[slot].level = 1;
         }
      }

      units[slot].unitClass = unitClass;
      units[slot].experience = 0;
      initUnitStats(units[slot]);
      // The unit is placed only after its stats are set.
      units[slot].moveTo(tileX, tileY);
      units[slot].updateZone(tileX, tileY);
   }

   /**
    * Range, movement and stats come from tables indexed by unitClass, and the name from
    * characterNames by unitType. Each level adds 10 hp, 2 mp and 10 to each combat stat; hp and mp
    * start full.
    */
   public static void initUnitStats(GameUnit unit) {
      unit.name = GameData.characterNames[unit.unitType];
      unit.moveRange = GameData.moveRanges[unit.unitClass];
      unit.attackRange = GameData.attackRanges[unit.unitClass];
      // Level 3 gives maxHp 520 and maxEnergy mpValues[mode] + 6.
      // Team 1 units lose 10 on attack, defense and magicDefense.
      unit.maxHp = 490 + unit.level * 10;
      unit.maxEnergy = GameData.mpValues[unit.unitClass] + unit.level * 2;
      unit.hp = unit.maxHp;
      unit.mp = unit.maxEnergy;
      unit.attack = GameData.attackValues[unit.unitClass] + unit.level * 10 - unit.team * 10;
      unit.defense = GameData.defenseValues[unit.unitClass] + unit.level * 10 - unit.team * 10;
      unit.magic = GameData.magicValues[unit.unitClass] + unit.level * 10;
      unit.magicDefense = GameData.magicDefenseValues[unit.unitClass] + unit.level * 10 - unit.team * 10;
   }

   /**
    * Frees the slot and lowers the side's count.
    */
   public static void removeUnit(int slot, int team) {
      units[slot] = null;
      if (team == 0) {
         --playerUnitCount;
      } else {
         --enemyUnitCount;
      }

   }

   // Isometric projection of a tile onto the screen
   public static Point toScreenPoint(int tileX, int tileY) {
      // Moving one tile in x goes 20 right and 10 down, and one tile in y goes 20 left and 10
      // down. With mapView at (68, 0), tile (2, 1) lands at (88, 30).
      int screenX = 20 * (tileX - tileY) + mapView.x;
      int screenY = 10 * (tileX + tileY) + mapView.y;
      return new Point(screenX, screenY);
   }

   public static void stopRunning() {
      // Only ends run's inner loop; the outer loop then runs the next script command.
      running = false;
   }

   public final void run() {
      // The replaced thread still sees stopped at every check until it has ended.
      try {
         if (replacedThread != null) {
            // Waiting for the replaced thread means the two never run the game loop at once.
            replacedThread.join();
         }
      } catch (InterruptedException ignored) {
      }

      stopped = false;
      // A restart hands the game to a new thread, and this one ends at its next check.
      while(!stopped && gameThread == Thread.currentThread()) {
         // Each outer pass runs one script command, then polls in the inner loop until something
         // calls stopRunning.
         running = true;
         if (!skipScript) {
            try {
               ScriptRunner.runCommand();
            } catch (Exception ignored) {
            }
         } else {
            skipScript = false;
         }

         while(running && gameThread == Thread.currentThread()) {
            try {
               // The message box hides itself 2000 ms after showMessage.
               if (messageBox.visible && System.currentTimeMillis() - lastActionTime >= 2000L) {
                  messageBox.hide();
                  this.repaint();
               }

               if (introScreen) {
                  // Busy-waits in 1 ms sleeps until a key clears introScreen, then ends the inner
                  // loop so the next command runs.
                  while(true) {
                     if (!introScreen) {
                        introScreen = false;
                        stopRunning();
                        break;
                     }

                     sleep(1L);
                  }
               }

               if (turnState == 1) {
                  this.onTileTapped(cursorX, cursorY);
                  turnState = 0;
               }

               if (turnState == 2) {
                  // Plays enemy slots 6-15 in order, centering on each and skipping dead ones. A
                  // stop during the enemy phase ends the thread at once.
                  for(int i = 0; i < 10; ++i) {
                     if (stopped) {
                        return;
                     }

                     if (units[6 + i] != null) {
                        centerOnTile(units[6 + i].tileX, units[6 + i].tileY);
                        if (!units[6 + i].dead) {
                           units[6 + i].takeTurn();
                        }
                     }
                  }

                  // Once every enemy has played, endPlayerTurn hands the round back to the player.
                  selectedUnit = null;
                  endPlayerTurn();
                  turnState = 0;
               }
            } catch (Exception ignored) {
            }

            try {
               // The 1 ms sleep keeps the polling loop from taking all the processor time.
               Thread.sleep(1L);
            } catch (InterruptedException ignored) {
            }
         }
      }

   }
}
