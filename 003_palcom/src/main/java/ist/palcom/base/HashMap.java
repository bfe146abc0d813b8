package ist.palcom.base;

import java.util.Iterator;

/**
 * java.util.HashMap that also iterates over its values.
 */
public class HashMap<K, V> extends java.util.HashMap<K, V> {
	public Iterator<V> iterator() {
		return values().iterator();
	}
}
