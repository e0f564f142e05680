package app.geom;

// Axis-aligned bounding box
public final class BoundingBox {

	/**
	 * Integer.MIN_VALUE in minX marks the box as empty.
	 */
	public int minX = Integer.MIN_VALUE, minY = Integer.MIN_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

	// BoundingBox constructor (1): Construct empty box 
	public BoundingBox() {}

	// BoundingBox constructor (2): Construct new box
	public BoundingBox(int x0, int y0, int x1, int y1) {
		// Corners are put in order so that min <= max on each axis.
		if (x0 < x1) {
			this.minX = x0;
			this.maxX = x1;
		} else {
			this.minX = x1;
			this.maxX = x0;
		}
		if (y0 < y1) {
			this.minY = y0;
			this.maxY = y1;
		} else {
			this.minY = y1;
			this.maxY = y0;
		}
	}

	// union: Return a new intersecting box 
	public final BoundingBox union(BoundingBox b) {
		int x1 = GlyphRenderer.max(minX, b.minX);
		int x2 = GlyphRenderer.min(maxX, b.maxX);
		int y1 = GlyphRenderer.max(minY, b.minY);
		int y2 = GlyphRenderer.min(maxY, b.maxY);
		return new BoundingBox(x1, y1, x2, y2);
	}

	// include: Expand this box
	public final void include(Point p) {
		// The first point sets both corners.
		if (isEmpty()) {
			minX = maxX = p.x;
			minY = maxY = p.y;
		} else {
			// After the first point min <= max, so a point can move at most one bound per axis.
			if (p.x < minX) {
				minX = p.x;
			} else if (p.x > maxX) {
				maxX = p.x;
			}
			if (p.y < minY) {
				minY = p.y;
			} else if (p.y > maxY) {
				maxY = p.y;
			}
		}
	}

	// isEmpty: Check if this is an empty box
	public final boolean isEmpty() {
		if (minX == Integer.MIN_VALUE) {
			return true;
		} else {
			return false;
		}
	}
}
