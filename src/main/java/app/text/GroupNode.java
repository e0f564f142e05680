/*
 * Group node that, on first render, lays out all its children and then renders each non-null child
 * in list order with the same context.
 */
package app.text;

import app.geom.ObjectList;

//Node that lays out and renders its children in order
public class GroupNode extends StyleNode {

  public GroupNode() {
    super();
    this.kind = GROUP;
  }

  public final void render(RenderContext ctx) {
    if (!this.laidOut) {
      this.layout();
    }
    int index = 0;
    StyleNode current;
    ObjectList collection;
    collection = this.children;
    int count = collection.size;
    if (count == 0) {
      return;
    }
    while (index < count) {
      if ((current = (StyleNode) collection.elements[index]) != null) {
        current.render(ctx);
      }
      index++;
    }
  }

  public final int layout() {
    int index = 0;
    ObjectList collection;
    collection = this.children;
    int count = collection.size;
    while (index < count) {
      StyleNode current;
      if ((current = (StyleNode) collection.elements[index]) != null) {
        current.layout();
      }
      index++;
    }
    // Children's return codes are ignored, so the group counts as laid out even when a child
    // layout returned -1.
    this.laidOut = true;
    return 0;
  }
}
