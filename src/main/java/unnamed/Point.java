package unnamed;

/**
 * A pair of coordinates: a tile as (column, row), or a screen position.
 */
public final class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
