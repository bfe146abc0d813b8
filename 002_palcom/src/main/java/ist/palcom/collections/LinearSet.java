/*
 * Holds distinct objects in the order first added, comparing by equals; every operation scans the
 * list, so its cost grows with the size.
 */
package ist.palcom.collections;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Set kept in insertion order, with elements compared by equals().
 */
public class LinearSet {
	private final ArrayList<Object> elements = new ArrayList<Object>();

	public boolean add(Object o) {
		// A duplicate returns false and leaves the order unchanged.
		return !elements.contains(o) && elements.add(o);
	}

	public boolean contains(Object o) {
		return elements.contains(o);
	}

	public boolean remove(Object o) {
		return elements.remove(o);
	}

	public Iterator<Object> iterator() {
		return elements.iterator();
	}

	public Object[] toArray() {
		return elements.toArray();
	}
}
