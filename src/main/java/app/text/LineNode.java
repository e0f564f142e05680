/*
 * Leaf node that draws a prepared path. render lays out if needed, copies each resolved style
 * property into the context's shared GlyphRenderer, and hands it the path, its bounds and an
 * optional extra transform; layout takes the bounds from the path.
 */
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
    if (this.isVisible()) {
      // lay out only if needed
      if (!this.laidOut) {
        this.layout();
      }
      if (this.breaker == null) {
        return;
      }
      Matrix transform;
      transform = null;
      GlyphRenderer output;
      output = ctx.getTarget();
      // Under a paragraph, the renderer gets the paragraph's inherited matrix and this node's own
      // transform is passed separately as a copy; elsewhere the whole chain from this node up is
      // used.
      if (this.parent.kind == StyleNode.PARAGRAPH) {
        output.transform = this.parent.computeMatrix();
        transform = new Matrix(this.state.transform);
      } else {
        output.transform = this.computeMatrix();

      }
      output.fillRule = this.resolveFillRule();
      output.fillPaint = this.resolveFill();
      output.fillOpacity = this.resolveFillOpacity();
      output.strokePaint = this.resolveStroke();
      output.strokeOpacity = this.resolveStrokeOpacity();
  
      int[] dashes = this.resolveDashes();
      // The identity check turns only the shared EMPTY_DASHES marker into null, meaning no
      // dashing.
      output.dashPattern = dashes != StyleNode.EMPTY_DASHES ? dashes : null;

      output.dashPhase = this.resolveDashPhase();
      output.strokeWidth = this.resolveStrokeWidth();
      output.lineCap = this.resolveLineCap();
      output.lineJoin = this.resolveLineJoin();
      output.miterLimit = this.resolveMiterLimit();
      output.opacity = this.resolveOpacity();
      output.clipBox = output.getClipBox().union(ctx.clip);
      output.render(this.breaker, getBounds(), transform);
    }
  }

  public final int layout() {
    if (this.breaker == null) {
      // Without a path, bounds and laidOut stay as they were.
      return -1;
    }
    this.bounds = this.breaker.computeBounds();
    this.laidOut = true;
    return 0;
  }
}
