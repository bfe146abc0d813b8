package ist.palcom.collections;

import java.util.ArrayList;

/**
 * Map kept in insertion order, with keys compared by equals(); values() and keySet() list the
 * entries in the same order.
 */
public class LinearMap {
	private final ArrayList<Object> keys = new ArrayList<Object>();
	private final ArrayList<Object> values = new ArrayList<Object>();

	/** An existing key keeps its position; returns the value it replaces, or null. */
	public Object put(Object key, Object value) {
		int i = keys.indexOf(key);
		if (i < 0) {
			keys.add(key);
			values.add(value);
			return null;
		}
		return values.set(i, value);
	}

	public Object get(Object key) {
		int i = keys.indexOf(key);
		return i < 0 ? null : values.get(i);
	}

	/** Returns the removed value, or null. */
	public Object remove(Object key) {
		int i = keys.indexOf(key);
		if (i < 0) {
			return null;
		}
		keys.remove(i);
		return values.remove(i);
	}

	public boolean containsKey(Object key) {
		return keys.contains(key);
	}

	public void clear() {
		keys.clear();
		values.clear();
	}

	public boolean isEmpty() {
		return keys.isEmpty();
	}

	public int size() {
		return keys.size();
	}

	/** A copy. */
	public ArrayList<Object> values() {
		return new ArrayList<Object>(values);
	}

	/** A copy. */
	public LinearSet keySet() {
		LinearSet set = new LinearSet();
		for (Object key : keys) {
			set.add(key);
		}
		return set;
	}
}
