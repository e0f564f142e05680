package app.geom;

/**
 * A glyph font: its glyphs keyed by character code (FloatParser code) hold Glyph outlines and
 * advances; size is the units to the em, and defaultAdvance the advance of a character without a
 * glyph.
 */
public final class Font {
  public CharSlice name;
  public int size;
  public int defaultAdvance;
  public KeyedTable glyphs = new KeyedTable(0, 11);
}
