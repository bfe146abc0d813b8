// Stand-in for jade.util.leap.HashMap of the JADE agent platform, which no registry serves.
package jade.util.leap;

/**
 * A Map backed by a java.util.HashMap.
 */
public class HashMap implements Map {
	private final java.util.HashMap<Object, Object> entries = new java.util.HashMap<Object, Object>();

	public Object put(Object key, Object value) {
		return entries.put(key, value);
	}

	public Object remove(Object key) {
		return entries.remove(key);
	}

	public int size() {
		return entries.size();
	}

	public Set keySet() {
		return () -> Iterator.over(entries.keySet().iterator());
	}
}
