/*
 * Builds fonts with FontBuilder and checks both layout and drawing. layout() lays out a whole
 * string and returns its bounds, so advances show up as differences in maxX. ink() renders the
 * root of a context and counts pixels whose low byte is below 0x80.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.geom.Bitmap;
import app.geom.BoundingBox;
import app.geom.Font;
import app.geom.GlyphRenderer;
import app.text.Paragraph;
import app.text.RenderContext;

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
		// A second A moves maxX by 256 << 8 = 65536, one A advance in these units.
		assertEquals(one.maxX + (256 << 8), two.maxX);
		// "A A" ends two advances after "A", so the space advances exactly as far as an A.
		assertEquals(one.maxX + (512 << 8), spaced.maxX);
		// The space adds no height.
		assertEquals(one.maxY, spaced.maxY);
		// No glyph file for e-acute: it is skipped when the font is built, and advances the same.
		assertEquals(spaced.maxX, layout(font, "A\u00e9A").maxX);
		// Laying out a slice starts at its offset.
		assertEquals(one.maxX, GlyphRenderer.layoutText(font, "\u00e9A".toCharArray(), 1, 1).computeBounds().maxX);
	}

	private static int ink(RenderContext context) {
		context.renderRoot();
		int dark = 0;
		for (int pixel : context.getTarget().getBitmap().pixels) {
			if ((pixel & 0xff) < 0x80) {
				dark++;
			}
		}
		return dark;
	}

	@Test
	public void aParagraphSetToEmptyTextDrawsNothing() {
		RenderContext context = new RenderContext(new Bitmap(64, 32));
		// The bitmap is reset before the first render.
		context.getTarget().reset();
		Font font = new FontBuilder().buildFont("A".toCharArray());
		// The paragraph looks its font up by name, so the font must be registered under that name
		// first.
		context.root.fontSource.put(font.name, font);
		Paragraph paragraph = new Paragraph();
		paragraph.font = font.name;
		// Both values are 16 scaled by 256, that is 4096.
		paragraph.fontSize = 16 * 256;
		paragraph.verticalOffset = 16 * 256;
		paragraph.setText("A".toCharArray(), 0, 1);
		context.root.addChild(paragraph, -1);
		assertTrue(ink(context) > 10);
		paragraph.setText(new char[0], 0, 0);
		// The count drops to zero, so the A drawn by the first render does not stay in the bitmap.
		assertEquals(0, ink(context));
	}
}
