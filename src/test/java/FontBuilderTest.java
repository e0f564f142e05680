import static org.junit.Assert.assertEquals;

import app.geom.BoundingBox;
import app.geom.Font;
import app.geom.GlyphRenderer;

import org.junit.Test;

public class FontBuilderTest {

	private static BoundingBox layout(Font font, String text) {
		return GlyphRenderer.layoutText(font, text.toCharArray(), 0, text.length()).computeBounds();
	}

	@Test
	public void glyphsAdvanceByTheirWidthAndCharactersWithoutOneByTheDefault() {
		Font font = new FontBuilder().buildFont("AA A\u00e9".toCharArray());
		BoundingBox one = layout(font, "A");
		BoundingBox two = layout(font, "AA");
		BoundingBox spaced = layout(font, "A A");
		assertEquals(one.minX, two.minX);
		assertEquals(one.maxX + (256 << 8), two.maxX);
		assertEquals(one.maxX + (512 << 8), spaced.maxX);
		assertEquals(one.maxY, spaced.maxY);
		// No glyph file for e-acute: it is skipped when the font is built, and advances the same.
		assertEquals(spaced.maxX, layout(font, "A\u00e9A").maxX);
	}
}
