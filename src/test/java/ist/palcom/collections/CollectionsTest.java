package ist.palcom.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class CollectionsTest {
	/** Keys are equal by equals(); a replaced key keeps its place; values() and keySet() agree in order. */
	@Test
	public void testLinearMapOrderAndEquality() {
		LinearMap map = new LinearMap();
		map.put("c", 1);
		map.put("a", 2);
		map.put("b", 3);
		assertEquals(1, map.put(new String("c"), 4));
		assertEquals(2, map.remove("a"));
		assertEquals("[4, 3]", map.values().toString());
		assertEquals("[c, b]", Arrays.toString(map.keySet().toArray()));
	}

	/** Removing the last link lets the list append behind the new last one, both ways linked. */
	@Test
	public void testLinkedListRemoveLastThenAppend() {
		LinkedList list = new LinkedList();
		Link a = new Link(), b = new Link(), c = new Link();
		list.insertLast(a);
		list.insertLast(b);
		list.remove(b);
		list.insertLast(c);
		list.insertFirst(b);
		assertSame(b, list.getFirst());
		assertSame(a, b.getNext());
		assertSame(c, a.getNext());
		assertNull(c.getNext());
		assertEquals(3, list.getSize());
		// the back links follow every insert and remove
		assertNull(b.getPrev());
		assertSame(b, a.getPrev());
		list.remove(a);
		assertSame(b, c.getPrev());
	}
}
