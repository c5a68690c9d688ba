package unnamed;

import MLand.MLand_2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a body two wrapped lines per page, starting at pageIndex. Once pageIndex passes the last
 * line, draw calls GameCanvas.stopRunning instead of drawing.
 */
public final class TextDialog
        extends DialogFrame {
    public int pageIndex = 0;
    public boolean fullyShown = false;
    public static Image continueIcon;
    private int lineHeight;
    private int iconIndex;
    private String title;
    private String body;
    public String[] wrappedLines;  // Wrapped lines of body, split by pixel width

    public TextDialog(int w, int h) {
        super.width = w;
        super.height = h;
        this.lineHeight = GameCanvas.font.getHeight();

        // Every construction reloads the shared static continueIcon.
        continueIcon = MLand_2.loadPackedImage("dialog_continue.png");
    }

    public final void setContent(int ico, String tit, String bod) {
        title = null;
        body = null;

        iconIndex = ico;
        title = tit;
        body = bod;
        // The wrap width keeps a margin of x+8 on both sides, so setPosition must come before
        // setContent. For example, a 176 px screen with x 4 gives 152 px.
        wrappedLines = wrapText(bod,
                GameCanvas.screenWidth - (super.x + 8) * 2);
    }

    public final void show() {
        super.visible = true;
        fullyShown = false;
    }

    public final void hide() {
        title = null;
        body = null;
        wrappedLines = null;
        super.visible = false;
    }

    public final void draw(Graphics g) {
        if (super.visible) {

            // wrappedLines must be non-null while visible, so setContent must follow any hide
            // before the next draw.
            if (pageIndex < wrappedLines.length) {
                drawFrame(g);
                g.setColor(0xFFFFFF);

                // a negative icon index means no icon
                if (iconIndex >= 0) {
                    // icon frame region x,y,w,h
                    int iconX = x + 8;
                    int iconY = y + 6;
                    // The icon strip holds 16x16 frames, and frame n starts at strip x 16n.
                    int iconW = 16;  // width of one icon frame
                    int iconH = 16;  // height of one icon frame

                    // draw icon background (blank square)
                    g.fillRect(iconX, iconY, iconW, iconH);

                    // set clip so only the icon frame shows
                    g.setClip(iconX, iconY, iconW, iconH);

                    // draw the whole strip image shifted so only this frame shows
                    g.drawImage(
                            GameCanvas.playerIcon,
                            iconX - iconW * iconIndex,  // shift left to show the correct frame
                            iconY,
                            Graphics.TOP | Graphics.LEFT
                    );

                    // reset clip back to dialog frame
                    g.setClip(x, y, width, height);
                }


                if (title != null) {
                    g.setFont(GameCanvas.font);
                    // The title sits right of the icon slot (8 margin + 16 icon + 3 gap) and is
                    // centred vertically in the 16 px row.
                    g.drawString(title, x + 8 + 16 + 3, y + 6 +
                            (16 - lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
                }

                if (this.body != null) {
                    // fullyShown becomes true as soon as the last wrapped line is drawn on the
                    // current page.
                    for (int i = 0; i < 2; i++) {
                        if (pageIndex + i < this.wrappedLines.length) {
                            g.drawString(
                                    wrappedLines[pageIndex + i],
                                    x + 8,
                                    y + 6 + 16 + 2 * (i + 1) + lineHeight * i,
                                    Graphics.TOP | Graphics.LEFT
                            );

                            if (pageIndex + i + 1 >= wrappedLines.length) {
                                fullyShown = true;
                                break;
                            }
                        }
                    }
                }


                g.drawImage(continueIcon, x + (width -
                                continueIcon.getWidth())
                                / 2, y + height - continueIcon.getHeight(),
                        Graphics.TOP |
                                Graphics.LEFT);
            } else {
                GameCanvas.stopRunning();
            }

        }
        // The clip is reset even when hidden, so callers always get a full-screen clip back.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }


    /**
     * wrapText
     * - Splits text into lines that fit within a given pixel width.
     * - Assumes fixed-width characters based on GameCanvas.font.
     *
     * @param text       The string to wrap
     * @param pixelWidth Maximum pixel width per line
     * @return String array of wrapped lines
     */
    public static String[] wrapText(String text, int pixelWidth) {
        // Chars per line come from the width of the first character, so mixed-width text can
        // overrun. text must be non-empty, and pixelWidth must be at least one character wide, or
        // charAt or the modulo throws. For example, 152 px with 12 px chars gives 12 per line, and
        // 30 chars become lines of 12, 12 and 6.
        int lineCount;
        String[] wrappedLines = null;

        // Calculate how many characters fit per line based on char width
        int lineLength =
                (pixelWidth / GameCanvas.font.charWidth(text.charAt(0)));

        int length = text.length();
        int remainder = length % lineLength;

        // Compute total lines needed
        if (remainder == 0) {
            lineCount = length / lineLength;
        } else {
            lineCount = length / lineLength + 1;
        }
        wrappedLines = new String[lineCount];

        // Slice the text into chunks
        for (int i = 0; i < lineCount; i++) {
            // end is exclusive. Only the last chunk can be shorter, and its length is the
            // remainder.
            int end = i * lineLength + lineLength;
            if (end <= length) {
                // Full chunk
                wrappedLines[i] = text.substring(end
                        - lineLength, end);
            } else {
                // Last partial chunk
                wrappedLines[i] = text.substring(end
                        - lineLength, end - lineLength
                        + remainder);

            }
        }
        return wrappedLines;
    }
}
