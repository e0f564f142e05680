package app.text;

import app.geom.KeyedTable;
import app.geom.Paint;
import app.geom.TransformHolder;

public final class RootNode extends GroupNode {
  public KeyedTable fontSource;

  /**
   * Gives every inherited property a value, so lookups from descendants end here. Paragraph finds
   * fonts by name in fontSource.
   */
  public RootNode() {
    super();
    this.kind = StyleNode.ROOT;
    this.fillPaint = new Paint(0xff000000);
    this.alignment = 2;
    this.strokePaint = new Paint(0xff000000);
    this.outlinePaint = Paint.DEFAULT_VALUE;
    this.dashes = EMPTY_DASHES;
    this.tabStop = 0;
    this.fontScale = 256;
    this.columns = 1;
    this.repeat = 1;
    this.maxWidth = 1024;
    this.textAlign = 1;
    this.font = DEFAULT_FONT;
    this.lineHeight = 12 << 8;
    this.state = new TransformHolder();
    this.alphaStroke = 0xff;
    this.alphaFill = 0xff;
    this.alphaText = 0xff;
    this.visible = 1;
    this.fontSource = new KeyedTable(1, 11);
  }
}
