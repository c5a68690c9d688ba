/*
 * Draws an isometric tile map from a grid of tile numbers and a sheet image. setMap must run
 * first, because it stores the grid and derives the half-tile steps. drawMap uses those steps to
 * place each cell on a diamond layout, skipping empty and off-screen cells and clipping the sheet
 * to one tile. drawSelection draws single cells from the sheet's top row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapLayer extends MapObject {
    public Image tileImage;
    public int rowCount;
    public int colCount;
    public int tileWidth;
    public int tileHeight;
    public byte[][] tileIndex;
    public byte emptyTile = 0;
    private int halfWidth;
    private int halfHeight;

    public MapLayer(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
    }

    public final void drawMap(Graphics g) {
        int columns = tileImage.getWidth() / tileWidth;

        for (int col = 0; col < colCount; ++col) {
            for (int row = 0; row < rowCount; ++row) {
                // Tile numbers are 1-based sheet cells counted row by row; with 4 cells per sheet
                // row, tile 6 is column 1, row 1.
                if (tileIndex[col][row] != emptyTile) {
                    // A step in row moves right and down, and a step in col moves left and down;
                    // for example, halfWidth 16, row 2 and col 1 give px = x + 16.
                    int px = halfWidth * (row - col) + x;
                    int py = halfHeight * (row + col) + y;
                    if (px + tileWidth > 0 && px < GameCanvas.screenWidth && py + tileHeight > 0 && py < GameCanvas.screenHeight) {
                        int sheetColumn = (tileIndex[col][row] - 1) % columns;
                        int sheetRow = (tileIndex[col][row] - 1) / columns;
                        // The clip frames one cell and the sheet is shifted so that cell lands at
                        // (px, py); the clip stays set after the loop.
                        g.setClip(px, py, tileWidth, tileHeight);
                        g.drawImage(tileImage, px - sheetColumn * tileWidth, py - sheetRow * tileHeight, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

    }

    /**
     * Draws one fixed top-row sheet cell: type 1 uses column 2, type 2 column 3, types 3 and 4
     * column 4. Other types draw nothing. The clip is left set.
     */
    public final void drawSelection(Graphics g, Point p, int type) {
        g.setClip(p.x, p.y, tileWidth, tileHeight);
        if (type == 1) {
            g.drawImage(tileImage, p.x - (tileWidth << 1), p.y, Graphics.TOP | Graphics.LEFT);
        } else if (type == 2) {
            g.drawImage(tileImage, p.x - (tileWidth << 1) - tileWidth, p.y, Graphics.TOP | Graphics.LEFT);
        } else if (type == 3 || type == 4) {
            g.drawImage(tileImage, p.x - (tileWidth << 2), p.y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void setMap(byte[][] map, int cols, int rows, int tw, int th) {
        tileIndex = map;
        colCount = cols;
        rowCount = rows;
        tileWidth = tw;
        tileHeight = th;
        halfWidth = tileWidth / 2;
        // Odd heights round up: 15 gives 8, and 16 also gives 8.
        halfHeight = tileHeight % 2;
        if (halfHeight == 0) {
            halfHeight = tileHeight / 2;
        } else {
            halfHeight = tileHeight / 2 + 1;
        }

    }
}
