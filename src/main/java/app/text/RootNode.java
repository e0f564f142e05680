/*
 * Top of the tree: gives each inheritable style property a concrete value so resolution from any
 * descendant stops here, and owns the fontSource table that Paragraph uses to find fonts.
 */
package app.text;

import app.geom.KeyedTable;
import app.geom.Paint;
import app.geom.TransformHolder;

public final class RootNode extends GroupNode {
  public KeyedTable fontSource;

  public RootNode() {
    super();
    this.kind = StyleNode.ROOT;
    this.colorPaint = new Paint(0xff000000);
    this.fillRule = 2;
    this.fillPaint = new Paint(0xff000000);
    // Shapes are filled black by default and not stroked.
    this.strokePaint = Paint.NONE;
    this.dashes = EMPTY_DASHES;
    this.dashPhase = 0;
    this.strokeWidth = 256;
    this.lineCap = 1;
    this.lineJoin = 1;
    this.miterLimit = 1024;
    this.textAlign = 1;
    this.font = DEFAULT_FONT;
    this.fontSize = DEFAULT_FONT_SIZE;
    this.state = new TransformHolder();
    this.strokeOpacity = 0xff;
    this.fillOpacity = 0xff;
    this.opacity = 0xff;
    this.visible = 1;
    this.fontSource = new KeyedTable(1, 11);
  }
}
