/*
 * Builds a path as parallel arrays of x, y and an op byte, with size counting the used entries.
 * add appends, and curveTo appends three op-4 entries. close appends a single op-5 entry, and
 * computeBounds scans only ops 1 to 4. Capacity grows in steps of 16, and compact trims it after
 * building.
 */
package app.geom;

public final class PathBuilder {
  int[] xs;
  int[] ys;
  byte[] ops;
  int size;

  public PathBuilder(int initialCapacity) {
    this.xs = new int[initialCapacity];
    this.ys = new int[initialCapacity];
    this.ops = new byte[initialCapacity];
    this.size = 0;
  }

  public final void compact() {
    // Trims only when more than 16 slots are unused and the path is not empty, keeping exactly
    // size entries.
    if (this.ops.length - this.size > 16) {
      if (this.size == 0) {
        return;
      }
      int newSize = this.size;
      int[] xs2 = new int[newSize];
      int[] ys2 = new int[newSize];
      byte[] ops2 = new byte[newSize];
      System.arraycopy(this.xs, 0, xs2, 0, this.size);
      System.arraycopy(this.ys, 0, ys2, 0, this.size);
      System.arraycopy(this.ops, 0, ops2, 0, this.size);
      this.xs = xs2;
      this.ys = ys2;
      this.ops = ops2;
    }
  }

  public final void clear() {
    this.size = 0;
  }

  public final void close() {
    // A second close in a row is ignored, so the path never ends with two op-5 entries.
    if (this.size > 0 && this.ops[this.size - 1] == 5) {
      return;
    }
    add(0, 0, (byte) 5);
  }

  public final void curveTo(
      int cx1, int cy1, int cx2,
      int cy2, int x, int y) {
    add(cx1, cy1, (byte) 4);
    add(cx2, cy2, (byte) 4);
    add(x, y, (byte) 4);
  }

  /**
   * Entries with ops other than 1..4 are skipped. With none counted, min stays Integer.MAX_VALUE
   * and max stays Integer.MIN_VALUE.
   */
  public final BoundingBox computeBounds() {
    int minX = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxY = Integer.MIN_VALUE;
    int i = 0;
    while (i < this.size) {
      switch (this.ops[i]) {
        case 1:
        case 2:
        case 3:
        case 4:
          if (this.xs[i] < minX) {
            minX = this.xs[i];
          }
          if (this.xs[i] > maxX) {
            maxX = this.xs[i];
          }
          if (this.ys[i] < minY) {
            minY = this.ys[i];
          }
          if (this.ys[i] > maxY) {
            maxY = this.ys[i];
          }
          break;
        default:
          break;
      }
      i++;
    }
    return new BoundingBox(minX, minY, maxX, maxY);
  }

  public final void add(int x, int y, byte b) {
    // The array grows when only one free slot is left, so after each add at least one spare slot
    // remains.
    if (this.size >= this.ops.length - 1) {
      int newLength = this.ops.length + 16;
      int[] xs2 = new int[newLength];
      int[] ys2 = new int[newLength];
      byte[] ops2 = new byte[newLength];
      System.arraycopy(this.xs, 0, xs2, 0, this.size);
      System.arraycopy(this.ys, 0, ys2, 0, this.size);
      System.arraycopy(this.ops, 0, ops2, 0, this.size);
      this.xs = xs2;
      this.ys = ys2;
      this.ops = ops2;
    }
    this.xs[this.size] = x;
    this.ys[this.size] = y;
    this.ops[this.size] = b;
    this.size++;
  }
}
