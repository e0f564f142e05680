/*
 * Base of the render tree. Each node has a parent link, a child list and style fields whose unset
 * marker is Integer.MIN_VALUE, null, Paint.UNSET or the private UNSET_DASHES array. Each resolve
 * method returns the node's own value when set, else asks the parent, else a built-in default;
 * subclasses supply layout and render, getBounds lays out on demand, and computeMatrix combines
 * transforms from this node up to the top.
 */
package app.text;

import app.geom.BoundingBox;
import app.geom.CharSlice;
import app.geom.Matrix;
import app.geom.ObjectList;
import app.geom.Paint;
import app.geom.TransformHolder;

//Base of the node tree. A style property that a node does not set
//itself is resolved from its parents, falling back to a default.
public abstract class StyleNode {
  /**
   * Kind values.
   */
  public static final int ROOT = 4;
  public static final int PARAGRAPH = 2;
  public static final int LINE = 1;
  public static final int GROUP = 3;
  /**
   * Shared marker for no dashing; LineNode compares against it by identity, not by length.
   */
  public static final int[] EMPTY_DASHES = new int[0];
  /**
   * A separate zero-length array whose identity alone means unset, telling it apart from
   * EMPTY_DASHES.
   */
  private static int[] UNSET_DASHES = new int[0];
  public static final CharSlice DEFAULT_FONT =
      new CharSlice("Helvetica".toCharArray());
  public int kind;
  public StyleNode parent = null;
  public ObjectList children = new ObjectList(4);
  public Paint colorPaint = Paint.UNSET;
  public Paint fillPaint = Paint.UNSET;
  /**
   * Integer.MIN_VALUE marks an int style field as unset, so that value cannot be stored as a real
   * setting.
   */
  public int fillRule = Integer.MIN_VALUE;
  public Paint strokePaint = Paint.UNSET;
  public int[] dashes = UNSET_DASHES;
  public int dashPhase = Integer.MIN_VALUE;
  public int lineCap = Integer.MIN_VALUE;
  public int lineJoin
      = Integer.MIN_VALUE;
  public int miterLimit = Integer.MIN_VALUE;
  public int strokeWidth = Integer.MIN_VALUE;
  public int fillOpacity = Integer.MIN_VALUE;
  public int strokeOpacity = Integer.MIN_VALUE;
  public int opacity = Integer.MIN_VALUE;
  public int fontSize = Integer.MIN_VALUE;
  public int visible = Integer.MIN_VALUE;
  public CharSlice font = null;
  public int textAlign = Integer.MIN_VALUE;
  /**
   * Each node owns a transform holder; computeMatrix reads its transform.
   */
  public TransformHolder state = new TransformHolder();
  public BoundingBox bounds;
  public boolean laidOut;

  //Adds a child to this node; the index is not used
  public final void addChild(app.text.StyleNode child,
      int index) {
    // The child is appended at the end and not removed from any earlier parent, so adding it twice
    // lists it twice.
    this.children.add(child);
    child.parent = this;
  }

  public abstract void render(RenderContext context);
  public abstract int layout();

  private Paint resolveColor() {
    if (this.colorPaint != Paint.UNSET) {
      return this.colorPaint;
    }
    if (this.parent != null) {
      return this.parent.resolveColor();
    }
    // With no color anywhere up the chain, INHERIT resolves to NONE.
    return Paint.NONE;
  }

  public final Paint resolveFill() {
    // INHERIT is checked before UNSET. Found on a parent, it yields the parent's color, not the
    // child's.
    if (this.fillPaint == Paint.INHERIT) {
      return this.resolveColor();
    }
    if (this.fillPaint != Paint.UNSET) {
      return this.fillPaint;
    }
    // Recurses up the parent chain; UNSET at the top yields NONE, so nothing is filled.
    if (this.parent != null) {
      return this.parent.resolveFill();
    }
    return Paint.NONE;
  }

  public final int resolveFillRule() {
    if (this.fillRule != Integer.MIN_VALUE) {
      return this.fillRule;
    }
    if (this.parent != null) {
      return this.parent.resolveFillRule();
    }
    // Falls back to 2, the same value RootNode sets, for a node with no root above.
    return 2;
  }

  public final Paint resolveStroke() {
    // INHERIT here likewise takes the color from this node upward.
    if (this.strokePaint == Paint.INHERIT) {
      return this.resolveColor();
    }
    if (this.strokePaint != Paint.UNSET) {
      return this.strokePaint;
    }
    if (this.parent != null) {
      return this.parent.resolveStroke();
    }
    return Paint.NONE;
  }

  public final int[] resolveDashes() {
    // Compared by reference, so an explicitly set empty array counts as set and stops the search.
    if (this.dashes != UNSET_DASHES) {
      return this.dashes;
    }
    if (this.parent != null) {
      return this.parent.resolveDashes();
    }
    return EMPTY_DASHES;
  }

  public final int resolveDashPhase() {
    if (this.dashPhase != Integer.MIN_VALUE) {
      return this.dashPhase;
    }
    if (this.parent != null) {
      return this.parent.resolveDashPhase();
    }
    return 0;
  }

  public final int resolveLineCap() {
    if (this.lineCap != Integer.MIN_VALUE) {
      return this.lineCap;
    }
    if (this.parent != null) {
      return this.parent.resolveLineCap();
    }
    return 1;
  }

  public final int resolveLineJoin() {
    if (this.lineJoin != Integer.MIN_VALUE) {
      return this.lineJoin;
    }
    if (this.parent != null) {
      return this.parent.resolveLineJoin();
    }
    return 1;
  }

  public final int resolveMiterLimit() {
    if (this.miterLimit != Integer.MIN_VALUE) {
      return this.miterLimit;
    }
    if (this.parent != null) {
      return this.parent.resolveMiterLimit();
    }
    return 1024;
  }

  public final int resolveStrokeWidth() {
    if (this.strokeWidth != Integer.MIN_VALUE) {
      return this.strokeWidth;
    }
    if (this.parent != null) {
      return this.parent.resolveStrokeWidth();
    }
    return 256;
  }

  public final int resolveFillOpacity() {
    if (this.fillOpacity != Integer.MIN_VALUE) {
      return this.fillOpacity;
    }
    if (this.parent != null) {
      return this.parent.resolveFillOpacity();
    }
    return 0xff;
  }

  public final int resolveStrokeOpacity() {
    if (this.strokeOpacity != Integer.MIN_VALUE) {
      return this.strokeOpacity;
    }
    if (this.parent != null) {
      return this.parent.resolveStrokeOpacity();
    }
    return 0xff;
  }

  public final int resolveOpacity() {
    if (this.opacity != Integer.MIN_VALUE) {
      return this.opacity;
    }
    if (this.parent != null) {
      return this.parent.resolveOpacity();
    }
    return 0xff;
  }

  public final int resolveFontSize() {
    if (this.fontSize != Integer.MIN_VALUE) {
      return this.fontSize;
    }
    if (this.parent != null) {
      return this.parent.resolveFontSize();
    }
    return DEFAULT_FONT_SIZE;
  }

  public final CharSlice resolveFont() {
    if (this.font != null) {
      return this.font;
    }
    if (this.parent != null) {
      return this.parent.resolveFont();
    }
    return DEFAULT_FONT;
  }

  public final int resolveTextAlign() {
    if (this.textAlign != Integer.MIN_VALUE) {
      return this.textAlign;
    }
    if (this.parent != null) {
      return this.parent.resolveTextAlign();
    }
    return 1;
  }

  public final boolean isVisible() {
    // Only the value 1 counts as visible; a node that sets 0 hides itself and any descendant that
    // does not set visible itself.
    if (this.resolveVisible() == 1) {
      return true;
    }
    return false;
  }

  public final Matrix computeMatrix() {
    Matrix initial;
    StyleNode node;
    initial = new Matrix();
    node = this;
    while (node != null) {
      if (node.state != null) {
        // concat puts each ancestor's transform after what is gathered so far, so a point goes
        // through this node's transform first and then each ancestor's outward; a null holder is
        // skipped.
        initial.concat(node.state.transform);
      }
      node = node.parent;
    }
    return initial;
  }

  private int resolveVisible() {
    if (this.visible != Integer.MIN_VALUE) {
      return this.visible;
    }
    if (this.parent != null) {
      return this.parent.resolveVisible();
    }
    return 1;
  }

  // Returns the bounds, laying the node out first if needed
  public BoundingBox getBounds() {
    // Lays out again when bounds is null even if laidOut is set, since layout may leave bounds
    // unset.
    if (!this.laidOut || this.bounds == null) {
      this.layout();
    }
    return this.bounds;
  }

  /**
   * 12 << 8 is 3072; Paragraph shifts the font size left by 8 again before dividing by the font's
   * size.
   */
  public static final int DEFAULT_FONT_SIZE = 12 << 8;
}
