package ist.palcom.storage.tags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A map from a key to all the values put under it. Keys iterate in the order they were first put,
 * values in the order they were put.
 */
public class OrderedMap {
	private final LinkedHashMap<Object, ArrayList<Object>> map = new LinkedHashMap<Object, ArrayList<Object>>();

	public void put(Object key, Object value) {
		map.computeIfAbsent(key, k -> new ArrayList<Object>()).add(value);
	}

	/**
	 * All values put under the key; none for an unknown key.
	 */
	public Object[] get(Object key) {
		ArrayList<Object> values = map.get(key);
		return values == null ? new Object[0] : values.toArray();
	}

	public Set<Object> keySet() {
		return map.keySet();
	}
}
