// Stand-in for jade.util.leap.Map of the JADE agent platform, which no registry serves.
package jade.util.leap;

/**
 * A map from keys to values.
 */
public interface Map {
	Object put(Object key, Object value);

	Object remove(Object key);

	int size();

	Set keySet();
}
