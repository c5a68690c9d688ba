/*
 * Full-screen loading display: a black background, centred text, and a 3-pixel bar whose filled
 * width is barProgress. An image is drawn resting on the bar at the end of the fill. MLand_2 sets
 * barProgress to 10 before showing it.
 */
package unnamed;

import MLand.MLand_2;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingCanvas extends FullCanvas {
    private int textX;
    private int textY;
    private int screenWidth;
    private int screenHeight;
    private int barX;
    private int barY;
    private String loadingText = "\u8f7d \u5165 \u4e2d \u2026\u2026";
    private Font loadingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Image barImage;
    public int barLength = 60;
    public int barProgress = 10;

    public LoadingCanvas() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        barImage = MLand_2.loadImage("load.png");
        // Centring example: a 176-wide screen and the 60-wide bar give barX = 58; the bar sits 10
        // pixels above the text.
        textX = (screenWidth - loadingFont.stringWidth(loadingText)) / 2;
        textY = (screenHeight - loadingFont.getHeight()) / 2;
        barX = (screenWidth - barLength) / 2;
        barY = textY - 10;
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 0, 0);
        g.drawImage(barImage, barX + barProgress, barY - barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawRect(barX, barY, barLength, 3);
        g.fillRect(barX, barY, barProgress, 3);
        g.setColor(16777215);
        g.setFont(loadingFont);
        g.drawString(loadingText, textX, textY, Graphics.TOP | Graphics.LEFT);
    }
}
