/*
 * Maps keys to values with separate chaining; the constructor's kind picks how keys hash and
 * compare, with kind 0 using the FloatParser code field and kind 1 the CharSlice contents. put and
 * get share hashOf and keysEqual, so both choose the bucket the same way and match an entry on its
 * stored hash first, then on its key. The table grows inside put once the entry count reaches
 * three quarters of the bucket count.
 */
package app.geom;

// Hash table keyed by FloatParser (kind 0) or CharSlice (kind 1) objects
public final class KeyedTable {

	private int keyKind;
	private Link[] buckets;
	private int count;
	private int threshold;

	public KeyedTable(int keyKind, int len) {
		this.keyKind = keyKind;
		// A non-positive size falls back to 11 buckets, which gives a threshold of 8.
		if (len < 0 || len == 0)
			len = 11;
		this.buckets = new Link [len];
		this.threshold = len * 75 / 100; // max load
	}

	// get: Gets a value by key
	public final Object get(Object key) {
		if (key != null) {
			Link[] table = buckets;
			int hash = hashOf(key);
			// Masking the sign bit keeps the bucket index non-negative when the hash is negative.
			Link node = table[(hash & 0x7FFFFFFF) % table.length];
			while (true) {
				if (node == null) break;
				Link entry = node;
				if (entry.hash == hash && keysEqual(entry.key, key)) {
					return entry.value;
				}
				node = entry.next;
			}
		}
		return null;
	}

	// put: Puts a key/value in the hash table
	public final int put(Object key, Object value) {
		// Null keys or values are refused with -1, which lets get use null to mean the key is
		// absent.
		if (value == null || key == null)
			return -1;
		Link[] table = buckets;
		int hash = hashOf(key);
		int i = (hash & 0x7FFFFFFF) % table.length;
		Link node = table[i];
		while (true) {
			if (node == null) {
				break;
			}
			Link entry = node;
			if (entry.hash == hash && keysEqual(entry.key, key)) {
				entry.value = value;
				return 0;
			}
			node = entry.next;
		}
		// Growth happens before inserting: the ninth entry in an 11-bucket table moves all chains
		// into 23 buckets with threshold 17, then put is called again because the local table and
		// index still refer to the old array.
		if (count >= threshold) {
			int oldCapacity = buckets.length;
			Link[] oldMap = buckets;
			int newCapacity = (oldCapacity << 1) + 1;
			Link[] newMap = new Link [newCapacity];
			threshold = newCapacity * 75 / 100;
			buckets = newMap;
			int i1 = oldCapacity;
			while (true) {
				int idx = i1 - 1;
				if (i1 <= 0) {
					break;
				}
				node = oldMap[idx];
				while (true) {
					if (node == null) {
						break;
					}
					Link node2 = node;
					node = node2.next;
					int index = (node2.hash & 0x7FFFFFFF) % newCapacity;
					node2.next = newMap[index];
					newMap[index] = node2;
				}
				i1 = idx;
			}
			return put(key, value);
		}
		Link entry = new Link();
		entry.hash = hash;
		entry.key = key;
		entry.value = value;
		entry.next = table[i];
		table[i] = entry;
		count++;
		return 0;
	}

	// hashOf: Hashes a key
	private int hashOf(Object key) {
		int hash = 0;
		switch (keyKind) {
			case 0:
				hash = ((FloatParser) key).code;
			break;
			case 1:
				hash = ((CharSlice) key).hashCode();
			break;
		}
		return hash;
	}

	// keysEqual: Compares two keys
	private boolean keysEqual(Object key1, Object key2) {
		boolean eq = false;
		switch (keyKind) {
			case 0:
				FloatParser x = (FloatParser) key1;
				FloatParser y = (FloatParser) key2;
				eq = x.code == y.code;
			break;
			case 1:
				CharSlice x0 = (CharSlice) key1;
				CharSlice y0 = (CharSlice) key2;
				eq = CharSlice.compareRegions(x0.chars, 0, x0.length, y0.chars, 0, y0.length) == 0;
			break;
		}
		return eq;
	}
}
