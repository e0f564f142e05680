package app.geom;

/**
 * Mutable integer pair; callers such as setHalfWidth write the fields in place.
 */
public final class Point {

    public int x;

    public int y;

    public Point() {
        y = 0;
        x = 0;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }


    public final int distanceTo(Point other) {
        return GlyphRenderer.hypot(other.x - this.x, other.y - this.y);
    }
}
