/*
 * Parses path strings with PathParser and flattens the result into (x, y, op) triples. In these
 * cases op 1 is a move, 2 a line, 4 a cubic point, 3 a quadratic point and 5 a close carrying 0,
 * 0.
 */
package app.geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PathParserTest {

	private static int[] points(PathBuilder path) {
		int[] out = new int[path.size * 3];
		for (int i = 0; i < path.size; i++) {
			out[i * 3] = path.xs[i];
			out[i * 3 + 1] = path.ys[i];
			out[i * 3 + 2] = path.ops[i];
		}
		return out;
	}

	private static PathBuilder parse(String d) {
		return new PathParser().parsePath(d.toCharArray(), d.length(), true);
	}

	@Test
	public void absoluteCommands() {
		// H keeps y at 40, V keeps x at 50, and each curve point is its own triple.
		assertArrayEquals(new int[] { 10, 20, 1, 30, 40, 2, 50, 40, 2, 50, 60, 2,
				1, 2, 4, 3, 4, 4, 5, 6, 4, 7, 8, 3, 9, 10, 3, 0, 0, 5 },
				points(parse("M10 20L30 40H50V60C1 2 3 4 5 6Q7 8 9 10Z")));
	}

	@Test
	public void relativeCommandsMoveFromTheCurrentPoint() {
		// The pair after m is a relative line: 10 + 30 and 20 + 40 give 40, 60. After z the
		// current point is the subpath start, so m10 20 moves to 20, 40.
		assertArrayEquals(new int[] { 10, 20, 1, 40, 60, 2, 50, 60, 2, 50, 70, 2,
				51, 72, 4, 53, 74, 4, 55, 76, 4, 62, 84, 3, 64, 86, 3, 0, 0, 5, 20, 40, 1 },
				points(parse("m10 20 30 40h10v10c1 2 3 4 5 6q7 8 9 10zm10 20")));
	}

	@Test
	public void decimalNumbersAreRoundedToWholeUnits() {
		// 10.5 becomes 11, 30.25 becomes 30 and -4.5 becomes -4, so halves round upward.
		assertArrayEquals(new int[] { 11, 20, 1, 30, -4, 2 }, points(parse("M10.5 20L30.25 -4.5")));
		// Parsing from offset 1 to 4 skips the M; 1.5 times 256 gives 384.
		assertEquals(384, FloatParser.parseFloat("M1.5".toCharArray(), 1, 4));
	}

	@Test
	public void unparsablePathGivesTheSquare() {
		// The x makes the path unparsable, so a square with sides of 256 is returned.
		assertArrayEquals(new int[] { 0, 0, 1, 256, 0, 2, 256, 256, 2, 0, 256, 2, 0, 0, 5 },
				points(parse("M10 x")));
	}
}
