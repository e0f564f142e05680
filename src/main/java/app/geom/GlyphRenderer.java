/*
 * Draws paths and text outlines into a Bitmap through a Rasterizer set up with the bitmap's width,
 * height and pixel array. It also supplies 16.16 fixed-point helpers. Callers set the public style
 * fields. render then copies all of them onto the rasterizer, maps the path bounds through the
 * transform, widens them by the stroke to get a clip rectangle, and hands over the builder's point
 * arrays. layoutText builds one PathBuilder from characters by appending each glyph outline at a
 * running advance. fillRect writes the background value directly into the rasterizer's pixel
 * array.
 */
package app.geom;

public final class GlyphRenderer {
  public int fillRule;
  private int backgroundColor;
  public boolean supersample;
  public int strokeWidth;
  public int lineJoin;
  public Matrix transform;
  public int lineCap;
  public BoundingBox clipBox;
  private Bitmap bitmap;
  private Rasterizer rasterizer;
  public int miterLimit;
  public int dashPhase;
  public int opacity;
  public Paint fillPaint;
  public Paint strokePaint;
  private BoundingBox clipBounds;
  public int fillOpacity;
  public int strokeOpacity;
  public int[] dashPattern;
  /**
   * Read only by hypot: entries are 2^30-scaled samples indexed 0..64. The last value is repeated
   * so that index + 1 stays in range when the ratio is exactly 65536.
   */
  private static final int[] hypotTable = {
      1073741824,
      1073872888,
      1074265984,
      1074920825,
      1075836932,
      1077013639,
      1078450093,
      1080145258,
      1082097918,
      1084306681,
      1086769986,
      1089486107,
      1092453157,
      1095669100,
      1099131748,
      1102838780,
      1106787739,
      1110976045,
      1115401003,
      1120059807,
      1124949552,
      1130067241,
      1135409791,
      1140974043,
      1146756771,
      1152754686,
      1158964447,
      1165382668,
      1172005924,
      1178830760,
      1185853694,
      1193071229,
      1200479854,
      1208076055,
      1215856315,
      1223817123,
      1231954981,
      1240266402,
      1248747921,
      1257396097,
      1266207514,
      1275178788,
      1284306569,
      1293587545,
      1303018442,
      1312596028,
      1322317116,
      1332178565,
      1342177280,
      1352310217,
      1362574382,
      1372966831,
      1383484673,
      1394125071,
      1404885240,
      1415762448,
      1426754019,
      1437857331,
      1449069814,
      1460388955,
      1471812291,
      1483337417,
      1494961978,
      1506683672,
      1518500250,
      1518500250
  };

  public GlyphRenderer(Bitmap bitmap) {
    this.bitmap = bitmap;
    // backgroundColor is the value fillRect writes; it is -1 until changed.
    this.backgroundColor = -1;
    this.fillOpacity = 255;
    this.strokeOpacity = 255;
    this.opacity = 255;
    this.clipBounds = new BoundingBox();
    this.rasterizer = new Rasterizer();
    // The rasterizer is given the bitmap's size and pixel array once, here; later bitmap changes
    // are not passed on.
    this.rasterizer.setup(bitmap.width, bitmap.height, bitmap.pixels);
  }

  public final Bitmap getBitmap() {
    return this.bitmap;
  }

  /**
   * Restores the clip bounds to the full bitmap, from (0, 0) to (width, height).
   */
  public final void reset() {
    this.clipBounds.minY = 0;
    this.clipBounds.minX = 0;
    this.clipBounds.maxX = this.bitmap.width;
    this.clipBounds.maxY = this.bitmap.height;
  }

  public final BoundingBox getClipBox() {
    return this.clipBounds;
  }

  public final void fillRect(BoundingBox boundingBox) {
    // fillRect reads the fill value from the rasterizer, so the current background must be copied
    // there first.
    this.rasterizer.backgroundColor = this.backgroundColor;
    Rasterizer target = this.rasterizer;
    // Writes the fill value into every pixel of the box, row by row.
    if (!boundingBox.isEmpty() && target.pixels != null) {
      int fill = target.backgroundColor;
      int width = boundingBox.maxX - boundingBox.minX;
      int rows = boundingBox.maxY - boundingBox.minY;
      int rowStart = boundingBox.minY * target.stride;
      int[] pixels = target.pixels;
      int minX = boundingBox.minX;
      // Rows are addressed by stride with no clamping, so the box must lie within the pixel array.
      while (rows-- > 0) {
        int pos = minX + rowStart;
        int cols = width;
        while (cols-- > 0) {
          pixels[pos++] = fill;
        }
        rowStart += target.stride;
      }
    }
  }

  /**
   * Maps the box's four corners through the matrix and takes their bounds, then widens the result
   * when setHalfWidth reports a nonzero x.
   */
  private static BoundingBox computeClip(Matrix mat, int strokeWidth, BoundingBox box) {
    BoundingBox result = new BoundingBox();
    Point halfWidth = new Point();

    Point point1 = new Point();
    Point scratch = new Point();
    // An empty box skips the corner mapping, leaving result as a default BoundingBox that can
    // still be widened.
    if (!box.isEmpty()) {
      point1.x = box.minX;
      point1.y = box.minY;
      scratch.x = 0;
      scratch.y = 0;
      mat.transformPoint(point1, scratch);
      result.include(scratch);
      // One point is reused and changed one coordinate at a time, visiting (minX,minY),
      // (maxX,minY), (maxX,maxY), (minX,maxY).
      point1.x = box.maxX;
      mat.transformPoint(point1, scratch);
      result.include(scratch);
      point1.y = box.maxY;
      mat.transformPoint(point1, scratch);
      result.include(scratch);
      point1.x = box.minX;
      mat.transformPoint(point1, scratch);
      result.include(scratch);
    }
    Rasterizer.setHalfWidth(halfWidth, strokeWidth, mat);
    if (halfWidth.x != 0) {
      // halfWidth is read as 16.16; each side grows by its rounded value plus one.
      int offsetX = roundFixed(halfWidth.x) + 1;
      int offsetY = roundFixed(halfWidth.y) + 1;
      result = new BoundingBox(result.minX - offsetX, result.minY - offsetY, result.maxX + offsetX, result.maxY + offsetY);
    }
    return result;
  }

  /**
   * A null bounds is replaced by the path's own bounds.
   */
  public final void render(PathBuilder pathBuilder, BoundingBox bounds, Matrix scale) {
    // All style fields are copied on every call, so any change made since the last render takes
    // effect.
    this.rasterizer.backgroundColor = this.backgroundColor;
    this.rasterizer.supersample = this.supersample;
    this.rasterizer.transform = this.transform;
    // clipBox goes to the rasterizer's bounds, while clipRect is cleared and then recomputed
    // below.
    this.rasterizer.bounds = this.clipBox;
    this.rasterizer.clipRect = null;
    this.rasterizer.fillRule = this.fillRule;
    this.rasterizer.fillPaint = this.fillPaint;
    this.rasterizer.strokePaint = this.strokePaint;
    this.rasterizer.dashPattern = this.dashPattern;
    this.rasterizer.dashPhase = this.dashPhase;
    this.rasterizer.strokeWidth = this.strokeWidth;
    this.rasterizer.lineCap = this.lineCap;
    this.rasterizer.lineJoin = this.lineJoin;
    this.rasterizer.miterLimit = this.miterLimit;
    this.rasterizer.opacity = this.opacity;
    this.rasterizer.strokeOpacity = this.strokeOpacity;
    this.rasterizer.fillOpacity = this.fillOpacity;
    if (bounds == null) {
      bounds = pathBuilder.computeBounds();
    }
    if (scale != null) {
      Matrix saved = new Matrix(this.rasterizer.transform);
      int prevWidth = this.rasterizer.strokeWidth;
      // The stroke width is divided by the scale's x factor before concatenation: 65536 with
      // scaleX 131072 becomes 32768.
      this.rasterizer.strokeWidth = divFixed(this.rasterizer.strokeWidth, scale.scaleX);
      // preConcat changes transform, so saved and prevWidth put both fields back after rendering.
      this.rasterizer.transform.preConcat(scale);
      // The clip is computed after preConcat, so it uses the combined transform and the scaled
      // stroke width.
      this.rasterizer.clipRect = computeClip(this.rasterizer.transform, this.rasterizer.strokeWidth, bounds);
      this.rasterizer.render(pathBuilder.xs, pathBuilder.ys, pathBuilder.ops, pathBuilder.size);
      this.rasterizer.transform.copyFrom(saved);
      this.rasterizer.strokeWidth = prevWidth;
    } else {
      this.rasterizer.clipRect = computeClip(this.rasterizer.transform, this.rasterizer.strokeWidth, bounds);
      this.rasterizer.render(pathBuilder.xs, pathBuilder.ys, pathBuilder.ops, pathBuilder.size);
    }
  }

  /**
   * Returns null for a null font. Glyph points are offset by the running advance, and (xOffset +
   * x) and y are each shifted left by 8, since + binds tighter than <<. A char with no glyph still
   * advances by defaultAdvance.
   */
  public static final PathBuilder layoutText(Font font, char[] chars, int start, int length) {
    if (font == null) {
      return null;
    }
    PathBuilder result = new PathBuilder(20);
    int xOffset = 0;
    // One key object is reused and its code is rewritten for each char, so no key is allocated per
    // lookup.
    FloatParser key = new FloatParser(0);
    for (int i = 0; i < length; i++) {
      key.code = chars[start + i];
      Glyph glyph = (Glyph) font.glyphs.get(key);
      if (glyph != null) {
        if (glyph.outline != null) {
          PathBuilder src = glyph.outline;
          int glyphPoints = src.size;
          for (int k = 0; k < glyphPoints; k++) {
            src = glyph.outline;
            int pointX = src.xs[k];
            result.add(xOffset + pointX << 8, glyph.outline.ys[k] << 8, glyph.outline.ops[k]);
          }
        }
        xOffset += glyph.advance;
      } else {
        xOffset += font.defaultAdvance;
      }
    }
    // Trims spare capacity once all glyph points are in.
    result.compact();
    return result;
  }

  /**
   * Integer.MIN_VALUE negates to itself, so it comes back negative.
   */
  public static final int abs(int value) {
    return value < 0 ? -value : value;
  }

  public static final int max(int value1, int value2) {
    return value1 >= value2 ? value1 : value2;
  }

  public static final int min(int value1, int value2) {
    return value1 <= value2 ? value1 : value2;
  }

  /**
   * Multiplies two 16.16 values, adding half a unit before the shift to round. 98304 (1.5) times
   * 131072 (2.0) gives 196608 (3.0).
   */
  public static final int mulFixed(int value1, int value2) {
    return (int) (((long) value1 * (long) value2 + 32768L) >> 16);
  }

  /**
   * Swaps so that minor is at most major, which keeps the ratio in 0..65536. Index is ratio >> 10
   * (0..64), and the low 10 bits become a 16.16 weight that blends two table entries. The >> 14
   * brings the 2^30 scale to 16.16, and that factor multiplies major. With dx = 0 the factor is
   * 65536, so the result equals abs(dy).
   */
  static final int hypot(int dx, int dy) {
    int minor = abs(dx);
    int major = abs(dy);
    int temp;
    if (minor > major) {
      temp = minor;
      minor = major;
      major = temp;
    }
    if (major == 0) {
      return 0;
    }
    int ratio = divFixed(minor, major);
    int index = ratio >> 10;
    int interp = (ratio & 1023) << 6;
    int leftWeight = 65536 - interp;
    return mulFixed(major, (mulFixed(leftWeight, hypotTable[index]) + mulFixed(interp, hypotTable[index + 1])) >> 14);
  }

  /**
   * Divides in 16.16 on magnitudes and then reapplies the sign: 65536 / 131072 gives 32768. A zero
   * divisor gives Integer.MAX_VALUE, or its negation when the dividend is negative.
   */
  public static final int divFixed(int value1, int value2) {
    int absValue1 = value1;
    int absValue2 = value2;
    int sign = 1;
    if (absValue1 < 0) {
      sign = -sign;
      absValue1 = -absValue1;
    }
    if (absValue2 < 0) {
      sign = -sign;
      absValue2 = -absValue2;
    }
    int result = absValue2 == 0 ? Integer.MAX_VALUE : (int) (((long) absValue1 << 16) / (long) absValue2);
    if (sign < 0) {
      result = -result;
    }
    return result;
  }

  /**
   * Rounds a 16.16 value to the nearest integer with halves away from zero: 98304 gives 2 and
   * -98304 gives -2.
   */
  public static final int roundFixed(int value) {
    return value < 0 ? (value - 32768) / 65536 : (value + 32768) / 65536;
  }
}
