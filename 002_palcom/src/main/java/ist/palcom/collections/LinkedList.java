/*
 * Chains Links between first and last and counts them. Inserts at either end take constant time
 * and use the link's own next and prev fields; remove walks from first and compares by identity.
 */
package ist.palcom.collections;

/**
 * Doubly linked list of Links, which carry the links themselves.
 */
public class LinkedList {
	private Link first, last;
	private int size;

	public Link getFirst() {
		return first;
	}

	public int getSize() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public void insertFirst(Link link) {
		// Overwrites the link's pointers, so the link is expected to be in no list.
		link.next = first;
		link.prev = null;
		if (first != null) {
			first.prev = link;
		}
		first = link;
		if (last == null) {
			last = link;
		}
		size++;
	}

	public void insertLast(Link link) {
		link.next = null;
		link.prev = last;
		if (last == null) {
			first = link;
		} else {
			last.next = link;
		}
		last = link;
		size++;
	}

	/** Does nothing if the link is not in this list. */
	public void remove(Link link) {
		Link previous = null;
		for (Link l = first; l != null; previous = l, l = l.next) {
			if (l == link) {
				if (previous == null) {
					first = l.next;
				} else {
					previous.next = l.next;
				}
				if (last == l) {
					last = previous;
				} else {
					// l is not last, so l.next exists; its prev is pointed at the predecessor that
					// the loop tracks.
					l.next.prev = previous;
				}
				// The removed link keeps no references into this list.
				l.next = l.prev = null;
				size--;
				return;
			}
		}
	}

	public void clear() {
		// Only the list forgets its links; they keep their old next and prev.
		first = last = null;
		size = 0;
	}
}
