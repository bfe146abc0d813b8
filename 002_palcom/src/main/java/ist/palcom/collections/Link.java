package ist.palcom.collections;

/**
 * A node of an intrusive, doubly linked LinkedList; it sits in at most one list at a time.
 */
public class Link {
	Link next, prev;

	public Link getNext() {
		return next;
	}

	public Link getPrev() {
		return prev;
	}
}
