package ist.palcom.collections;

/**
 * A node of an intrusive LinkedList; it sits in at most one list at a time.
 */
public class Link {
	Link next;

	public Link getNext() {
		return next;
	}
}
