/*
 * Keeps objects in an array that starts with four slots and grows as add needs it, with size
 * counting the used slots at the front.
 */
package app.geom;

public final class ObjectList {

	public int size;
	public Object[] elements;

	// ObjectList constructor
	public ObjectList(int capacity) {
		super();
		elements = new Object[4];
		size = 0;
	}

	// add: Add an item
	public final void add(Object object) {
		int length;
		if ((length = size + 1) > elements.length) {
			grow(length);
		}
		this.elements[size++] = object;
	}

	// grow: Expands the list capacity
	private void grow(int minCapacity) {
		int length = elements.length;
		int oldLength = length;
		// Doubles the array, or takes the requested size if that is larger, then copies only the
		// used slots.
		int newCapacity = oldLength << 1;
		int minCap = minCapacity;
		if (newCapacity < minCap) {
			newCapacity = minCap;
		}
		Object[] oldElements = this.elements;
		this.elements = new Object[newCapacity];
		System.arraycopy(oldElements, 0, this.elements, 0, size);
	}
}
