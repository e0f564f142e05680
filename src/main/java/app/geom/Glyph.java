package app.geom;

/**
 * By default a glyph has code 0 and advances 1024.
 */
public final class Glyph {
  public PathBuilder outline;
  public int code = 0;
  public int advance = 1024;
}
