import app.geom.CharSlice;
import app.geom.FloatParser;
import app.geom.Font;
import app.geom.PathParser;
import app.geom.Span2;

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
	public final Font buildFont(char[] fontName) {

		// create the font
		Font font = new Font();
		font.size = 256;
		font.name = new CharSlice("KaiTi_GB2312".toCharArray());
		font.lineSpacing = 256;

		PathParser pathParser = new PathParser();
		String glyphXMLfilename = null;
		InputStream glyphXMLStream;
		DataInputStream glyphXMLdata;
		for (int i = 0, length = fontName.length; i < length; i++) {
			char ch = fontName[i];
			new FloatParser(ch);
			// Newline, carriage return and space get no glyph, and a character already in
			// font.glyphs is loaded only once.
			if (ch != 0x0a && ch != 0x0d && ch != 0x20 
				&& (font.glyphs.get(new FloatParser(ch)) == null)) {
			    // The resource name is the lower-case hex of the character code without padding;
			    // for example, 'A' (0x41) gives "/font/41".
			    glyphXMLfilename = "/font/"
								+ Integer.toHexString(fontName[i]);
		    	glyphXMLStream = this.getClass().getResourceAsStream(glyphXMLfilename);
				glyphXMLdata = new DataInputStream(glyphXMLStream);
				try {
					byte [] byteArray = new byte[4096];
					// Reads 4096 bytes at a time to the end of the resource. A missing resource
					// (null stream) throws, and that character is skipped.
					ByteArrayOutputStream glyphBytes = new ByteArrayOutputStream();
					int count;
					while ((count = glyphXMLdata.read(byteArray, 0, byteArray.length)) > 0)
						glyphBytes.write(byteArray, 0, count);
					String Path = new String(glyphBytes.toByteArray());

					Span2 span = new Span2();
					span.start = ch;
					span.length = 256;
					span.owner = pathParser.parsePath(Path.toCharArray(), Path.length(), true);
					font.glyphs.put(new FloatParser((int)span.start), span);
				} catch (IOException ioe) {
				} catch (Exception ex) {
				} finally {
					// Closed whether or not the glyph loaded; a missing resource has nothing to close.
					if (glyphXMLStream != null) {
						try {
							glyphXMLdata.close();
						} catch (IOException ioe) {
						}
					}
				}
			}
		}
		return font;
	}
}
