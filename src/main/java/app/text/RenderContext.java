package app.text;

import app.geom.Bitmap;
import app.geom.BoundingBox;
import app.geom.GlyphRenderer;

//Holds the renderer drawing into the bitmap, its clip area and the root node
public final class RenderContext {
  private GlyphRenderer target;
  public BoundingBox clip;
  public RootNode root;

  /**
   * The clip starts as the whole bitmap.
   */
  public RenderContext(Bitmap bitmap) {
    this.target = new GlyphRenderer(bitmap);
    this.clip = new BoundingBox(0, 0, bitmap.width, bitmap.height);
    this.root = new RootNode();
  }

  public final GlyphRenderer getTarget()  {
    return this.target;
  }
  
  /**
   * An empty renderer clip returns before anything is filled. Otherwise the clip box is filled
   * before the root draws over it.
   */
  public final void renderRoot() {
    if (target.getClipBox().isEmpty()) {
      return;
    }
    target.fillRect(target.getClipBox());
    if (root == null) {
      return;
    }
    root.render(this);
  }
}
