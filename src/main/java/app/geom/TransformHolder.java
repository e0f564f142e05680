/*
 * Holds a Matrix that reset replaces with a newly constructed one.
 */
package app.geom;

public final class TransformHolder {
  public Matrix transform;

  public TransformHolder() {
    reset();
  }

  public final void reset() {
    this.transform = new Matrix();
  }
}
