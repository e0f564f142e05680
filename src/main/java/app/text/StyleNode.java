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
   * Kind values. Paragraph compares against the literal 4 for ROOT.
   */
  public static final int ROOT = 4;
  public static final int PARAGRAPH = 2;
  public static final int LINE = 1;
  public static final int GROUP = 3;
  public static final int[] EMPTY_DASHES = new int[0];
  /**
   * A distinct array from EMPTY_DASHES, compared by reference. EMPTY_DASHES set on a node stops
   * inheritance, while UNSET_DASHES continues it.
   */
  private static int[] UNSET_DASHES = new int[0];
  public static final CharSlice DEFAULT_FONT =
      new CharSlice("Helvetica".toCharArray());
  public int kind;
  public StyleNode parent = null;
  public ObjectList children = new ObjectList(4);
  public Paint fillPaint = Paint.UNSET;
  public Paint strokePaint = Paint.UNSET;
  /**
   * Integer.MIN_VALUE marks an unset int property, so it can never be stored as a real value.
   */
  public int alignment = Integer.MIN_VALUE;
  public Paint outlinePaint = Paint.UNSET;
  public int[] dashes = UNSET_DASHES;
  public int tabStop = Integer.MIN_VALUE;
  public int columns = Integer.MIN_VALUE;
  public int repeat
      = Integer.MIN_VALUE;
  public int maxWidth = Integer.MIN_VALUE;
  public int fontScale = Integer.MIN_VALUE;
  public int alphaFill = Integer.MIN_VALUE;
  public int alphaStroke = Integer.MIN_VALUE;
  public int alphaText = Integer.MIN_VALUE;
  public int lineHeight = Integer.MIN_VALUE;
  public int visible = Integer.MIN_VALUE;
  public CharSlice font = null;
  public int textAlign = Integer.MIN_VALUE;
  public TransformHolder state = new TransformHolder();
  public BoundingBox bounds;
  public boolean laidOut;

  //Adds a child to this node; the index is not used
  public final void addChild(app.text.StyleNode child,
      int index) {
    this.children.add(child);
    child.parent = this;
  }

  public abstract void render(RenderContext context);
  public abstract int layout();

  private Paint resolveFill() {
    if (this.fillPaint != Paint.UNSET) {
      return this.fillPaint;
    }
    if (this.parent != null) {
      return this.parent.resolveFill();
    }
    return Paint.DEFAULT_VALUE;
  }

  public final Paint resolveStroke() {
    // INHERIT is checked before UNSET. Found on a parent, it yields the parent's fill, not the
    // child's.
    if (this.strokePaint == Paint.INHERIT) {
      return this.resolveFill();
    }
    if (this.strokePaint != Paint.UNSET) {
      return this.strokePaint;
    }
    if (this.parent != null) {
      return this.parent.resolveStroke();
    }
    return Paint.DEFAULT_VALUE;
  }

  public final int resolveAlignment() {
    if (this.alignment != Integer.MIN_VALUE) {
      return this.alignment;
    }
    if (this.parent != null) {
      return this.parent.resolveAlignment();
    }
    return 2;
  }

  public final Paint resolveOutline() {
    if (this.outlinePaint == Paint.INHERIT) {
      return this.resolveFill();
    }
    if (this.outlinePaint != Paint.UNSET) {
      return this.outlinePaint;
    }
    if (this.parent != null) {
      return this.parent.resolveOutline();
    }
    return Paint.DEFAULT_VALUE;
  }

  public final int[] resolveDashes() {
    if (this.dashes != UNSET_DASHES) {
      return this.dashes;
    }
    if (this.parent != null) {
      return this.parent.resolveDashes();
    }
    return EMPTY_DASHES;
  }

  public final int resolveTabStop() {
    if (this.tabStop != Integer.MIN_VALUE) {
      return this.tabStop;
    }
    if (this.parent != null) {
      return this.parent.resolveTabStop();
    }
    return 0;
  }

  public final int resolveColumns() {
    if (this.columns != Integer.MIN_VALUE) {
      return this.columns;
    }
    if (this.parent != null) {
      return this.parent.resolveColumns();
    }
    return 1;
  }

  public final int resolveRepeat() {
    if (this.repeat != Integer.MIN_VALUE) {
      return this.repeat;
    }
    if (this.parent != null) {
      return this.parent.resolveRepeat();
    }
    return 1;
  }

  public final int resolveMaxWidth() {
    if (this.maxWidth != Integer.MIN_VALUE) {
      return this.maxWidth;
    }
    if (this.parent != null) {
      return this.parent.resolveMaxWidth();
    }
    return 1024;
  }

  public final int resolveFontScale() {
    if (this.fontScale != Integer.MIN_VALUE) {
      return this.fontScale;
    }
    if (this.parent != null) {
      return this.parent.resolveFontScale();
    }
    return 256;
  }

  public final int resolveAlphaFill() {
    if (this.alphaFill != Integer.MIN_VALUE) {
      return this.alphaFill;
    }
    if (this.parent != null) {
      return this.parent.resolveAlphaFill();
    }
    return 0xff;
  }

  public final int resolveAlphaStroke() {
    if (this.alphaStroke != Integer.MIN_VALUE) {
      return this.alphaStroke;
    }
    if (this.parent != null) {
      return this.parent.resolveAlphaStroke();
    }
    return 0xff;
  }

  public final int resolveAlphaText() {
    if (this.alphaText != Integer.MIN_VALUE) {
      return this.alphaText;
    }
    if (this.parent != null) {
      return this.parent.resolveAlphaText();
    }
    return 0xff;
  }

  public final int resolveLineHeight() {
    if (this.lineHeight != Integer.MIN_VALUE) {
      return this.lineHeight;
    }
    if (this.parent != null) {
      return this.parent.resolveLineHeight();
    }
    return DEFAULT_FONT_LINE_HEIGHT;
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

  /**
   * Only a resolved value of exactly 1 counts as visible. Any other set value hides the node.
   */
  public final boolean isVisible() {
    if (this.resolveVisible() == 1) {
      return true;
    }
    return false;
  }

  /**
   * Walks from this node up to the root. Since concat puts each parent after, the node's own
   * transform applies first.
   */
  public final Matrix computeMatrix() {
    Matrix initial;
    StyleNode node;
    initial = new Matrix();
    node = this;
    while (node != null) {
      if (node.state != null) {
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
    return 0b1;
  }

  // Returns the bounds, laying the node out first if needed
  public BoundingBox getBounds() {
    StyleNode holder = this;
    if (!holder.laidOut || holder.bounds == null) {
      holder.layout();
    }
    return holder.bounds;
  }

  /**
   * 12 << 8 = 3072, the same value RootNode sets.
   */
  public static final int DEFAULT_FONT_LINE_HEIGHT = 12 << 8;
}
