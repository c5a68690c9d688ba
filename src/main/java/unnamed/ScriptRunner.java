/*
 * Runs story scripts one line at a time. initCommands must fill the name-to-id table and
 * loadScript must fill scriptLines before runCommand is called. Each runCommand call takes the
 * next line and reads the command name before "(" and the comma-separated arguments inside the
 * parentheses. It then acts on GameCanvas, CreditsView and MLand_2 state. nextLine and skipToLabel
 * share scriptIndex and scriptEnded, and most commands finish by calling GameCanvas.stopRunning.
 */
package unnamed;

import MLand.MLand_2;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

public final class ScriptRunner {
    public static int scriptIndex = 0;
    public static boolean scriptEnded = false;
    public static String[] scriptLines;
    /**
     * A command's id is its position here, and the case numbers in runCommand follow this order,
     * so reordering the list changes which case runs.
     */
    private static final String[] commandNames = new String[]{"BattleStart", "Say", "if", "GameOver", "ShowMessage", "NewBattle", "BattleEnd", "GetMoney", "AddCharacter", "RemoveChar", "SetPlayer", "ScrollMap", "MoveChar", "Attack", "ClearData", "SetCur"};
    public static final int[] scriptLengths = new int[]{1989, 1278, 1107, 1266, 1050, 1854};
    public static Hashtable commandIds;
    private static int currentCommand;
    private static String currentLine;
    private static String[] commandArgs;

    /**
     * Past the last line it returns "Script End!" and sets scriptEnded; that text has no command
     * id, so runCommand does nothing for it.
     */
    private static String nextLine() {
        String line;
        if (scriptIndex < scriptLines.length) {
            line = scriptLines[scriptIndex++];
        } else {
            line = "Script End!";
            scriptEnded = true;
        }

        return line;
    }

    /**
     * Keeps the text before the first "(", so "Say(1,a,b)" gives "Say". A line with no "(", or one
     * starting with it, is returned whole, so a label such as "win:" comes back unchanged.
     */
    private static String stripArgs(String line) {
        String name;
        int paren;
        if ((paren = line.indexOf("(")) > 0) {
            name = line.substring(0, line.indexOf("("));
        } else {
            name = line;
        }

        return name;
    }

    /**
     * Unknown names, including labels, give -1, which falls to the default case in runCommand.
     */
    private static int commandId(String name) {
        Integer id;
        if ((id = (Integer) commandIds.get(name)) != null) {
            return id;
        } else {
            return -1;
        }
    }

    /**
     * Uses the first "(" and the first ")", so "Say(1,Hi,there)" gives {"1","Hi","there"}. Without
     * both it returns null, so any command that reads commandArgs needs both parentheses.
     */
    private static String[] parseArgs(String line) {
        String[] args = null;
        int open = line.indexOf("(");
        int close = line.indexOf(")");
        if (open > 0 && close > 0) {
            args = splitText(line.substring(open + 1, close), ",");
        }

        return args;
    }

    public static void initCommands() {
        commandIds = new Hashtable();

        for (int i = 0; i < commandNames.length; ++i) {
            commandIds.put(commandNames[i], new Integer(i));
        }

    }

    /**
     * Reads length bytes from "/res/s<scriptId>.o", decodes them as UTF-8 and splits them on
     * newlines; scriptIndex and scriptEnded are left unchanged.
     */
    public static void loadScript(int scriptId, int length) {
        try {
            String text = new String(GameCanvas.readResourceBytes("/res/s" + scriptId + ".o", 0, length), "UTF-8");
            scriptLines = null;
            scriptLines = splitText(text, "\n");
        } catch (Exception e) {
            // a script that cannot be read leaves the previous lines untouched
        }

    }

    public static void runCommand() {
        // The dialog is reset to its first page before every command.
        GameCanvas.dialogBox.pageIndex = 0;
        currentLine = null;
        commandArgs = null;
        currentLine = nextLine();
        currentCommand = commandId(stripArgs(currentLine));
        commandArgs = parseArgs(currentLine);
        int value;
        switch(currentCommand) {
        case 0:
            GameCanvas.battleMode = true;
            GameCanvas.inCampMenu = false;
            GameCanvas.selectedUnit = null;
            GameCanvas.showMessage(new String[]{"\u7b2c " + GameCanvas.turnCount + "／" + GameCanvas.maxTurns + " 回合"});
            MLand_2.gameCanvas.repaint();
            break;
        case 1:
            GameCanvas.dialogBox.setContent(Integer.parseInt(commandArgs[0]), commandArgs[1], commandArgs[2]);
            GameCanvas.dialogBox.show();
            MLand_2.gameCanvas.repaint();
            MLand_2.gameCanvas.serviceRepaints();
            break;
        case 2:
            // Example: "battleWin=1,win" splits into "battleWin" and "1", and if battleWon is 1
            // the lines up to the label "win:" are skipped. stopRunning is called whether or not
            // the jump happens.
            String[] condition = splitText(commandArgs[0], "=");
            value = Integer.parseInt(condition[1]);
            if (condition[0].equals("battleWin")) {
                if (GameCanvas.battleWon == value) {
                    skipToLabel(commandArgs[1] + ":");
                }
            } else if (condition[0].equals("battleLose")) {
                if (GameCanvas.battleLost == value) {
                    skipToLabel(commandArgs[1] + ":");
                }
            }

            GameCanvas.stopRunning();
            break;
        case 3:
            // A game over returns to a splash menu built without the intro frames.
            MLand_2.gameCanvas.exitToTitle();
            GameCanvas.midlet.showSplash(false);
            MLand_2.display.setCurrent(MLand_2.splash);
            MLand_2.gameCanvas = null;
            break;
        case 4:
            GameCanvas.titleScreen = true;
            // The text starts just below the screen and rises one pixel per frame.
            CreditsView.scrollY = GameCanvas.screenHeight;
            CreditsView.setText(commandArgs[0]);
            Canvas canvas = MLand_2.gameCanvas;

            // scroll the text up until it has left the screen
            while(GameCanvas.titleScreen && CreditsView.scrollY + CreditsView.textLines.length * (CreditsView.lineHeight + CreditsView.lineGap) - CreditsView.topPadding > 0) {
                if (GameCanvas.stopped) {
                    break;
                }

                // Example: 10 lines with lineHeight 12 span 170 pixels. On a 208-high screen the
                // loop runs until scrollY reaches -160, which takes 368 frames, unless titleScreen
                // is cleared or the game stops first.
                --CreditsView.scrollY;
                canvas.repaint();
                canvas.serviceRepaints();
                GameCanvas.sleep(1L);

                // While the app is paused, the scroll holds without advancing.
                while(MLand_2.paused) {
                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                    }
                }
            }

            GameCanvas.titleScreen = false;
            CreditsView.textLines = null;
            GameCanvas.stopRunning();
            break;
        case 5:
            GameCanvas.inCampMenu = false;
            GameCanvas.inBattle = true;
            // The cursor starts on unit 0.
            GameCanvas.cursorX = GameCanvas.units[0].tileX;
            GameCanvas.cursorY = GameCanvas.units[0].tileY;
            if (GameCanvas.infoBar != null) {
                GameCanvas.infoBar.show();
            }

            MLand_2.gameCanvas.repaint();
            GameCanvas.stopRunning();
            break;
        case 6:
            // Ends the battle and opens the camp menu for the next stage; unlike most commands,
            // this one does not call stopRunning.
            GameCanvas.inBattle = false;
            GameCanvas.battleMode = false;
            GameCanvas.inCampMenu = true;
            ++GameCanvas.stageIndex;
            GameCanvas.messageBox.hide();
            GameCanvas.endTurnMenu.hide();
            GameCanvas.infoBar.show();
            GameCanvas.campMenu.show();
            MLand_2.gameCanvas.repaint();
            break;
        case 7:
            // The amount is added to GameUnit.gold, the value kept in save field 1.
            GameUnit.gold += Integer.parseInt(commandArgs[0]);
            GameCanvas.showMessage(new String[]{"得到 " + commandArgs[0] + " 金币"});
            MLand_2.gameCanvas.repaint();
            MLand_2.gameCanvas.serviceRepaints();
            GameCanvas.sleep(2000L);
            GameCanvas.stopRunning();
            break;
        case 8:
            // Passes seven integer arguments to spawnUnit in the order they appear.
            GameCanvas.spawnUnit(Integer.parseInt(commandArgs[0]), Integer.parseInt(commandArgs[1]), Integer.parseInt(commandArgs[2]), Integer.parseInt(commandArgs[3]), Integer.parseInt(commandArgs[4]), Integer.parseInt(commandArgs[5]), Integer.parseInt(commandArgs[6]));
            GameCanvas.stopRunning();
            break;
        case 9:
            GameCanvas.removeUnit(Integer.parseInt(commandArgs[0]), Integer.parseInt(commandArgs[1]));
            GameCanvas.stopRunning();
            break;
        case 10:
            GameCanvas.units[Integer.parseInt(commandArgs[0])].moveTo(Integer.parseInt(commandArgs[1]), Integer.parseInt(commandArgs[2]));
            GameCanvas.stopRunning();
            break;
        case 11:
            GameCanvas.centerOn(Integer.parseInt(commandArgs[0]), Integer.parseInt(commandArgs[1]));
            GameCanvas.stopRunning();
            break;
        case 12:
            GameCanvas.selectedUnit = GameCanvas.units[Integer.parseInt(commandArgs[0])];
            // blocked is set only while takeTurn runs and is cleared right after it.
            GameCanvas.selectedUnit.blocked = true;
            GameCanvas.selectedUnit.takeTurn();
            GameCanvas.selectedUnit.blocked = false;
            GameCanvas.selectedUnit = null;
            GameCanvas.stopRunning();
            break;
        case 13:
            GameCanvas.selectedUnit = GameCanvas.units[Integer.parseInt(commandArgs[0])];
            GameCanvas.selectedUnit.target = GameCanvas.units[Integer.parseInt(commandArgs[1])];
            GameCanvas.selectedUnit.actedThisTurn = false;
            GameCanvas.selectedUnit.attack();
            GameCanvas.stopRunning();
            break;
        case 14:
            GameCanvas.resetTiles(true);
            GameCanvas.stopRunning();
            break;
        case 15:
            GameCanvas.cursorX = Integer.parseInt(commandArgs[0]);
            GameCanvas.cursorY = Integer.parseInt(commandArgs[1]);
            GameCanvas.stopRunning();
            break;
        default:
            break;
        }

    }

    /**
     * Reads forward until a line equals label exactly; if the script ends first, scriptEnded stays
     * true and stopRunning is not called.
     */
    private static void skipToLabel(String label) {
        boolean found = false;

        while(!scriptEnded) {
            currentLine = nextLine();
            if (currentLine.equals(label)) {
                found = true;
                break;
            }
        }

        if (found) {
            GameCanvas.stopRunning();
        }

    }

    // Splits on a one-character separator; a leading separator and a trailing empty part are dropped.
    public static String[] splitText(String text, String separator) {
        // At most 1024 parts fit in this buffer.
        String[] parts = new String[1024];
        int count = 0;
        String rest = text;
        // text must be non-empty, since its first character is read.
        if (text.substring(0, 1).equals(separator)) {
            rest = rest.substring(1, rest.length());
        }

        int index;
        while((index = rest.indexOf(separator)) != -1) {
            parts[count++] = rest.substring(0, index);
            rest = rest.substring(index + 1, rest.length());
        }

        // Example: "a|b|" leaves rest empty, so count drops back to 1 and the result is {"a","b"};
        // "a||b" keeps the empty middle part.
        if (rest.length() != 0) {
            parts[count] = rest;
        } else {
            --count;
        }

        String[] result = new String[count + 1];
        System.arraycopy(parts, 0, result, 0, count + 1);
        return result;
    }
}
