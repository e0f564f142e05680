/*
 * Growable pair of x and y int arrays with a count. add grows both arrays by 16, and closePath
 * repeats the first point at the end unless the last already equals it.
 */
package app.geom;

final class PointList {
  int count;
  int[] xs;
  int[] ys;

  PointList(int initialCapacity) {
    this.xs = new int[initialCapacity];
    this.ys = new int[initialCapacity];
    this.count = 0;
  }

  /**
   * Copies the first count entries into new arrays of the given capacity, which must be at least
   * count.
   */
  PointList(int[] xs, int[] ys, int count, int capacity) {
    this.count = count;
    this.xs = new int[capacity];
    this.ys = new int[capacity];
    System.arraycopy(xs, 0, this.xs, 0, this.count);
    System.arraycopy(ys, 0, this.ys, 0, this.count);
  }

  public final void add(int x, int y) {
    if (this.count + 1 > this.xs.length) {
      // max(1, 16) is always 16, so each growth adds 16 slots.
      int growth = GlyphRenderer.max(1, 16);
      int[] xs2 = new int[this.count + growth];
      System.arraycopy(this.xs, 0, xs2, 0, this.count);
      this.xs = xs2;
      int[] ys2 = new int[this.count + growth];
      System.arraycopy(this.ys, 0, ys2, 0, this.count);
      this.ys = ys2;
    }
    this.xs[this.count] = x;
    this.ys[this.count] = y;
    this.count = this.count + 1;
  }

  public final void closePath() {
    if (isClosed()) {
      return;
    }
    // A list with one point or none is left unchanged.
    if (this.count > 1) {
      add(this.xs[0], this.ys[0]);
    }
  }

  public final boolean isClosed() {
    return this.count > 1 && this.xs[this.count - 1] == this.xs[0] && this.ys[this.count - 1] == this.ys[0];
  }
}
