/*
 * Gives the media layer a UDP transport made of two communication threads: one joined to a fixed
 * multicast group, one on a unicast socket of its own. Both hand what they receive to the
 * inherited distributor thread. getSendingThread picks the multicast thread for the group URL and
 * the unicast thread for any other URL. stop asks both threads to close their sockets before the
 * base class stops.
 */
package ist.palcom.mal.udp;

import ist.palcom.base.networking.NetworkInterface;
import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.CommunicationThread;
import ist.palcom.mal.StopEvent;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.URL;

import java.io.IOException;

/**
 * A MediaManager over UDP: the group "datagram://224.0.1.20:8031" for broadcasts and heart
 * beats, and a unicast socket on a random port for messages to one device.
 */
public class UDPMediaManager extends AbstractMediaManager {
	private static final URL GROUP = new URL("datagram://224.0.1.20:8031");
	/**
	 * Largest IPv4 UDP payload: 65535 less the 20-byte IP header and the 8-byte UDP header.
	 */
	private static final int MAX_DATAGRAM = 65507;

	private final UDPMulticastCommunicationThread multicastThread;
	private final UDPUnicastCommunicationThread unicastThread;
	/**
	 * Zero or less, as the initial -1 is, means no suggestion was made.
	 */
	private int suggestedSendBufferSize = -1;

	public UDPMediaManager(PalcomScheduler scheduler, NetworkInterface networkInterface) {
		super(scheduler, networkInterface);
		try {
			multicastThread = new UDPMulticastCommunicationThread(distributorThread, networkInterface,
					getHost(GROUP), getPort(GROUP));
			unicastThread = new UDPUnicastCommunicationThread(distributorThread, networkInterface);
		} catch (IOException e) {
			// Rethrown unchecked, so no manager is built without both sockets.
			throw new RuntimeException(e);
		}
		scheduler.scheduleThread(multicastThread);
		scheduler.scheduleThread(unicastThread);
	}

	public URL getDefaultUnicastURL() {
		return unicastThread.getURL();
	}

	public URL[] getDefaultGroupAddresses() {
		return new URL[] {GROUP};
	}

	protected CommunicationThread getSendingThread(URL url) {
		return GROUP.equals(url) ? multicastThread : unicastThread;
	}

	/**
	 * @return the suggested size if one was given, else the largest datagram the socket sends
	 */
	public int getSendBufferSize() {
		if (suggestedSendBufferSize > 0)
			return suggestedSendBufferSize;
		try {
			// A socket buffer of 8192 gives 8192; one of 131072 is capped at 65507.
			return Math.min(unicastThread.socket.getSendBufferSize(), MAX_DATAGRAM);
		} catch (IOException e) {
			return MAX_DATAGRAM;
		}
	}

	public void suggestSendBufferSize(int size) {
		suggestedSendBufferSize = size;
	}

	public void suggestReceiveBufferSize(int size) {
		try {
			multicastThread.socket.setReceiveBufferSize(size);
			unicastThread.socket.setReceiveBufferSize(size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		multicastThread.putEvent(new StopEvent());
		unicastThread.putEvent(new StopEvent());
		super.stop();
	}
}
