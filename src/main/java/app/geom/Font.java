package app.geom;

/**
 * A glyph font: its glyphs keyed by character code (FloatParser pos) hold Span2 outlines and
 * advances; size is the units to the em, and lineSpacing the advance of a character without a
 * glyph.
 */
public final class Font {
  public CharSlice name;
  public int size;
  public int lineSpacing;
  public KeyedTable glyphs = new KeyedTable(0, 11);
}
