/*
 * Turns SVG path data into a PathBuilder of whole-unit coordinates, adding points of kind 1 for
 * move-to, 2 for lines and 3 for quadratic segments, and passing cubic segments to curveTo.
 * parsePath dispatches on command letters; each handler reads numbers with parseNumber and moves
 * through the input with advance and the skip helpers, which share the current character and
 * position. The current point and last control point carry from one command to the next, so
 * relative offsets and smooth-curve reflections depend on command order. A failed number stops the
 * loop and yields a fixed square instead of the partial path.
 */
package app.geom;

// Class for parsing SVG paths
public final class PathParser {

	private char[] data;
	private int pos, end, current;
	/**
	 * The current point and the last control point; smooth commands reflect the control point
	 * about the current point, and commands with no control point set it equal to the current
	 * point.
	 */
	private int curX, curY, ctrlX, ctrlY;
	private PathBuilder builder;
	/**
	 * Bit flags: failures reported by FloatParser, or 16 for an unexpected character.
	 */
	private int error;
	private char[] buffer = new char[32];
	private int bufLen;
	private boolean fastParse;

	// PathParser constructor
	public PathParser() {}

	// skipWhitespace: skip whitespace
	private final void skipWhitespace() {
		OUT: while (true) {
			switch (current) {
				case ' ':
				case '\t':
				case '\r':
				case '\n':
					advance();
					break;
				default:
					break OUT;
			}
		}
	}

	// skipCommaWhitespace: skip comma and whitespace
	private final void skipCommaWhitespace() {
		// Skips whitespace, then at most one comma or semicolon plus the whitespace after it; a
		// second separator is left as the current character.
		while (true) {
			switch (current) {
				case ' ':
				case '\t':
				case '\r':
				case '\n':
				advance();
				continue;
			}
			if (current == ',' || current == ';') {
				do {
					advance();
					switch (current) {
						case ' ':
						case '\t':
						case '\r':
						case '\n':
						continue;
					}
					break;
				} while (true);
			}
			break;
		}
	}

	// advance: Load next character
	private final void advance() {
		// Past the given length the current character becomes -1, which the loops here treat as
		// end of input.
		current = (pos == end) ? -1 :  data[pos++];
	}

	// parseMoveTo: Parse "move to" operation
	private final void parseMoveTo(int op) {
		advance(); // Advance: "m" or "M"
		skipWhitespace();
		error = 0;
		int x1 = parseNumber();
		skipCommaWhitespace();
		int y1 = parseNumber();
		if (error != 0)
			return;
		PathBuilder b = builder;
		// Relative moves add to the current point; both forms reset the control point so a
		// following smooth curve has nothing to reflect.
		if (op == 'm') {
			curX += x1;
			ctrlX = curX;
			curY += y1;
			ctrlY = curY;
		} else {
			curX = x1;
			ctrlX = curX;
			curY = y1;
			ctrlY = curY;
		}
		b.add(curX, curY, (byte) 1);
		skipCommaWhitespace();
	}

	// parseLineTo: Parse "line to" operation
	private final void parseLineTo(int op) {
		// After a move-to the current character is already a digit, so the letter is consumed only
		// when it is present.
		if (current == op)
			advance(); // Advance: "l" or "L"
		skipWhitespace();
		error = 0;
		// Coordinate pairs repeat until a character that cannot start a number, which is left in
		// place for parsePath to dispatch as the next command.
		while (true) {
			switch (current) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
				case '.':
				case '-':
				case '+':
					break;
				default:
					return;
			}
			int x1 = parseNumber();
			skipCommaWhitespace();
			int y1 = parseNumber();
			if (error != 0)
				return;
			PathBuilder b = builder;
			if (op == 'l') {
				curX += x1;
				ctrlX = curX;
				curY += y1;
				ctrlY = curY;
				b.add(curX, curY, (byte) 2);
			} else {
				curX = x1;
				ctrlX = curX;
				curY = y1;
				ctrlY = curY;
				b.add(curX, curY, (byte) 2);
			}
			skipCommaWhitespace();
		}
	}

	// parseNumber: Parse a number from path data
	private final int parseNumber() {
		bufLen = 0;
		boolean point = false;
		// The first character is stored unconditionally, then characters accumulate until
		// whitespace, a comma, a sign, a command letter or end of input, so a sign splits "1-2"
		// into 1 and -2.
		while (true) {
			// The buffer doubles when full, so long numbers are kept whole.
			if (bufLen >= buffer.length) {
				char[] tmp = new char[buffer.length << 1];
				for (int i = 0; i < bufLen; i++) 
					tmp[i] = buffer[i];
				buffer = tmp;
			}
			point |= current == '.';
			buffer[bufLen++] = (char) current;
			advance();

			switch (current) {
				case ' ':
				case '\t':
				case '\r':
				case '\n':
				case ',':
				case '+':
				case '-':
				case 'm':
				case 'M':
				case 'l':
				case 'L':
				case 'h':
				case 'H':
				case 'v':
				case 'V':
				case 'c':
				case 'C':
				case 'q':
				case 'Q':
				case 's':
				case 'S':
				case 't':
				case 'T':
				case 'a':
				case 'A':
				case 'z':
				case 'Z':
					break;
				default:
					if (current != -1)
						continue;
			}
			break;
		}
		int n;
		PARSE: {
			// Digits are accumulated as a negative value, the way Integer.parseInt does it, so the
			// range reaches Integer.MIN_VALUE; only '-' is read as a sign here. For "-12" the
			// result goes -1 then -12 and is kept; for "34" it goes to -34 and is negated.
			if (fastParse && !point) {
				// Integer-only parsing
				char[] data = buffer;
				int len = bufLen; 
				FloatParser.error = 0;
				int radix = 10;
				int result = 0;
				int multmin;
				int digit;
				if (len > 0) {
					int limit = -Integer.MAX_VALUE;
					int i = 0;
					boolean negative;
					if (data[i] == '-') {
						negative = true;
						limit = Integer.MIN_VALUE;
						i++;
					} else {
						negative = false;
					}
					multmin = limit / radix; 
					if (i < len) {
						digit = Character.digit(data[i++], 10);
						if (digit < 0) {
							FloatParser.error = 1;
							n = 0;
							break PARSE;
						} else {
							result = -digit;
						}
					}
					while (i < len) {
						digit = Character.digit(data[i++], 10);
						if (digit < 0) {
							FloatParser.error = 1;
							n = 0;
							break PARSE;
						}
						// Fails before multiplying when one more digit would push the result past
						// the limit divided by ten.
						if (result < multmin) {
							FloatParser.error = 1;
							n = 0;
							break PARSE;
						}
						result *= radix;
						// Checks that subtracting the digit stays at or above the limit, so an
						// overflow sets the error instead of wrapping.
						if (result < limit + digit) {
							FloatParser.error = 1;
							n = 0;
							break PARSE;
						}
						result -= digit;
					}
					// A lone '-' has no digits, so i stays 1 and the number counts as an error.
					if (negative)
						if (i > 1)
							n = result;
						else {
							FloatParser.error = 1;
							n = 0;
						}
					else
						n = -result;
				} else {
					FloatParser.error = 1;
					n = 0;
				}
			} else {
				n = FloatParser.parseFloat(buffer, 0, bufLen);
				// A number with a decimal point in a whole-unit parse is rounded half up: "10.5"
				// gives 11.
				if (fastParse)
					n = n + 128 >> 8;
			}
		}
		// FloatParser.error is a shared static, so it is read right after each number, before the
		// next parse overwrites it.
		error |= FloatParser.error;
		return n;
	}

	// parsePath: Parse a path
	public final PathBuilder parsePath(char[] d, int len, boolean flipY) {
		// Every call starts a new builder and resets the cursor and point fields, so one parser
		// instance can handle several paths in turn.
		builder = new PathBuilder(20);
		error = 0;
		// Numbers in this parse are whole units; those without a decimal point go through the
		// integer path.
		fastParse = true;

		data = d;
		pos = 0;
		end = len;
		curX = curY = ctrlX = ctrlY = 0;

		// Load the first command
		advance();
		while (true) {

			// Parse command
			switch (current) {
				case ' ':
				case '\t':
				case '\r':
				case '\n':
					// Skip whitespace
					advance();
				continue;
				case 'm':

					// Parse a relative "m" (move to) command, further pairs are relative "line to"s
					parseMoveTo('m');
					if (error != 0)
						break;
					parseLineTo('l');
				break;
				case 'M':

					// Parse an absolute "M" (move to) command, further pairs are absolute "line to"s
					parseMoveTo('M');
					if (error != 0)
						break;
					parseLineTo('L');
				break;
				case 'l':

					// Parse a relative "l" (line to) command
					parseLineTo('l');
				break;
				case 'L':

					// Parse an absolute "L" (line to) command
					parseLineTo('L');
				break;

				case 'c':
				case 'C':
				case 'q':
				case 'Q':
				case 's':
				case 'S':
				case 't':
				case 'T':
				case 'h':
				case 'H':
				case 'v':
				case 'V':
					// The letter is kept so the do-loop can repeat the same command for each
					// further group of numbers, as SVG allows.
					int op = current;

					// Parse a general Bezier curve command
					advance();
					skipWhitespace();
					error = 0;
					OUT:
					do {
						int sx, sy, x1, y1, x2, y2, x3, y3;
						switch (current) {
							case '-':
							case '+':
							case '.':
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9':
							break;
							default:
							break OUT;
						}
						switch (op) {
							case 'c':
								x1 = parseNumber();
								skipCommaWhitespace();
								y1 = parseNumber();
								skipCommaWhitespace();
								x2 = parseNumber();
								skipCommaWhitespace();
								y2 = parseNumber();
								skipCommaWhitespace();
								x3 = parseNumber();
								skipCommaWhitespace();
								y3 = parseNumber();
								if (error != 0)
									break OUT;
								// Java evaluates arguments left to right, so both control points
								// use the current point from before the segment and curX += x3
								// updates it last.
								builder.curveTo(curX + x1, curY + y1, ctrlX = curX + x2, ctrlY = curY + y2, curX += x3, curY += y3);
							break;
							case 'C':
								x1 = parseNumber();
								skipCommaWhitespace();
								y1 = parseNumber();
								skipCommaWhitespace();
								x2 = parseNumber();
								skipCommaWhitespace();
								y2 = parseNumber();
								skipCommaWhitespace();
								x3 = parseNumber();
								skipCommaWhitespace();
								y3 = parseNumber();
								if (error != 0)
									break OUT;
								builder.curveTo(x1, y1, x2, y2, x3, y3);
								ctrlX = x2;
								ctrlY = y2;
								curX = x3;
								curY = y3;
							break;
							case 's':
								x1 = parseNumber();
								skipCommaWhitespace();
								y1 = parseNumber();
								skipCommaWhitespace();
								x2 = parseNumber();
								skipCommaWhitespace();
								y2 = parseNumber();
								if (error != 0)
									break OUT;
								// Reflects the previous control point: with current (10,10) and
								// control (6,4) the first control point becomes (14,16).
								sx = (curX << 1) - ctrlX;
								sy = (curY << 1) - ctrlY;
								builder.curveTo(sx, sy, ctrlX = curX + x1, ctrlY = curY + y1, curX += x2, curY += y2);
							break;
							case 'S':
								x1 = parseNumber();
								skipCommaWhitespace();
								y1 = parseNumber();
								skipCommaWhitespace();
								x2 = parseNumber();
								skipCommaWhitespace();
								y2 = parseNumber();
								if (error != 0)
									break OUT;
								sx = (curX << 1) - ctrlX;
								sy = (curY << 1) - ctrlY;
								builder.curveTo(sx, sy, x1, y1, x2, y2);
								curX = x2;
								curY = y2;
								ctrlX = x1;
								ctrlY = y1;
							break;
							case 't':
								x1 = parseNumber();
								skipCommaWhitespace();
								y1 = parseNumber();
								if (error != 0)
									break OUT;
								sx = (curX << 1) - ctrlX;
								sy = (curY << 1) - ctrlY;
								// The reflected point is stored as the new control point so a
								// following t or T chains from it.
								builder.add(ctrlX = sx, ctrlY = sy, (byte) 3);
								builder.add(curX += x1, curY += y1, (byte) 3);
							break;
							case 'T':
								x1 = parseNumber();
								skipCommaWhitespace();
								y1 = parseNumber();
								if (error != 0)
									break OUT;
								sx = (curX << 1) - ctrlX;
								sy = (curY << 1) - ctrlY;
								builder.add(ctrlX = sx, ctrlY = sy, (byte) 3);
								builder.add(curX = x1, curY = y1, (byte) 3);
							break;
							case 'h':
								x1 = parseNumber();
								if (error != 0)
									break OUT;
								// Horizontal and vertical moves are added as plain line points and
								// set the control point to the new current point.
								builder.add(ctrlX = curX += x1, ctrlY = curY, (byte) 2);
							break;
							case 'H':
								x1 = parseNumber();
								if (error != 0)
									break OUT;
								builder.add(ctrlX = curX = x1, ctrlY = curY, (byte) 2);
							break;
							case 'v':
								y1 = parseNumber();
								if (error != 0)
									break OUT;
								builder.add(ctrlX = curX, ctrlY = curY += y1, (byte) 2);
							break;
							case 'V':
								y1 = parseNumber();
								if (error != 0)
									break OUT;
								builder.add(ctrlX = curX, ctrlY = curY = y1, (byte) 2);
							break;
							case 'q':
								x1 = parseNumber();
								skipCommaWhitespace();
								y1 = parseNumber();
								skipCommaWhitespace();
								x2 = parseNumber();
								skipCommaWhitespace();
								y2 = parseNumber();
								if (error != 0)
									break OUT;
								builder.add(ctrlX = curX + x1, ctrlY = curY + y1, (byte) 3);
								builder.add(curX += x2, curY += y2, (byte) 3);
							break;
							case 'Q':
								x1 = parseNumber();
								skipCommaWhitespace();
								y1 = parseNumber();
								skipCommaWhitespace();
								x2 = parseNumber();
								skipCommaWhitespace();
								y2 = parseNumber();
								if (error != 0)
									break OUT;
								// Absolute quadratic: the control point and end point are added as
								// two points of kind 3.
								builder.add(x1, y1, (byte) 3);
								builder.add(x2, y2, (byte) 3);
								curX = x2; curY = y2;
								ctrlX = x1; ctrlY = y1;
							break;
						}
						skipCommaWhitespace();
					} while (true);
				break;

				// Parse a "close path" command
				case 'z':
				case 'Z':
					advance();
					builder.close();
					PathBuilder p = builder;
					// Move back to the start of the last subpath
					Point pp = new Point();
					// Scans back for the last move-to point so relative commands after the close
					// start from that subpath's origin.
					for (int cc = p.size - 1; cc >= 0; cc--) {
						if (p.ops[cc] == 1) {
							pp.x = p.xs[cc];
							pp.y = p.ys[cc];
							break;
						}
					}
					curX = pp.x;
					curY = pp.y;
				continue;
				default:
				// An unknown character skips ahead to the next move-to or to end of input, and
				// parsing resumes there.
				if (current != -1) {
					error |= 16;
					// Skip unknown data up to the next "move to" command
					while (current != 'M' && current != 'm' && current != -1)
						advance();
					continue;
				}
				break;
			}
			// Commands that stopped on a bad number end the loop here; otherwise the next
			// character is dispatched.
			if (error != 0)
				break;
			if (current != -1)
				continue;
			// Finish
			break;
		}
		skipWhitespace();
		// Any recorded error discards the partial path and returns a closed 256 by 256 square at
		// the origin.
		if (error != 0) {
			// Replace an unparsable path with a square
			int w = 256;
			int h = 256;
			PathBuilder b = new PathBuilder(6);
			b.add(0, 0, (byte) 1);
			b.add(w, 0, (byte) 2);
			b.add(w, h, (byte) 2);
			b.add(0, h, (byte) 2);
			b.close();
			return b;
		}
		builder.compact();
		return builder;
	}
}
