/*
 * Sends two 2500-byte frames from a producer through Reverse, Xor and a StreamTransmitter to a
 * connector, across UDP on loopback to a second connector and a StreamReceiver, then through Xor
 * and Reverse again into got, once with point-to-point connectors and once with pub/sub ones. Both
 * filters undo themselves, so each frame must arrive equal to the one sent. A third test feeds a
 * StreamReceiver hand-made messages without any network. Each run's work goes through one
 * PalcomScheduler, and got is the only state the test thread reads back.
 */
package ist.palcom.datastreaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ist.palcom.datastreaming.connectors.Connector;
import ist.palcom.datastreaming.connectors.PointToPointConnector;
import ist.palcom.datastreaming.connectors.PubSubConnector;
import ist.palcom.datastreaming.filters.CascadeFilter;
import ist.palcom.datastreaming.filters.EncodingFilter;
import ist.palcom.datastreaming.filters.Filter;
import ist.palcom.datastreaming.filters.ProducerThread;
import ist.palcom.datastreaming.filters.Product;
import ist.palcom.datastreaming.protocol.StreamReceiver;
import ist.palcom.datastreaming.protocol.StreamTransmitter;
import ist.palcom.datastreaming.qualitymanagement.EncodingQuality;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.Opt;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * A producer's frames through a cascade of filters, a stream transmitter, a connector, the UDP
 * loopback and a stream receiver, back through the inverse filters.
 */
public class DataStreamingTest {
	/**
	 * Makes the URNs and the stream name differ between test runs.
	 */
	private final String id = "streamtest" + System.nanoTime();
	/**
	 * Synchronized because the receiver chain fills it on the scheduler's thread while the test
	 * thread reads it.
	 */
	private final List<byte[]> got = Collections.synchronizedList(new ArrayList<byte[]>());

	/** Frames larger than the transmitter's messages, so each goes in parts. */
	private static byte[] frame(int n) {
		// 2500 bytes against the 1000 given to the StreamTransmitter.
		byte[] f = new byte[2500];
		for (int i = 0; i < f.length; i++) {
			// The bytes depend on n, so the two frames differ: frame(0)[1] is 13, frame(1)[1] is
			// 20; the cast wraps, so for n 0 and i 20 the value 260 becomes 4.
			f[i] = (byte) (n * 7 + i * 13);
		}
		return f;
	}

	@Test
	public void testPointToPointConnector() throws InterruptedException {
		stream(true);
	}

	@Test
	public void testPubSubConnector() throws InterruptedException {
		stream(false);
	}

	/** A malformed header and a late part of an older frame add nothing, and hand nothing on. */
	@Test
	public void receiverHandsEachFrameOnOnce() {
		StreamReceiver receiver = new StreamReceiver(got::add);
		// The first two messages make up the frame "abcd", the malformed one and the late one for
		// an older frame are dropped, and the last one alone is the frame "e".
		for (String m : new String[] { "1;4;0;ab", "1;4;2;cd", "x;4;0;ab", "0;4;0;ab", "2;1;0;e" }) {
			receiver.putEvent(new MessageEvent(new Message(m.getBytes()), null));
		}
		// All messages are queued before the scheduler runs, so the receiver takes them all in one
		// run on this thread.
		PalcomScheduler s = new PalcomScheduler();
		s.scheduleThread(receiver);
		s.run(); // returns once the receiver waits for a message more
		assertEquals("abcd e", got.stream().map(String::new).collect(Collectors.joining(" ")));
	}

	private void stream(boolean pointToPoint) throws InterruptedException {
		PalcomScheduler s = new PalcomScheduler();
		// The setup runs as a scheduled thread, so connectors, receiver and producer are all
		// created on the scheduler's thread.
		s.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				URN receiverURN = new URN("urn:palcom://" + id + "r"), senderURN = new URN("urn:palcom://" + id + "s");
				Connector in = connector(pointToPoint, s, receiverURN), out = connector(pointToPoint, s, senderURN);
				StreamReceiver receiver = new StreamReceiver(new Xor(new Reverse(got::add)));
				s.scheduleThread(receiver);
				Selector selector = in.startReceiving(receiver);
				Producer producer = new Producer(new Reverse(new Xor(new StreamTransmitter(out, 1000))), out);
				// Only point-to-point needs discovery: the receiving side announces a provider
				// service with the selector startReceiving returned, the sending side looks for it
				// by id, and the producer receives on out.
				if (pointToPoint) {
					out.startReceiving(producer);
					in.startDiscovery(new PRDDevice(receiverURN), new PRDService(id, "application/octet-stream",
							"provider", selector, new Opt(), new URN(receiverURN + "/stream"), false, false, false,
							null, null), "none");
					out.startDiscovery(new PRDDevice(senderURN), new PRDServiceList(senderURN), id);
				}
				s.scheduleThread(producer);
				enablePeriodicEvents(100);
				// Waits up to 200 periods of 100 ms, about 20 s, or until both frames are in.
				for (int i = 0; i < 200 && got.size() < 2; i++) {
					waitEvent();
				}
				producer.terminate();
				in.close();
				out.close();
				// Stops the scheduler that t runs, so the join below can return before its limit.
				s.stop();
			}
		});
		// A daemon thread, so a scheduler that never stops does not keep the JVM alive; after 30 s
		// the assertions run on whatever arrived.
		Thread t = new Thread(s::run);
		t.setDaemon(true);
		t.start();
		t.join(30000);
		assertEquals(2, got.size());
		assertArrayEquals(frame(0), got.get(0));
		assertArrayEquals(frame(1), got.get(1));
	}

	/**
	 * Each side gets a UDPMediaManager of its own; the pub/sub connector also takes the id and a
	 * selector of "1".
	 */
	private Connector connector(boolean pointToPoint, PalcomScheduler s, URN urn) {
		UDPMediaManager mal = new UDPMediaManager(s, null);
		return pointToPoint ? new PointToPointConnector(s, mal, urn, true)
				: new PubSubConnector(s, mal, urn, id, new Selector("1"));
	}

	/** Sends two frames, 200 ms apart, once its connector is connected (a pub/sub one needs not be). */
	private static class Producer extends ProducerThread {
		private final Connector connector;

		Producer(Filter next, Connector connector) {
			super(next);
			this.connector = connector;
		}

		public void run() {
			enablePeriodicEvents(200);
			// n grows only when a frame is sent, so the loop ends after exactly two frames,
			// however many periods pass before the connector is connected.
			for (int n = 0; n < 2;) {
				waitEvent();
				if (connector.isConnected() || connector instanceof PubSubConnector) {
					nextFilter.apply(frame(n++));
				}
			}
		}

		public Product[] getProducts() {
			return new Product[] { new Product("test frames", "application/octet-stream", 0, 0) };
		}

		public void setProduct(Product product) {
		}

		public void setFrameRate(int frameRate) {
		}
	}

	/** Reverses the frame; twice gives it back. */
	private static class Reverse extends CascadeFilter {
		Reverse(Filter next) {
			super(next);
		}

		public byte[] applyConcrete(byte[] frame) {
			// For example [1, 2, 3] becomes [3, 2, 1].
			byte[] r = new byte[frame.length];
			for (int i = 0; i < frame.length; i++) {
				r[i] = frame[frame.length - 1 - i];
			}
			return r;
		}
	}

	/** XOR with a key; twice gives the frame back. */
	private static class Xor extends EncodingFilter {
		Xor(Filter next) {
			super(next);
		}

		public byte[] applyConcrete(byte[] frame) {
			byte[] r = new byte[frame.length];
			for (int i = 0; i < frame.length; i++) {
				// For example 0x0f becomes 0x55, and 0x55 becomes 0x0f again.
				r[i] = (byte) (frame[i] ^ 0x5a);
			}
			return r;
		}

		public void setEncodingQuality(EncodingQuality quality) {
		}
	}
}
