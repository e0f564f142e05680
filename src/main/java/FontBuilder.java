import app.geom.CharSlice;
import app.geom.FloatParser;
import app.geom.Font;
import app.geom.PathParser;
import app.geom.Glyph;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds a KaiTi font from the glyph resources of the given characters
 */
final class FontBuilder {
	/**
	 * Loads one glyph resource per distinct character and returns a font even when some or all
	 * glyphs fail to load.
	 */
	public final Font buildFont(char[] text) {

		// create the font
		Font font = new Font();
		font.size = 256;
		font.name = new CharSlice("KaiTi_GB2312".toCharArray());
		font.defaultAdvance = 256;

		PathParser pathParser = new PathParser();
		String glyphFilename = null;
		InputStream glyphStream;
		DataInputStream glyphData;
		for (int i = 0, length = text.length; i < length; i++) {
			char ch = text[i];
			// Newline, carriage return and space get no glyph, and a character already in
			// font.glyphs is loaded only once.
			if (ch != 0x0a && ch != 0x0d && ch != 0x20 
				&& (font.glyphs.get(new FloatParser(ch)) == null)) {
			    // The resource name is the lower-case hex of the character code without padding;
			    // for example, 'A' (0x41) gives "/font/41".
			    glyphFilename = "/font/"
								+ Integer.toHexString(text[i]);
		    	glyphStream = this.getClass().getResourceAsStream(glyphFilename);
				glyphData = new DataInputStream(glyphStream);
				try {
					byte [] byteArray = new byte[4096];
					// Reads 4096 bytes at a time to the end of the resource. A missing resource
					// (null stream) throws, and that character is skipped.
					ByteArrayOutputStream glyphBytes = new ByteArrayOutputStream();
					int count;
					while ((count = glyphData.read(byteArray, 0, byteArray.length)) > 0)
						glyphBytes.write(byteArray, 0, count);
					String path = new String(glyphBytes.toByteArray());

					Glyph glyph = new Glyph();
					glyph.code = ch;
					glyph.advance = 256;
					glyph.outline = pathParser.parsePath(path.toCharArray(), path.length(), true);
					font.glyphs.put(new FloatParser(glyph.code), glyph);
				} catch (IOException ioe) {
				} catch (Exception ex) {
				} finally {
					// Closed whether or not the glyph loaded; a missing resource has nothing to close.
					if (glyphStream != null) {
						try {
							glyphData.close();
						} catch (IOException ioe) {
						}
					}
				}
			}
		}
		return font;
	}
}
