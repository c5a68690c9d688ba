/*
 * Draws one frame of a sprite sheet from GameCanvas.playerSprites by clipping to a frame-sized
 * window at (x, y) and drawing the whole sheet shifted so that frame lands inside it. setImage
 * must run before draw, as it sets the column and row counts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// A sprite that draws one frame of a sprite sheet
public final class AnimatedSprite extends MapObject {

	// -- frames --
	public int frame;
	private int[] frameSequence;
	private int layout;
	public int imageIndex;
	public int rows;
	public int columns;

	public AnimatedSprite(int width, int height) {
		super();
		setFrameSize(width, height);
	}

	// sets the dimensions of a single frame
	private void setFrameSize(int width, int height)
			throws IllegalArgumentException {
		this.width = width;
		this.height = height;
	}

	public final void setImage(int imageIndex) {
		this.imageIndex = imageIndex;
		// A 120x80 sheet with 40x40 frames gives 3 columns and 2 rows.
		columns = GameCanvas.playerSprites[this.imageIndex].getWidth() / width;
		rows = GameCanvas.playerSprites[this.imageIndex].getHeight() / height;
	}

	private int frameHeight() {
		return GameCanvas.playerSprites[imageIndex].getHeight() / rows;
	}
	
	private int frameWidth() {
		return GameCanvas.playerSprites[imageIndex].getWidth() / columns;
	}

	// Renders the current frame at (x, y)
	public final void draw(Graphics g) throws NullPointerException {
		if (visible && GameCanvas.playerSprites != null) {

			int clipx = g.getClipX();
			int clipy = g.getClipY();
			int clipw = g.getClipWidth();
			int cliph = g.getClipHeight();

			int i = (frameSequence == null ? frame : frameSequence[frame]);

			g.setClip(x, y, frameWidth(),frameHeight());
			if (layout == 0) {
				// Frames run row by row: with 3 columns and 40x40 frames, frame 4 is column 1, row
				// 1, so the sheet is drawn 40 px left and 40 px up.
				g.drawImage(GameCanvas.playerSprites[imageIndex],
								x - ((i % columns) * frameWidth()),
								y - ((i / columns) * frameHeight()),
								Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(GameCanvas.playerSprites[imageIndex],
								x - ((i / rows) * frameWidth()),
								y - ((i % rows) * frameHeight()),
								Graphics.TOP | Graphics.LEFT);
			}
			// Restores the caller's clip so later drawing isn't confined to this frame.
			g.setClip(clipx, clipy, clipw, cliph);
		}
	}
}
