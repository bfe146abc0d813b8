/*
 * Builds messages with header nodes and nested parts, writes them to a byte array, parses them
 * back and checks what survives. The second test checks that getCopy separates the data and the
 * header list, while setHeaderNodes shares the list it is given.
 */
package ist.palcom.mal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ist.palcom.collections.LinkedList;

import org.junit.Test;

public class MessageTest {
	@Test
	public void headerNodesAndNestedPartsSurviveTheWire() {
		// inner is a type-43 message holding one data part, and it is nested as m's second part.
		Message inner = new Message((byte) 43);
		inner.addPart(new Message("x".getBytes()));
		Message m = new Message((byte) 43);
		m.addPart(new Message(new MessageHeaderNode((byte) 83, new String[] { "1", "2" })));
		m.addPart(inner);
		m.insertHeaderNodeLast(new MessageHeaderNode((byte) 99, (byte) 109, new String[] { null, "\u00e9" }));
		m.insertHeaderNodeFirst(new MessageHeaderNode((byte) 'X'));
		// The buffer is sized by getTotalLength, and write must report that it filled it exactly.
		byte[] wire = new byte[m.getTotalLength()];
		assertEquals(wire.length, m.write(wire, 0));
		Message read = Message.parse(wire, 0, wire.length);
		// A message with parts parses to a MultiPartMessage whose raw data equals the written
		// bytes.
		assertTrue(read instanceof MultiPartMessage);
		assertArrayEquals(wire, read.getRawData());
		MessageHeaderNode first = (MessageHeaderNode) read.getHeaderNodes().getFirst();
		assertEquals('X', first.getFormatIdentifier());
		MessageHeaderNode second = (MessageHeaderNode) first.getNext();
		assertEquals(109, second.getFunctionIdentifier());
		assertNull(second.getData()[0]);
		assertEquals("\u00e9", second.getData()[1]);
		// The first part carries only a header node and reads back with type -1.
		assertEquals(-1, read.getPart(0).getType());
		assertEquals("2", ((MessageHeaderNode) read.getPart(0).getHeaderNodes().getFirst()).getData()[1]);
		assertArrayEquals("x".getBytes(), read.getPart(1).getPart(0).getData());
	}

	@Test
	public void dataNodeAloneParsesAndCopiesStandApart() {
		// The data view starts at offset 3 and runs 4 bytes, so only "load" is written and read
		// back.
		Message m = new Message("payload".getBytes(), 3, 4);
		m.insertHeaderNodeLast(new MessageHeaderNode((byte) 45, new String[] { "m1", "1", "1" }));
		m.setSenderDeviceID("urn:palcom://a");
		byte[] node = new byte[m.getNodeAndDataLength()];
		m.writeDataNodeToBuffer(node, 0);
		Message data = Message.parse(node, 0, node.length);
		assertArrayEquals("load".getBytes(), data.getData());
		// writeDataNodeToBuffer writes just the data node, without the header node added above.
		assertEquals(0, data.getHeaderNodesLength());
		Message copy = m.getCopy();
		// Changing the copy's data and clearing its header nodes leave m untouched, while the
		// sender ID is carried into the copy.
		copy.getData()[0] = 'X';
		copy.getHeaderNodes().clear();
		assertEquals('l', m.getData()[0]);
		assertEquals("urn:palcom://a", copy.getSenderDeviceID());
		LinkedList shared = m.getHeaderNodes();
		Message a = new Message(), b = new Message();
		a.setHeaderNodes(shared);
		b.setHeaderNodes(shared);
		a.insertHeaderNodeLast(new MessageHeaderNode((byte) 45));
		// Both messages hold the same list, so a node added through a is seen through b.
		assertEquals(1, b.getHeaderNodes().getSize());
		assertEquals(1, shared.getSize());
	}
}
