package unnamed;

import MLand.MLand_2;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Startup screen: slides the logo in, then fades in the copyright lines
public final class SplashCanvas extends FullCanvas implements Runnable {

	// ---- logo content ----
	public String[] infoLines = {
		"示例游戏工作室",
		"荣誉出品",
		"版 权 所 有",
		"www.studio.example"
	};

	// ---- animation state ----
	private Thread thread = null;

	// ---- drawing ----
	public Image logo = null;

	// ---- canvas dimensions ----
	public int screenWidth = 0;
	public int screenHeight = 0;

	// ---- animation step ----
	public int animStep = 0;

	/**
	 * Size is read once here; later size changes are not picked up.
	 */
	public SplashCanvas() {
		super();
		screenWidth = getWidth();
		screenHeight = getHeight();
	}
	
	/**
	 * Any key ends the splash; run() sees the cleared worker flag after its next frame and
	 * switches the display.
	 */
	public final void keyPressed(int keyCode) {
		MLand_2.splash.splashing = false;
	}

	// draws the entire canvas
	public final void paint(Graphics g) {
		g.setColor(0x0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		//首先绘制LOGO
		if (animStep <= 0) {
			// even rows slide in from the left, odd rows from the right
			for (int y = logo.getHeight() - 1; y >= 0; y--) {
				// animStep runs from -8 up to 0. Each step moves a row by (screenWidth/2)/8, so at
				// -8 rows start half a screen off centre: on a 176 px screen that is 88 px, then
				// 11 px per frame. Both halves meet centred at step 0.
				if (y % 2 == 0) {
					drawClippedImage(logo, 0, y, logo.getWidth(), 1,
							((getWidth() - logo.getWidth()) / 2 + ((screenWidth / 2) / 8) * animStep),
							50 + y, g);
				} else {
					drawClippedImage(logo, 0, y, logo.getWidth(), 1, screenWidth / 2 - logo.getWidth() / 2 - animStep * screenWidth / 2 / 8, 50 + y, g);
				}
			}
			// Step 0 becomes 1 here, so the next paint takes the fade branch.
			animStep++;
			
		} else if (animStep < 20) {
			// fade in
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			
			//绘制LOGO到主屏幕
			g.drawImage(logo, screenWidth / 2, 50, Graphics.TOP | Graphics.HCENTER);
			
			//白色的大小，从黑色到白色的过度色
			int fcolor = Math.min(255, Math.abs(animStep) * 510 / 20);
			// animStep*510/20 gives 25 at step 1 and reaches the 255 cap at step 10, so the lines
			// stay full white for steps 10 to 19.
			g.setColor(fcolor, fcolor, fcolor);
			//设定显示字体
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			g.setFont(font);
			//绘制信息
			for (int i = infoLines.length - 1; i >= 0; i--) {
				g.drawString(infoLines[i], screenWidth / 2, 100 + i * 14,
						Graphics.TOP | Graphics.HCENTER);
			}
			animStep++;
		} else {
			// Reached from step 20 on; ends the splash the same way a key press does.
			MLand_2.splash.splashing = false;
			MLand_2.display.setCurrent(MLand_2.splash);
		}
	}

	// run method for the animation thread
	public final void run() {
		Thread currentThread = Thread.currentThread();
		try {
			// Assigning a new thread to the field makes this loop exit at its next check.
			while (currentThread == thread) {
				long start = System.currentTimeMillis(); // start timing
				repaint(); // request redraw
				serviceRepaints(); // force system graphics to update
				if (!MLand_2.splash.splashing) {
					MLand_2.display.setCurrent(MLand_2.splash);
					return;
				}
				long elapsed = System.currentTimeMillis() - start;
				// keep each frame at least 100ms long, wait the rest
				if (elapsed < 100L) {
					synchronized (this) {
						wait(100L - elapsed);
					}
				}
				// yield if slow:
				else {
					Thread.yield();
				}
			}
			// Only reached when the thread field was replaced, not when worker ends the splash.
			MLand_2.splash.showNotify();
		} catch (InterruptedException ignore) {
		}
	}

	// reset parameters for logo animation
	public final void startLogo() {
		// -8 gives eight slide frames before the rows meet.
		animStep = -8;

		try {
			// A failed load is swallowed and logo keeps its previous value.
			logo = MLand_2.loadImage("LOGO_S60.png");
		} catch (Exception e) {
		}

		// create animation thread
		thread = new Thread(this);
		// start animation thread
		thread.start();
	}

	// helper method for drawing clipped images
	private static void drawClippedImage(Image image, int xfrom, int yfrom,
			int width, int height, int xto, int yto, Graphics g) {
		if (image != null && g != null) {
			// The clip is the destination row, and the image is shifted by the source offset, so
			// only source row yfrom shows at yto.
			g.setClip(xto, yto, width, height);
			g.drawImage(image, xto - xfrom, yto - yfrom, Graphics.LEFT
					| Graphics.TOP);
			g.setClip(0, 0, width, height);
		}
	}
}
