package app.text;

import app.geom.GlyphRenderer;
import app.geom.Matrix;
import app.geom.PathBuilder;

//Leaf node that draws the laid-out text path
public final class LineNode extends StyleNode {
  public PathBuilder breaker;

  public LineNode() {
    super();
    this.kind = LINE;
  }

  // Resolves the style of this node and passes it to the renderer
  // together with the path
  public final void render(RenderContext ctx) {
    RenderContext context;
    LineNode self;
    context = ctx;
    self = this;
    if (self.isVisible()) {
      // lay out only if needed
      if (!self.laidOut) {
        self.layout();
      }
      if (self.breaker == null) {
        return;
      }
      Matrix transform;
      transform = null;
      GlyphRenderer output;
      output = context.getTarget();
      // Requires a parent. Under a paragraph, the renderer gets the paragraph's matrix and the
      // line's own transform is passed separately. The own transform must be non-null here.
      if (self.parent.kind == StyleNode.PARAGRAPH) {
        output.transform = ((StyleNode) self.parent).computeMatrix();
        transform = new Matrix(self.state.transform);
      } else {
        output.transform = self.computeMatrix();

      }
      output.fillRule = self.resolveFillRule();
      output.fillPaint = self.resolveFill();
      output.fillOpacity = self.resolveFillOpacity();
      output.strokePaint = self.resolveStroke();
      output.strokeOpacity = self.resolveStrokeOpacity();
  
      int[] dashes = self.resolveDashes();
      // EMPTY_DASHES is passed as null, and any other array as it is.
      output.dashPattern = dashes != StyleNode.EMPTY_DASHES ? dashes : null;

      output.dashPhase = self.resolveDashPhase();
      output.strokeWidth = self.resolveStrokeWidth();
      output.lineCap = self.resolveLineCap();
      output.lineJoin = self.resolveLineJoin();
      output.miterLimit = self.resolveMiterLimit();
      output.opacity = self.resolveOpacity();
      output.clipBox = output.getClipBox().union(context.clip);
      // getBounds lays the line out again only if it is not laid out or its bounds are null.
      output.render(self.breaker, getBounds(), transform);
    }
  }

  public final int layout() {
    LineNode self;
    self = this;
    // Without a path, laidOut stays false, so every render retries.
    if (self.breaker == null) {
      return -1;
    }
    self.bounds = self.breaker.computeBounds();
    self.laidOut = true;
    return 0;
  }
}
