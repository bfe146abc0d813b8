// Stand-in for jade.util.leap.Iterator of the JADE agent platform, which no registry serves.
package jade.util.leap;

/**
 * An iterator over a leap collection.
 */
public interface Iterator extends java.util.Iterator<Object> {

	/**
	 * The given java.util iterator as a leap one.
	 */
	static Iterator over(java.util.Iterator<?> it) {
		return new Iterator() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Object next() {
				return it.next();
			}

			public void remove() {
				it.remove();
			}
		};
	}
}
