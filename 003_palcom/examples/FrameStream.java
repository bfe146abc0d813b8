import ist.palcom.datastreaming.connectors.PubSubConnector;
import ist.palcom.datastreaming.filters.CascadeFilter;
import ist.palcom.datastreaming.filters.Filter;
import ist.palcom.datastreaming.filters.ProducerThread;
import ist.palcom.datastreaming.filters.Product;
import ist.palcom.datastreaming.protocol.StreamReceiver;
import ist.palcom.datastreaming.protocol.StreamTransmitter;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;

import java.util.Arrays;

/**
 * Does a streaming application's part: a producer's frames go through a filter into a
 * StreamTransmitter, which cuts them into messages of at most 1000 bytes for a connector that
 * publishes them on a topic; a StreamReceiver on a second device (a connector and UDP media manager
 * of its own) puts them together for the same filter, which gives the frames back. Prints each
 * frame as sent and as it arrives. README: run with the source launcher.
 */
public class FrameStream {
	public static void main(String[] args) {
		PalcomScheduler scheduler = new PalcomScheduler();
		PubSubConnector in = connector(scheduler, "urn:palcom://framereceiver"), out = connector(scheduler, "urn:palcom://framesender");
		StreamReceiver receiver = new StreamReceiver(xor(frame -> print("received", frame)));
		scheduler.scheduleThread(receiver);
		in.startReceiving(receiver);
		// The producer: three frames of text, 300 ms apart; stops a second after the last.
		scheduler.scheduleThread(new ProducerThread(xor(new StreamTransmitter(out, 1000))) {
			public void run() {
				enablePeriodicEvents(300);
				for (int n = 1; n <= 3; n++) {
					waitEvent();
					byte[] frame = ("frame " + n + ";").repeat(300 * n).getBytes();
					print("sent", frame);
					nextFilter.apply(frame);
				}
				enablePeriodicEvents(1000);
				waitEvent();
				in.close();
				out.close();
				scheduler.stop();
			}

			public Product[] getProducts() { return null; }
			public void setProduct(Product product) {}
			public void setFrameRate(int frameRate) {}
		});
		scheduler.run();
	}

	static PubSubConnector connector(PalcomScheduler scheduler, String urn) {
		return new PubSubConnector(scheduler, new UDPMediaManager(scheduler, null), new URN(urn), "frames", new Selector("1"));
	}

	static void print(String what, byte[] frame) {
		System.out.println("frame " + what + ": " + frame.length + " bytes, hash " + Integer.toHexString(Arrays.hashCode(frame)));
	}

	/** Scrambles each frame with a key before next; applied twice it gives the frame back. */
	static Filter xor(Filter next) {
		return new CascadeFilter(next) {
			public byte[] applyConcrete(byte[] frame) {
				byte[] r = frame.clone();
				for (int i = 0; i < r.length; i++) {
					r[i] ^= 0x5a;
				}
				return r;
			}
		};
	}
}
