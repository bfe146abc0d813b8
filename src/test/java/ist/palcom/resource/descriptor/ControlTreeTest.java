/*
 * Builds a proxy for a service with an In and an Out command, and checks four things. Invoking or
 * updating a command sends a CommandEvent to the receiver registered for that command's direction.
 * Events and copies carry their own parameter data. A command written to a Message parses back
 * with the same fields. Lookups reach into groups. Receiver overrides putEvent to keep events in a
 * list, so deliveries can be inspected with no scheduler running.
 */
package ist.palcom.resource.descriptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.mal.Message;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.services.ControlItemFactory;
import ist.palcom.xml.XMLException;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The control tree a service is driven through, built as EchoService builds it.
 */
public class ControlTreeTest {
	/** Keeps the events put to it. */
	static class Receiver extends PalcomThread {
		final ArrayList<Event> events = new ArrayList<Event>();

		public void putEvent(Event e) {
			events.add(e);
		}

		/**
		 * Never started; only putEvent is used.
		 */
		public void run() {
		}
	}

	/**
	 * Both commands carry one text/plain param named value. addControlItemAndInfo registers the
	 * info as well, which is what lets getInfo().lookupCommand find them.
	 */
	static ServiceProxy echoProxy() {
		ServiceProxy sp = new ServiceProxy("EchoService");
		Command inCommand = new Command("In", "in");
		inCommand.addParamAndInfo(new Param("value", "text/plain"));
		sp.addControlItemAndInfo(inCommand);
		Command outCommand = new Command("Out", "out");
		outCommand.addParamAndInfo(new Param("value", "text/plain"));
		sp.addControlItemAndInfo(outCommand);
		return sp;
	}

	@Test
	public void invokedCommandReachesTheReceiverOfItsDirection() {
		ServiceProxy sp = echoProxy();
		Receiver in = new Receiver(), out = new Receiver();
		sp.addInCommandReceiver(in);
		sp.addOutCommandReceiver(out);
		Command outCommand = (Command) sp.findItem("Out");
		assertEquals("out", outCommand.getDirection());
		assertEquals("Out", sp.getInfo().lookupCommand("Out").getID());
		outCommand.getParam("value").setData("hello".getBytes());
		outCommand.invoke();
		assertEquals(0, in.events.size());
		CommandEvent event = (CommandEvent) out.events.get(0);
		assertSame(sp, event.getSource());
		// The event holds a different Command object than the one invoked, yet its param still has
		// the bytes set before invoke.
		assertNotSame(outCommand, event.getCommand());
		assertArrayEquals("hello".getBytes(), event.getCommand().getParam("value").getData());
		assertNull(sp.findItem("Missing"));
	}

	@Test
	public void copyAndUpdateCarryParameterData() {
		ServiceProxy sp = echoProxy();
		Receiver in = new Receiver();
		sp.addInCommandReceiver(in);
		Command received = new Command("In", "in");
		received.addParamAndInfo(new Param("value", "text/plain", "abc".getBytes()));
		sp.update(received);
		Command delivered = ((CommandEvent) in.events.get(0)).getCommand();
		assertArrayEquals("abc".getBytes(), delivered.getParam(0).getData());
		Command copy = delivered.getCopy();
		// Changing the delivered command after copying leaves the copy's bytes as abc, so the copy
		// holds its own params.
		delivered.getParam(0).setData("changed".getBytes());
		assertArrayEquals("abc".getBytes(), copy.getParam("value").getData());
		assertEquals(delivered.getInfo(), copy.getInfo());
		assertSame(sp, copy.getServiceProxy());
		// This command has the same id but direction out, so nothing more reaches the In receiver
		// and the count stays at one.
		sp.update(new Command("In", "out"));
		assertEquals(1, in.events.size());
	}

	@Test
	public void messageReadBackGivesTheSameCommandAndData() throws XMLException {
		// Every byte value from 0 to 255 appears once, so the binary param goes through the wire
		// format with no value skipped.
		byte[] binary = new byte[256];
		for (int i = 0; i < binary.length; i++)
			binary[i] = (byte) i;
		Command c = new Command("Show", "in");
		c.setHelp("shows");
		c.addParamAndInfo(new Param("text", "text/plain", "caf\u00e9".getBytes()));
		// A param with no data reads back with null data, not an empty array.
		c.addParamAndInfo(new Param("empty", "text/plain"));
		c.addParamAndInfo(new Param("image", "image/png", binary));
		Message m = c.getMessage();
		// getTotalLength sizes the buffer exactly for a write at offset 0, and parse reads back
		// the same span.
		byte[] wire = new byte[m.getTotalLength()];
		m.write(wire, 0);
		Command read = (Command) new ControlItemFactory().createFromMessage(Message.parse(wire, 0, wire.length));
		assertEquals("Show", read.getID());
		assertEquals("in", read.getDirection());
		assertEquals("shows", read.getInfo().getHelp());
		assertEquals(3, read.getNumParam());
		assertArrayEquals("caf\u00e9".getBytes(), read.getParam("text").getData());
		assertNull(read.getParam("empty").getData());
		assertArrayEquals(binary, read.getParam("image").getData());
		assertEquals("image/png", read.getParam(2).getType());
		// sending leaves the original's description as it was
		assertEquals(0, c.getParam(1).getDataRef());
	}

	@Test
	public void groupsAreSearchedThrough() {
		ServiceProxy sp = echoProxy();
		Group g = new Group("mirrorer");
		Command mirror = new Command("MirrorOut", "out");
		mirror.addParamAndInfo(new Param("v", "text/plain"));
		g.addControlItemAndInfo(mirror);
		sp.addControlItemAndInfo(g);
		// The group was filled before being added, yet adding it to the proxy still lets the proxy
		// find the command by id and sets the proxy as the command's proxy.
		assertSame(mirror, sp.findItem("MirrorOut"));
		assertSame(sp, mirror.getServiceProxy());
		Command probe = new Command("MirrorOut", "out");
		// A fresh command matches by id and direction; the same id with direction in finds
		// nothing.
		assertSame(mirror, sp.findMatchingCommand(probe));
		assertNull(sp.findMatchingCommand(new Command("MirrorOut", "in")));
		assertTrue(sp.getInfo().lookupCommand("MirrorOut") instanceof CommandInfo);
	}
}
