// Stand-in for jade.util.leap.Set of the JADE agent platform, which no registry serves.
package jade.util.leap;

/**
 * A collection without repeats, such as the keys of a Map.
 */
public interface Set {
	Iterator iterator();
}
