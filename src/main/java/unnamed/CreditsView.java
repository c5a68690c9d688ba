/*
 * Draws a block of wrapped text over the game background at a vertical offset that ScriptRunner
 * lowers by one each frame, so the text scrolls up. setText must run first, since it fills the
 * lines and the line height that drawCredits uses to space them.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CreditsView {
    public static String[] textLines;
    public static int leftMargin = 5;
    public static int scrollY;
    public static int lineGap;
    public static int lineHeight;
    public static int topPadding;

    static {
        scrollY = GameCanvas.screenHeight;
        lineGap = 5;
        topPadding = 10;
    }

    public static void drawCredits(Graphics g) {
        try {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImage(GameCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(16744448);
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);

            for(int i = 0; i < textLines.length; ++i) {
                g.drawString(textLines[i], leftMargin, scrollY + i * (lineHeight + lineGap) - topPadding, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
            // nothing is drawn while no text is set
        }

    }

    public static void setText(String text) {
        textLines = TextDialog.wrapText(text, GameCanvas.screenWidth - leftMargin);
        lineHeight = GameCanvas.font.getHeight();
    }
}
