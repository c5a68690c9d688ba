package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Canvas widget displaying scrollable multi-line help text screens
public final class HelpListCanvas extends FullCanvas {

	// ---- list content ----
	private String[] items;

	// ---- display ----
	private Display display;
	private Displayable returnScreen;

	// ---- canvas dimensions ----
	private int width;
	private int height;

	// ---- scroll state ----
	private int scrollOffset;

	// ---- text rendering ----
	private int textX;
	private int lineHeight;

	/**
	 * Number of item lines drawn per page.
	 */
	public int maxRows = 10;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	private boolean atListEnd = false;
	private String backLabel = "返 回";

	public HelpListCanvas(String[] items, Display display, Displayable returnScreen)
	{
		super();
		this.items = items;
		this.display = display;
		this.returnScreen = returnScreen;

		width = getWidth();
		height = getHeight();

		scrollOffset = 0;
		textX = 5;
	}

	public final void paint(Graphics g) {
		// outer background color
		g.setColor(0x000000); //RGB
		g.fillRect(0, 0, width, height);

		// draw menu content
		g.setColor(0xFFFFFF); //RGB
		g.setFont(font);
		lineHeight = font.getHeight();
		
		for (int i = 0; i < maxRows; i++) {
			// atListEnd is set once the last item is drawn. With 12 items, scrolling stops at
			// offset 2, where the page shows items 2 to 11.
			if (scrollOffset + i >= items.length) {
				atListEnd = true;
				break;
			}
			atListEnd = scrollOffset + i + 1 >= items.length;
			g.drawString(items[scrollOffset + i], textX, 5
					+ (lineHeight + 3) * i, Graphics.TOP | Graphics.LEFT);
		}
		
		
		//右下角的退出字符
		g.drawString(backLabel, width - font.stringWidth(backLabel) - 3, height
				- lineHeight - 3, Graphics.TOP | Graphics.LEFT);
		
		
		// draw up scroll indicator
		if (scrollOffset > 0) {
			g.setColor(0xFFFF00);
			for (int i = 0; i < 3; i++) {
				// Line widths are 1, 3 and 5 px, growing downward, so this triangle points up. The
				// down indicator grows upward.
				g.drawLine(width / 2 - i, height - 10 + i, width / 2 - i + 2
						* i, height - 10 + i);
			}
		}
		// draw down scroll indicator
		if (!atListEnd) {
			g.setColor(0xFFFF00); //RGB
			for (int i = 0; i < 3; i++) {
				g.drawLine(width / 2 - i, height - 3 - i, width / 2 - i + 2 * i,
						height - 3 - i);
			}
		}
	}

	public final void keyPressed(int keyCode) {
		int key = getGameAction(keyCode);
		
		//上下键控制
		if (key == UP || keyCode == KEY_NUM2) {
			if (scrollOffset > 0) {
				scrollOffset--;
				repaint();
			}
		} else if (key == DOWN || keyCode == KEY_NUM8) {
			// Uses atListEnd from the latest paint, so scrolling depends on the screen already
			// drawn.
			if (!atListEnd) {
				scrollOffset++;
				repaint();
			}
		} else if (((key == FIRE || keyCode == KEY_NUM5)) || (keyCode == -7)) { // -7: right soft key
			display.setCurrent(returnScreen);
		}
	}
}
