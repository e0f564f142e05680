package app.geom;

/**
 * Each slice owns a copy of its characters, so later changes to the source array do not change
 * equality or hashing.
 */
public final class CharSlice {

	public char[] chars;
	public int length;

	// CharSlice constructor (1)
	public CharSlice(char[] chars) {
		this.length = chars.length;
		this.chars = new char[length];
		System.arraycopy(chars, 0, this.chars, 0, this.length);
	}

	// CharSlice constructor (2)
	public CharSlice(char[] chars, int i, int n) {
		this.length = n;
		this.chars = new char[length];
		System.arraycopy(chars, i, this.chars, 0, this.length);
	}

	// equals: Compares two objects for equality
	public final boolean equals(java.lang.Object o) {
		if (this == o) {
			return true;
		} else if (o instanceof CharSlice) {
			CharSlice x = (CharSlice) o;
			return compareRegions(chars, 0, length, x.chars, 0, x.length) == 0;
		} else
			return false;
	}

	// hashCode: The same scheme as String.hashCode, so equal slices hash alike
	public final int hashCode() {
		int h = 0;
		for (int k = 0; k < length; k++)
			// h = 31*h + c: "ab" gives 31*97+98 = 3105.
			h = 31 * h + chars[k];
		return h;
	}

	// compareRegions: Compares two char regions
	public static int compareRegions(char[] v1, int i1, int l1, char[] v2, int i2, int l2) {
		// Comparison is by char code, then by length. "ab" against "abc" gives -1.
		int lim = l1 <= l2 ? l1 : l2;
		int k = 0;
		while (k < lim) {
			int c1 = v1[i1++];
			int c2 = v2[i2++];
			if (c1 != c2) {
				return c1 - c2;
			}
			k++;
		}
		return l1 - l2;
	}
}
