package unnamed;

// Abstract parent class of all objects that are contained within a tiled map.
public abstract class MapObject {

	// ---- position and size ----
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean visible = true;

	// relative moving method
	public final void move(int dx, int dy) {
		// Relative move with no bounds check.
		x += dx;
		y += dy;
	}
}
