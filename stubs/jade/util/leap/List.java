// Stand-in for jade.util.leap.List of the JADE agent platform, which no registry serves.
package jade.util.leap;

/**
 * An ordered collection.
 */
public interface List {
	boolean add(Object o);

	Iterator iterator();
}
