/*
 * Stores a w-by-h image as a flat array of w*h ints, one per pixel.
 */
package app.geom;

public final class Bitmap {
  public int[] pixels;
  public int width;
  public int height;
  
  public Bitmap (int w, int h) {
    this.width = w;
    this.height = h;
    this.pixels = new int[w*h];
  }
}
