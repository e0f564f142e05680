package app.geom;

public final class Paint {
  public int level;
  public int mode = 0;
  public int color;
  private Matrix transform;
  //shared markers: UNSET means not set on a node, INHERIT makes a
  //fill or stroke paint use the color paint; NONE paints nothing
  public static final Paint NONE = new Paint(0);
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
