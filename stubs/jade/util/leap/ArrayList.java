// Stand-in for jade.util.leap.ArrayList of the JADE agent platform, which no registry serves.
package jade.util.leap;

/**
 * A List backed by a java.util.ArrayList.
 */
public class ArrayList implements List {
	private final java.util.ArrayList<Object> items = new java.util.ArrayList<Object>();

	public boolean add(Object o) {
		return items.add(o);
	}

	public Iterator iterator() {
		return Iterator.over(items.iterator());
	}
}
