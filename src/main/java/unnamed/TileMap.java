package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws the map decorations and the units on it
public final class TileMap extends MapObject {

	// ---- graphics ----
	public Image[] tileImages;
	public static boolean showDecor;

	// each entry: image number (1-based), x offset, y offset
	public int[][] tileData;
	/**
	 * Parallel to tileData; allocated only by setTileData, which must run before draw.
	 */
	public int[] occupied;


	public TileMap(int x, int y, int mapwidth, int mapheight) {
		super();
		this.x = x;
		this.y = y;
		this.width = mapwidth;
		this.height = mapheight;
	}

	public final void draw(Graphics g) {

		// The clip uses the map size from the origin, not from x/y.
		g.setClip(0, 0, width, height);
		int i;

		for (i = 0; i < tileData.length; i++) {
			// Cleared every frame so coverage reflects current positions only.
			occupied[i] = 0;
		}

		for (i = 0; i < GameCanvas.unitOrder.length; i++) {
			//skip iteration if unit is not on field
			if (GameCanvas.units[GameCanvas.unitOrder[i]] == null) {
				continue;
			}
			
			//if not zero, get corresponding terrain type under occupant
			int zone = GameCanvas.units[GameCanvas.unitOrder[i]].zone;

			// zone is a 1-based index into tileData; 0 means no decoration.
			if (zone != 0) {
				occupied[zone - 1] = 1;
			}
		}

		// set drawing color to white
		g.setColor(0xFFFFFF);

		// draw decorations not covered by a unit
		for (i = 0; i < tileData.length; i++) {
			// Covered decorations are skipped here and drawn right after their unit so they
			// overlap it.
			if (showDecor && occupied[i] == 0) {
				g.drawImage(tileImages[tileData[i][0] - 1], x
							+ tileData[i][1], y + tileData[i][2],
							Graphics.TOP | Graphics.LEFT);
			}
		}

		// draw each unit, then the decoration it stands on
		for (i = 0; i < GameCanvas.unitOrder.length; i++) {
			//skip iteration if unit is not on field
			if (GameCanvas.units[GameCanvas.unitOrder[i]] == null) {
				continue;
			}
			
			//if not zero, get corresponding terrain type under occupant
			int zone = GameCanvas.units[GameCanvas.unitOrder[i]].zone;

			// render the player
			GameCanvas.units[GameCanvas.unitOrder[i]].draw(g);

			if (showDecor && zone != 0) {
						g.drawImage(tileImages[tileData[zone - 1][0] - 1], x
									+ tileData[zone - 1][1], y
									+ tileData[zone - 1][2],
									Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	//Set tile Data
	public final void setTileData(int[][] map) {
		tileData = map;
		occupied = new int[tileData.length];
	}
}
