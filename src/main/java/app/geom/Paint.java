package app.geom;

public final class Paint {
  public int level;
  public int mode = 0;
  public int color;
  private Matrix transform;
  //shared markers: UNSET means not set on a node, INHERIT makes a
  //stroke or outline paint use the fill paint
  public static final Paint DEFAULT_VALUE = new Paint(0);
  public static final Paint INHERIT = new Paint(0);
  public Paint(int c) {
    color = c;
    transform = new Matrix();
  }

  /**
   * All three markers have color 0, so they are told apart only by reference.
   */
  public static final Paint UNSET = new Paint(0);
}
