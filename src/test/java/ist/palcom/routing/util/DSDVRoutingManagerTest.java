/*
 * Tests DSDVRoutingManager by calling it directly. A proxy media manager records each send's
 * message and next hop, and a listener collects the events the manager delivers. update(neighbour,
 * triples, time) feeds an advertised table of destination, sequence number and metric triples, and
 * expire(time) ages the routes. Each result is read back through table() in the same triple form.
 * The last test runs the receiver and sender programs in two separate JVMs and checks their
 * printed lines instead.
 */
package ist.palcom.routing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.util.messages.AbstractRoutingMessage;
import ist.palcom.routing.util.messages.ForwardedMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DSDVRoutingManagerTest {
	private static final String ME = "urn:palcom://dsdv-test";
	private static final int EXPIRY = DSDVRoutingManager.EXPIRY;

	/** The next hops that the media manager was asked to send to, and what. */
	private final List<String> sentTo = new ArrayList<String>();
	/**
	 * Kept in step with sentTo: entry i of both lists comes from the same send call.
	 */
	private final List<Message> sent = new ArrayList<Message>();
	private final List<Event> delivered = new ArrayList<Event>();
	private final DSDVRoutingManager dsdv;

	public DSDVRoutingManagerTest() {
		// Only send is recorded, with args[0] as the message and args[1] as the next hop, and it
		// answers true. Every other call answers null.
		MediaManager mal = (MediaManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { MediaManager.class }, (proxy, method, args) -> {
					if (!method.getName().equals("send")) {
						return null;
					}
					sent.add((Message) args[0]);
					sentTo.add((String) args[1]);
					return true;
				});
		// The manager's own URN is ME, so every table read below starts with the entry "ME 0 0".
		dsdv = new DSDVRoutingManager(new PalcomScheduler(), mal, null, new URN(ME));
		// putEvent adds straight to delivered, so a delivery is visible as soon as the manager
		// hands it over, without the thread ever running.
		dsdv.registerAsListener(new PalcomThread() {
			public void run() {
			}

			public void putEvent(Event e) {
				delivered.add(e);
			}
		});
	}

	/**
	 * Entries are joined with spaces, so "A 2 1" reads as destination A, sequence number 2, metric
	 * 1.
	 */
	private String table() {
		return String.join(" ", dsdv.table());
	}

	/** Newer sequence numbers win, equal ones only with fewer hops; broken and own routes are not taken. */
	@Test
	public void testRouteUpdateRules() {
		// A's own entry (2, 0) is stored one hop further, as A 2 1, and B (4, 1) becomes B 4 2. C
		// with metric 16 is broken and is not taken, and ME's own entry is never taken.
		dsdv.update("A", new String[] { "A", "2", "0", "B", "4", "1", "C", "5", "16", ME, "8", "1" }, 0);
		assertEquals(ME + " 0 0 A 2 1 B 4 2", table());
		// B advertises itself with the same sequence number 4 and metric 0, giving 1 hop instead
		// of 2, so the direct route replaces the one via A.
		dsdv.update("B", new String[] { "B", "4", "0" }, 0);
		// A now offers B at sequence 2, which is older than the stored 4 and is ignored, while A's
		// own newer 4 is taken.
		dsdv.update("A", new String[] { "A", "4", "0", "B", "2", "0" }, 0);
		assertEquals(ME + " 0 0 A 4 1 B 4 1", table());
		assertTrue(dsdv.send(new Message(), "B"));
		// Sequence 6 beats 4 even though the route via A has two hops, so B now goes through A.
		dsdv.update("A", new String[] { "A", "6", "0", "B", "6", "1" }, 0);
		assertEquals(ME + " 0 0 A 6 1 B 6 2", table());
		// The next hop is now A, and the message is wrapped as a ForwardedMessage addressed to B.
		assertTrue(dsdv.send(new Message(), "B"));
		assertEquals(List.of("B", "A"), sentTo);
		assertNull(AbstractRoutingMessage.getRoutingMessage(sent.get(0)));
		assertEquals("B", ((ForwardedMessage) AbstractRoutingMessage.getRoutingMessage(sent.get(1))).getDestination());
	}

	/** A route not renewed breaks (infinite metric, odd number), takes only a newer number, and is dropped. */
	@Test
	public void testRouteExpiry() {
		dsdv.update("A", new String[] { "A", "2", "0" }, 0);
		// The route was last renewed at time 0, so it survives until expire reaches EXPIRY.
		dsdv.expire(EXPIRY - 1);
		assertEquals(ME + " 0 0 A 2 1", table());
		dsdv.expire(EXPIRY);
		// On breaking, the sequence number goes from 2 to the odd 3 and the metric to 16.
		assertEquals(ME + " 0 0 A 3 16", table());
		// A broken route refuses the send and records nothing, which is why sentTo later holds one
		// entry.
		assertFalse(dsdv.send(new Message(), "A"));
		// Sequence 2 is older than the broken route's 3, so this advertisement is not taken.
		dsdv.update("A", new String[] { "A", "2", "0" }, EXPIRY);
		dsdv.expire(2 * EXPIRY - 1);
		assertEquals(ME + " 0 0 A 3 16", table());
		// One more EXPIRY after breaking, the broken entry is dropped.
		dsdv.expire(2 * EXPIRY);
		assertEquals(ME + " 0 0", table());
		// With no entry at all, send hands the message to A itself as next hop and reports true.
		assertTrue(dsdv.send(new Message(), "A"));
		assertEquals(List.of("A"), sentTo);
		// Once the entry is gone, even sequence 0 is accepted.
		dsdv.update("A", new String[] { "A", "0", "0" }, 2 * EXPIRY);
		assertEquals(ME + " 0 0 A 0 1", table());
	}

	/** A forwarded message goes on to its next hop, and at its destination comes from its origin. */
	@Test
	public void testForwarding() {
		// B is learned via A as B 2 2, so A is B's next hop.
		dsdv.update("A", new String[] { "A", "2", "0", "B", "2", "1" }, 0);
		Message through = new Message(new MessageHeaderNode((byte) 83, new String[] { "1", "2" }));
		// Wraps the message for destination B with Z as its origin.
		ForwardedMessage.wrap(through, "B", "Z");
		// The destination is not ME, so the manager relays the message to A and delivers nothing.
		dsdv.handleRoutingMessage(AbstractRoutingMessage.getRoutingMessage(through));
		assertEquals(List.of("A"), sentTo);
		Message here = new Message(new MessageHeaderNode((byte) 83, new String[] { "1", "2" }));
		ForwardedMessage.wrap(here, ME, "Z");
		// The message arrives from neighbour A, but the delivered copy must name the origin Z.
		here.setSenderDeviceID("A");
		dsdv.handleRoutingMessage(AbstractRoutingMessage.getRoutingMessage(here));
		// Only this second message was delivered, unwrapped, with its header node of format 83
		// first again.
		Message m = ((MessageEvent) delivered.get(0)).getMessage();
		assertEquals("Z", m.getSenderDeviceID());
		assertEquals(83, ((MessageHeaderNode) m.getHeaderNodes().getFirst()).getFormatIdentifier());
	}

	/**
	 * The two test programs in two processes: the receiver prints the sender's messages with both
	 * IDs, and once it is stopped the sender reports its route lost.
	 */
	@Test
	public void testPrograms() throws Exception {
		Process receiver = start("DSDVRoutingReceiver"), sender = start("DSDVRoutingSender");
		try {
			BufferedReader in = reader(receiver);
			// After the receiver's message line, the next two lines carry the sender and receiver
			// URNs.
			waitFor(in, "Recieved test DSDV message");
			assertEquals("- Sender URN: urn:palcom://device_10.11.23.191:3000", in.readLine());
			assertEquals("- Receiver URN: urn:palcom://device_10.11.23.191:2000", in.readLine());
			in = reader(sender);
			waitFor(in, "DSDV: route to urn:palcom://device_10.11.23.191:2000 found");
			// The sender only reports the route lost after the receiver's process is gone.
			receiver.destroy();
			waitFor(in, "DSDV: route to urn:palcom://device_10.11.23.191:2000 lost");
		} finally {
			// Runs even when an assertion fails, so no child JVM outlives the test.
			receiver.destroyForcibly();
			sender.destroyForcibly();
		}
	}

	private static Process start(String program) throws IOException {
		// Uses the test JVM's own java binary and class path with palcom.loopback set, and merges
		// stderr into stdout so waitFor sees both.
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dpalcom.loopback=true", "-cp",
				System.getProperty("java.class.path"), "ist.palcom.routing.test." + program).redirectErrorStream(true)
				.start();
	}

	private static BufferedReader reader(Process p) {
		return new BufferedReader(new InputStreamReader(p.getInputStream()));
	}

	/** Reads lines until one equals line, for at most 30 s. */
	private static void waitFor(BufferedReader in, String line) throws Exception {
		// Holds every line read, for the failure message.
		StringBuilder read = new StringBuilder();
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			// Polls with ready() and 50 ms sleeps, so the deadline is still checked while no input
			// has arrived.
			if (!in.ready()) {
				Thread.sleep(50);
			} else if (line.equals(read.append(in.readLine()).substring(read.lastIndexOf("\n") + 1))) {
				return;
			} else {
				// The newline marks where the next line starts. After "a\n" and then "b",
				// lastIndexOf gives 1, so substring(2) is "b".
				read.append('\n');
			}
		}
		throw new AssertionError("no line " + line + " in\n" + read);
	}
}
