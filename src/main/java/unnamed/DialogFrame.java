package unnamed;

import MLand.MLand_2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for all dialog frames.
 * - Handles a standard border decoration and size/position.
 * - Does not handle any text rendering itself (subclasses do).
 */
public class DialogFrame {
    public int x;      // top-left x
    public int y;      // top-left y
    public int width;  // window width
    public int height; // window height

    // visible flag, subclasses set to true when shown
    public boolean visible = false;

    /**
     * The eight border images are shared through GameCanvas.borderImages and loaded by the first
     * frame created. As drawn: 0 to 3 are the TL, TR, BL and BR corners, 4 is the left strip, 5
     * the top, 6 the right and 7 the bottom.
     */
    public DialogFrame() {
        // Load border images lazily (same for all frames)
        if (GameCanvas.borderImages == null) {
            GameCanvas.borderImages = new Image[8];
            for (int i = 0; i < 8; i++) {
                GameCanvas.borderImages[i] = MLand_2.loadPackedImage("dialog" + (i + 1) + ".png");
            }
        }
    }

    /**
     * Position the dialog.
     */
    public final void setPosition(int dx, int dy) {
        x = dx;
        y = dy;
    }

    /**
     * Draw the standard border + background for this frame.
     */
    public final void drawFrame(Graphics g) {
        // solid background
        g.setColor(0x000000);
        // The clip stops border tiles from overhanging the frame's right and bottom edges.
        g.setClip(x, y, width, height); // local clip for background

        g.fillRect(x, y, width, height);

        // top-left corner
        g.drawImage(GameCanvas.borderImages[0], x, y, Graphics.TOP | Graphics.LEFT);

        // inner size between the corners
        int innerW = width - GameCanvas.borderImages[0].getWidth() * 2;
        int innerH = height - GameCanvas.borderImages[0].getHeight() * 2;

        // One extra tile covers the remainder gap. For example, innerW 50 with 8 px tiles gives 7
        // tiles (56 px); the 6 px overrun is hidden by the corner or the clip.
        int colCount = innerW / GameCanvas.borderImages[5].getWidth() + 1;
        int rowCount = innerH / GameCanvas.borderImages[4].getHeight() + 1;

        // top border strip
        for (int i = 0; i < colCount; i++) {
            g.drawImage(GameCanvas.borderImages[5],
                    x + GameCanvas.borderImages[0].getWidth() + i * GameCanvas.borderImages[5].getWidth(),
                    y, Graphics.TOP | Graphics.LEFT);
        }

        // bottom border strip
        for (int i = 0; i < colCount; i++) {
            g.drawImage(GameCanvas.borderImages[7],
                    x + GameCanvas.borderImages[0].getWidth() + i * GameCanvas.borderImages[7].getWidth(),
                    y + height - GameCanvas.borderImages[7].getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }

        // left border strip
        for (int i = 0; i < rowCount; i++) {
            g.drawImage(GameCanvas.borderImages[4],
                    x,
                    y + GameCanvas.borderImages[0].getHeight() + i * GameCanvas.borderImages[4].getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }

        // right border strip
        for (int i = 0; i < rowCount; i++) {
            g.drawImage(GameCanvas.borderImages[6],
                    x + width - GameCanvas.borderImages[6].getWidth(),
                    y + GameCanvas.borderImages[1].getHeight() + i * GameCanvas.borderImages[6].getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }

        // corners
        g.drawImage(GameCanvas.borderImages[1], x + width - GameCanvas.borderImages[1].getWidth(), y,
                Graphics.TOP | Graphics.LEFT);

        // The corners are drawn after the strips so they cover any strip overrun at the ends.
        g.drawImage(GameCanvas.borderImages[2], x, y + height - GameCanvas.borderImages[2].getHeight(),
                Graphics.TOP | Graphics.LEFT);

        g.drawImage(GameCanvas.borderImages[3], x + width - GameCanvas.borderImages[3].getWidth(),
                y + height - GameCanvas.borderImages[3].getHeight(),
                Graphics.TOP | Graphics.LEFT);

        // reset clip back to full screen
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
