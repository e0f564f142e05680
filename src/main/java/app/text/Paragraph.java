/*
 * Turns a paragraph's characters into a glyph path drawn by one LineNode child that it creates and
 * adds to itself. layout looks the resolved font name up in the fontSource table of the RootNode
 * ancestor and caches the Font; it rebuilds the path only when text or font changed, then sets the
 * line's scale, flip, offset and alignment matrix. render and getBounds lay out on demand and
 * forward to the line node.
 */
package app.text;

import app.geom.BoundingBox;
import app.geom.CharSlice;
import app.geom.Font;
import app.geom.GlyphRenderer;
import app.geom.Matrix;
import app.geom.ObjectList;
import app.geom.Paint;
import app.geom.PathBuilder;
import app.geom.TransformHolder;

public final class Paragraph extends StyleNode {
  public int indent;
  public int verticalOffset;
  private CharSlice text;
  private app.text.LineNode engine;
  private Font font2;
  /**
   * True while the line's path matches the current text and cached font.
   */
  private boolean laidOut2;

  public Paragraph() {
    super();
    this.kind = StyleNode.PARAGRAPH;
    this.indent = 0;
    this.verticalOffset = 0;
    this.text = null;
    this.font2 = null;
    this.laidOut2 = false;
    this.engine = null;
  }

  /**
   * Null chars gives -1 and keeps the previous text; otherwise both flags are cleared so the next
   * layout rebuilds the path.
   */
  public final int setText(char[] chars, int start, int length) {
    if (chars == null) {
      return -1;
    }
    this.text = new CharSlice(chars, start, length);
    this.laidOut2 = false;
    this.laidOut = false;
    return 0;
  }

  public final void render(RenderContext ctx) {
    if (!this.isVisible()) {
      return;
    }
    if (!this.laidOut) {
      this.layout();
    }
    if (this.engine == null) {
      return;
    }
    this.engine.render(ctx);
  }

  public final BoundingBox getBounds() {
    if (!this.laidOut) {
      this.layout();
    }
    if (this.engine == null) {
      return null;
    }
    return this.engine.getBounds();
  }

  public final int layout() {
    if (this.engine == null) {
      this.engine = new app.text.LineNode();
      this.engine.breaker = new PathBuilder(6);
    }
    ObjectList list = this.children;
    app.text.LineNode target = this.engine;
    int found = -1;
    if (target != null) {
      // Searching by equals keeps repeated layouts from adding the same line node twice.
      for (int search = 0; search < list.size; search++) {
        if (target.equals(list.elements[search])) {
          found = search;
          break;
        }
      }
    }
    if (found == -1) {
      this.addChild(this.engine, -1);
    }
    if (this.text == null || this.text.length == 0) {
      // An earlier text's path is dropped, so nothing is drawn.
      this.engine.breaker.clear();
      this.engine.laidOut = false;
      // Returns without setting laidOut, so each render runs layout again until text is set.
      return 0;
    }
    int vOffset = this.verticalOffset;
    CharSlice fontName = this.resolveFont();
    Font resolvedFont;
    resolvedFont = null;
    if (this.font2 != null) {
      resolvedFont = this.font2;
    }
    // The font is looked up again when none is cached or the resolved name no longer matches the
    // cached font's name.
    if (this.font2 == null || resolvedFont == null || !resolvedFont.name.equals(fontName)) {
      this.laidOut2 = false;
      StyleNode node;
      node = this;
      while (node != null && node.kind != StyleNode.ROOT) {
        node = node.parent;
      }
      // A paragraph not under a RootNode cannot look up fonts and reports -1; laidOut stays false,
      // and a failed lookup leaves font2 null, so later calls retry.
      if (node == null || node.kind != StyleNode.ROOT) {
        return -1;
      }
      RootNode root;
      root = (RootNode) node;
      {
        CharSlice key;
        key = fontName;
        if (key == null) {
          resolvedFont = null;
        } else {
          resolvedFont = (Font) root.fontSource.get(key);
        }
      }
      this.font2 = resolvedFont;
      if (this.font2 == null) {
        return -1;
      }
      resolvedFont = this.font2;
    }
    if (!this.laidOut2) {
      this.engine.breaker.clear();
      this.engine.laidOut = false;
      char[] source;
      int length;
      int read;
      char[] buffer;
      int written;
      char current;
      length = this.text.length;
      source = this.text.chars;
      read = 0;
      // Dropping carriage returns keeps written at most length; a, CR, LF, b becomes a, space, b
      // with written 3.
      buffer = new char[this.text.length];
      written = 0;
      //drop carriage returns, turn tabs and newlines into spaces
      while (read < length) {
        current = source[read++];
        if (current != '\r') {
          if (current == '\t' || current == '\n') {
            current = ' ';
          }
          buffer[written++] = current;
        }
      }
      // The old builder was cleared above and is now replaced; fillRule 2 and layout() give the
      // line its fill rule and path bounds.
      this.engine.breaker = GlyphRenderer.layoutText(resolvedFont, buffer, 0, written);
      this.engine.fillRule = 2;
      this.engine.layout();
      this.laidOut2 = true;
    }
    int fontSize = this.resolveFontSize();
    int textAlign = this.resolveTextAlign();
    PathBuilder breaker;
    breaker = this.engine.breaker;
    Font layoutFont;
    Matrix matrix;
    layoutFont = resolvedFont;
    matrix = null;
    if (breaker != null && layoutFont != null) {
      Matrix translation;
      translation = new Matrix();
      translation.setTranslation(0, vOffset);
      Matrix transform;
      int delta;
      transform = new Matrix();
      // Maps font units to the font size. Example: fontSize 3072 with size 2048 gives 786432
      // / 2048 = 384. Negating scaleY mirrors the path vertically.
      transform.scaleX = (fontSize << 8) / layoutFont.size;
      transform.scaleY = -transform.scaleX;
      // concat applies the shift after the scale, so vOffset is not scaled by font size.
      transform.concat(translation);
      matrix = transform;
      BoundingBox box;
      box = breaker.computeBounds();
      //1 keeps the text in place, 2 shifts it by half its width, others by its full width
      if (textAlign != 1) {
        // The width comes from the unscaled path bounds and preConcat applies this shift before
        // the scale, so a 2000-unit width with align 2 moves the path 1000 font units left.
        delta = box.maxX - box.minX;
        if (textAlign == 2) {
          delta = delta / 2;
        }
        translation.setTranslation(-delta, 0);
        matrix.preConcat(translation);
      }
      matrix = transform;
    }
    // UNSET lets fill and stroke resolve from this paragraph and its ancestors, while stroke width
    // is fixed at its value resolved now.
    this.engine.fillPaint = Paint.UNSET;
    this.engine.strokePaint = Paint.UNSET;
    this.engine.strokeWidth = this.resolveStrokeWidth();
    {
      TransformHolder holder;
      holder = this.engine.state;
      // The holder is reset and given this matrix, which stays null when no path or font was
      // available.
      holder.reset();
      holder.transform = matrix;
    }
    this.laidOut = true;
    return 0;
  }

}
