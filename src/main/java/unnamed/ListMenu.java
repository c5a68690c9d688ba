package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * ListMenu
 * - A simple vertical menu dialog with selectable items.
 * - Style 2 auto-sizes the window and draws the list; style 1 draws only the frame.
 * - Extends DialogFrame for window rendering and placement.
 */
public final class ListMenu extends DialogFrame {
    // Runtime drawing/layout fields
    private int lineHeight; // height of each text line (for layout)
    private int style;  // chosen style
    private int maxWidth; // width of longest line (for auto sizing)

    public int lineCount;

    // Menu source data
    public String[] lines;  // menu labels

    // Current selected index
    public int selected;

    /**
     * lineHeight depends on GameCanvas.font, so the font must be created before any menu.
     * lineCount is set by setLines.
     */
    public ListMenu(int menuStyle) {
        style = menuStyle;

        if (lines != null) {
            lineCount = lines.length;
        }

        lineHeight = GameCanvas.font.getHeight();
    }

    /**
     * labels must have at least one entry, because labels[0] seeds the widest-line search.
     */
    public final void setLines(String[] labels) {
        // compute text width for auto window size
        maxWidth = GameCanvas.font.stringWidth(labels[0]);
        lines = labels;
        lineCount = labels.length;

        for (int i = 1; i < labels.length; i++) {
            int w = GameCanvas.font.stringWidth(labels[i]);
            if (maxWidth < w) {
                maxWidth = w;
            }
        }

        // Resize window depending on visual style
        if (style == 2) {
            // Auto-fit size to fit lines + some padding
            height = lineCount * (lineHeight + 2) + 6 + 6 + 1;
            // For example, 3 lines with 12 px font give a height of 3*(12+2)+13 = 55 and a width
            // of the widest line plus 16.
            width = maxWidth + 8 + 8;
        }
    }

    /**
     * Open the menu (always select the first option).
     */
    public final void show() {
        selected = 0;
        visible = true;
    }

    /**
     * Close the menu.
     */
    public final void hide() {
        visible = false;
    }

    /**
     * Move selection up/down.
     * direction == 1 -> DOWN
     * direction == 0 -> UP
     */
    public final void move(int direction) {
        // Both directions wrap around the ends. Any other direction value is ignored.
        if (direction == 1) {
            if (selected < lineCount - 1) {
                selected += 1;
            } else {
                selected = 0;
            }
        } else if (direction == 0) {
            if (selected > 0) {
                selected -= 1;
            } else {
                selected = lineCount - 1;
            }
        }
    }

    public final void draw(Graphics g) {
        if (visible) {
            drawFrame(g);
            g.setFont(GameCanvas.font);
            // The line height is read again on every draw, so a font change takes effect without
            // calling setLines.
            lineHeight = GameCanvas.font.getHeight();

            if (style == 1) {
                // Style 1 draws only the frame
                return;
            }

            if (style == 2) {
                // Vertical list centered in the frame
                // Compute vertical center offset with 2-pixel spacing
                int textY = ((height - (lineCount * lineHeight + (lineCount - 1) * 2)) >> 1)
                        + y;
                // This centres the text block. With height 55 and 3 lines of 12 px, the block is
                // 36+4 = 40 px and the top offset is (55-40)/2 = 7. The -1 here and the +2 at
                // drawString leave text 1 px right of centre.
                int textX = ((width - maxWidth) >> 1) + x - 1;

                for (int i = 0; i < lineCount; i++) {
                    // Highlight selected menu item with Red
                    if (i == selected) {
                        g.setColor(0xFF0000);
                    } else {
                        g.setColor(0xFFFFFF);
                    }
                    g.drawString(lines[i], textX + 2, textY +
                            i * (lineHeight + 2), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
