/*
 * Keeps a 2D affine transform in fixed point and combines or applies it. concat and preConcat fold
 * another matrix in after or before this one, reading every field into locals before writing, so
 * passing the matrix itself works. setTranslation resets it to a pure shift. transformPoint maps a
 * point with translation and drops 8 fraction bits, while transformVector ignores translation and
 * feeds transformedLength. All products go through GlyphRenderer.mulFixed.
 */
package app.geom;

//affine transform in fixed point, 65536 being one:
//x' = scaleX * x + skewX * y + translateX
//y' = skewY * x + scaleY * y + translateY
public final class Matrix {
  public int scaleX;
  public int scaleY;
  private int skewY;
  private int skewX;
  public int translateX;
  public int translateY;

  /**
   * Skew and translation stay 0, so a new Matrix is the identity.
   */
  public Matrix() {
    scaleX = 65536;
    scaleY = 65536;
  }

  public Matrix(Matrix matrix) {
    scaleX = matrix.scaleX;
    skewY = matrix.skewY;
    skewX = matrix.skewX;
    scaleY = matrix.scaleY;
    translateX = matrix.translateX;
    translateY = matrix.translateY;
  }

  //matrix multiplication
  //this = m1 x this
  public final void concat(Matrix m1) {
    // Composes so that a point is mapped by this matrix first and by m1 second; for instance
    // scaleX becomes m1.scaleX*scaleX + m1.skewX*skewY, the x coefficient of m1 applied after
    // this.
    int resultScaleX = GlyphRenderer.mulFixed(scaleX, m1.scaleX);
    int resultScaleY = GlyphRenderer.mulFixed(scaleY, m1.scaleY);
    int resultTranslateX =
        GlyphRenderer.mulFixed(translateX, m1.scaleX) + m1.translateX;
    int resultTranslateY =
        GlyphRenderer.mulFixed(translateY, m1.scaleY) + m1.translateY;
    int resultSkewX = 0;
    int resultSkewY = 0;
    // With no skew in either matrix every skew product is zero, so skipping this block gives the
    // same result with fewer multiplications.
    if (skewY != 0 || skewX != 0 || m1.skewY != 0 || m1.skewX != 0) {
      resultScaleX += GlyphRenderer.mulFixed(skewY, m1.skewX);
      resultScaleY += GlyphRenderer.mulFixed(skewX, m1.skewY);
      resultSkewY +=
          GlyphRenderer.mulFixed(scaleX, m1.skewY)
              + GlyphRenderer.mulFixed(skewY, m1.scaleY);
      resultSkewX +=
          GlyphRenderer.mulFixed(skewX, m1.scaleX)
              + GlyphRenderer.mulFixed(scaleY, m1.skewX);
      resultTranslateX += GlyphRenderer.mulFixed(translateY, m1.skewX);
      resultTranslateY += GlyphRenderer.mulFixed(translateX, m1.skewY);
    }
    // Fields are written only after every result is computed, so m1 may be this same object.
    scaleX = resultScaleX;
    skewY = resultSkewY;
    skewX = resultSkewX;
    scaleY = resultScaleY;
    translateX = resultTranslateX;
    translateY = resultTranslateY;
  }

  public final void copyFrom(Matrix m) {
    scaleX = m.scaleX;
    skewY = m.skewY;
    skewX = m.skewX;
    scaleY = m.scaleY;
    translateX = m.translateX;
    translateY = m.translateY;
  }

  //this = this x m1
  public final void preConcat(Matrix m1) {
    // Here m1 maps a point first and this matrix second, so the new translateX is
    // scaleX*m1.translateX + skewX*m1.translateY + translateX.
    int resultScaleX = GlyphRenderer.mulFixed(m1.scaleX, scaleX);
    int resultScaleY = GlyphRenderer.mulFixed(m1.scaleY, scaleY);
    int resultTranslateX =
        GlyphRenderer.mulFixed(m1.translateX, scaleX) + translateX;
    int resultTranslateY =
        GlyphRenderer.mulFixed(m1.translateY, scaleY) + translateY;
    int resultSkewX = 0;
    int resultSkewY = 0;
    if (m1.skewY != 0 || m1.skewX != 0|| skewY != 0 || skewX != 0 ) {
      resultScaleX += GlyphRenderer.mulFixed(m1.skewY, skewX);
      resultScaleY += GlyphRenderer.mulFixed(m1.skewX, skewY);
      resultSkewY +=
          GlyphRenderer.mulFixed(m1.scaleX, skewY)
              + GlyphRenderer.mulFixed(m1.skewY, scaleY);
      resultSkewX += 
          GlyphRenderer.mulFixed(m1.skewX, scaleX)
              + GlyphRenderer.mulFixed(m1.scaleY, skewX);
      resultTranslateX += GlyphRenderer.mulFixed(m1.translateY, skewX);
      resultTranslateY += GlyphRenderer.mulFixed(m1.translateX, skewY);
    }
    scaleX = resultScaleX;
    skewY = resultSkewY;
    skewX = resultSkewX;
    scaleY = resultScaleY;
    translateX = resultTranslateX;
    translateY = resultTranslateY;
  }

  /**
   * Discards any earlier scale and skew, leaving the identity plus a shift by x and y.
   */
  public final void setTranslation(int x, int y) {
    scaleX = scaleY = 65536;
    skewX = skewY = 0;
    translateX = x;
    translateY = y;
  }

  /**
   * Applies scale and skew only; translation is left out, so only direction and length change.
   */
  private final void transformVector(Point point) {
    int x = GlyphRenderer.mulFixed(scaleX, point.x);
    if (skewX != 0) {
      x += GlyphRenderer.mulFixed(skewX, point.y);
    }
    int y = GlyphRenderer.mulFixed(scaleY, point.y);
    if (skewY != 0) {
      y += GlyphRenderer.mulFixed(skewY, point.x);
    }
    point.x = x;
    point.y = y;
  }

  /**
   * p1 and p2 may be the same Point, since both coordinates are computed before either is stored.
   */
  public final void transformPoint(Point p1, Point p2) {
    int x = GlyphRenderer.mulFixed(scaleX, p1.x) + translateX;
    if (skewX != 0) {
      x += GlyphRenderer.mulFixed(skewX, p1.y);
    }
    int y = GlyphRenderer.mulFixed(scaleY, p1.y) + translateY;
    if (skewY != 0) {
      y += GlyphRenderer.mulFixed(skewY, p1.x);
    }
    // Moves the value 128 away from zero before the division drops 8 of its 16 fraction bits
    // toward zero. Example: 65536 (one) becomes 65664, then 256; -65536 gives -256.
    if (x < 0) {
      x -= 128;
    } else {
      x += 128;
    }
    if (y < 0) {
      y -= 128;
    } else {
      y += 128;
    }
    p2.x = x / 256;
    p2.y = y / 256;
  }

  /**
   * Maps the axis vectors (length,0) and (0,length) and returns the larger of their distances from
   * the mapped origin, a size measure that ignores translation.
   */
  final int transformedLength(int length) {
    Point p1 = new Point();
    Point p2 = new Point();
    Point p3 = new Point();
    //transform origin (ok, translateX and translateY are ignored)
    p1.y = 0;
    p1.x = 0;
    transformVector(p1);
    p2.x = length;
    p2.y = 0;
    transformVector(p2);
    p3.x = 0;
    p3.y = length;
    transformVector(p3);
    return GlyphRenderer.max(p1.distanceTo(p2), p1.distanceTo(p3));
  }
}
