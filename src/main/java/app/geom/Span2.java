package app.geom;

/**
 * By default a span starts at 0 and is 1024 long.
 */
public final class Span2 {
  public PathBuilder owner;
  public int start = 0;
  public int length = 1024;
}
