package unnamed;

import MLand.MLand_2;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays a sequence of splash frames, then shows a menu of text lines whose colour cycles through
 * the palette. It is its own Runnable, so run() must be started on a thread before anything is
 * painted.
 */
public final class SplashCanvas2 extends FullCanvas implements Runnable {

    private boolean firstDraw = true;

    private int lineIndex;          // current line index
    private int colorIndex;         // color index for animation
    private int textWidth;          // text width
    private int lineCount;          // number of text lines

    public MLand_2 midlet;

    private int[] palette = {
            0xFF0000, 0xFF8000, 0xFFFF00,
            0x00FF00, 0x00FFFF, 0x0000FF,
            0x8000FF
    };

    public Image background;        // background image
    public Image[] frames;          // splash frame images
    private int frameCount = 0;     // number of frames

    public long frameDelay;         // frame duration in ms
    public long frameStart;         // start time of current frame

    public boolean splashing = true; // splash active flag
    public boolean started = false;  // thread started flag
    public boolean stopped = false;  // thread stopped flag

    private int[] frameColors;      // background colors for frames

    private int screenWidth;        // screen width
    private int screenHeight;       // screen height
    private int frameIndex = 0;     // current frame index

    private int textX;
    private int textY;

    private int fontSize = Font.SIZE_SMALL;
    public Font font;

    private String[] lines;

    private boolean flagSet = false;// optional external flag
    private int[] flags = null;     // external flag array
    private int flagIndex;          // index in flags array

    /**
     * textY starts 30 px above the bottom edge until setTextPosition changes it. lines must be
     * non-null, and lineCount is fixed here, so menu wrapping always uses the array given now.
     */
    public SplashCanvas2(Image bg, String[] menuItems) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
        screenHeight = this.getHeight();
        screenWidth = this.getWidth();
        textY = screenHeight - 30;
        lines = menuItems;
        lineCount = lines.length;
        background = bg;
    }

    // bind external control flags
    public final void bindFlags(int[] flags, int index) {
        this.flags = flags;
        flagIndex = index;
        // flagSet is true only when the bound slot holds exactly 1, and it is re-read on every
        // showNotify.
        flagSet = (this.flags[flagIndex] == 1);
    }

    // called when canvas becomes visible
    public final void showNotify() {
        // Clears the midlet-wide paused and busy statics each time this canvas comes to the front.
        MLand_2.paused = false;
        MLand_2.busy = false;
        if (flags != null) {
            flagSet = (flags[flagIndex] == 1);
        }
    }

    // called when canvas is hidden
    public final void hideNotify() {
        MLand_2.paused = true;
    }

    // configure splash frames and colors
    public final void setFrames(Image[] frames, int[] colors) {
        this.frames = frames;
        frameColors = colors;
        frameCount = frames.length;
    }

    // set text coordinates for welcome screen
    public final void setTextPosition(int x, int y) {
        textX = x;
        textY = y;
    }

    // keyboard input handling (negative codes are device key codes)
    public final void keyPressed(int keyCode) {
        // While the splash plays, any key only ends it; the menu keys take effect only on later
        // presses.
        if (!splashing) {
            switch (keyCode) {
                case Canvas.KEY_NUM6:
                case -2:
                case Canvas.KEY_NUM8:
                case -4:
                    // Keys 6 and 8 and device codes -2 and -4 step forward and wrap from the last
                    // line to 0. Keys 4 and 2 and codes -1 and -3 below step back and wrap from 0
                    // to the last line.
                    lineIndex = (lineIndex == lineCount - 1) ?
                            0 : lineIndex + 1;
                    repaint();
                    break;

                case Canvas.KEY_NUM4:
                case -1:
                case Canvas.KEY_NUM2:
                case -3:
                    lineIndex = (lineIndex == 0) ?
                            lineCount - 1 : lineIndex - 1;
                    repaint();
                    break;

                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    // notify midlet on selected line
                    midlet.onMenuAction(lineIndex);
                    break;
            }
        } else {
            // stop splash on any key
            splashing = false;
        }
    }

    // rendering
    public final void paint(Graphics g) {
        // Nothing is drawn until run() has begun, because frameIndex and frames may not be ready
        // before that.
        if (!started) return;

        if (splashing) {
            // draw splash frame background
            g.setColor(frameColors[frameIndex]);
            g.fillRect(0, 0, screenWidth, screenHeight);

            // draw centered frame image
            g.drawImage(
                    frames[frameIndex],
                    (screenWidth - frames[frameIndex].getWidth()) / 2,
                    (screenHeight - frames[frameIndex].getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT
            );

            // reset clipping to full screen
            g.setClip(0, 0, screenWidth, screenHeight);
        } else {
            // draw welcome screen
            if (background != null) {
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            g.setFont(font);

            // The x position is measured once, on lines[0], and kept for every line, so other
            // lines share that left edge. This also replaces any x given by setTextPosition.
            if (firstDraw) {
                textWidth = g.getFont().stringWidth(lines[0]);
                textX = (screenWidth - textWidth) / 2;
                firstDraw = false;
            }

            // draw animated text
            g.setColor(palette[colorIndex]);
            g.drawString(lines[lineIndex], textX, textY,
                    Graphics.TOP | Graphics.LEFT);

            // draw version info at bottom right
            g.setColor(0x00FF);
            String version = "Ver 1.0";
            int versionX = screenWidth - font.stringWidth(version);
            int versionY = screenHeight - font.getHeight();
            g.drawString(version, versionX, versionY,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    // main loop
    public final void run() {
        started = true;

        if (splashing) {
            // play splash animation
            for (int i = 0; i < frameCount; i++) {
                frameIndex = i;
                repaint();

                frameStart = System.currentTimeMillis();
                while (System.currentTimeMillis() - frameStart < frameDelay && splashing) {
                    try { Thread.sleep(1); } catch (InterruptedException e) {}
                }

                if (!splashing) break;
            }

            // hand over to the next canvas
            if (splashing) {
                SplashCanvas logo = new SplashCanvas();
                MLand_2.display.setCurrent(logo);
                logo.startLogo();
            }
        }

        // text animation loop
        while (!stopped) {
            if (colorIndex == palette.length - 1) {
                colorIndex = 0;
            } else {
                colorIndex++;
            }
            repaint();
            try { Thread.sleep(120); } catch (InterruptedException e) {}
        }

        // cleanup resources
        frames = null;
        frameColors = null;
    }
}
