package ist.palcom.mal.udp;

import ist.palcom.base.networking.DatagramSocket;
import ist.palcom.base.networking.MulticastSocket;
import ist.palcom.base.networking.NetworkInterface;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.URL;

import java.io.IOException;

/**
 * Sends and receives datagrams on the group address "datagram://host:port", joined on the given
 * interface (the first UDP interface if null). On a loopback interface the group is the loopback
 * broadcast address, so every device on this machine gets what is sent and nothing leaves it.
 */
public class UDPMulticastCommunicationThread extends UDPUnicastCommunicationThread {
	private static final String LOOPBACK_BROADCAST = "127.255.255.255";

	public UDPMulticastCommunicationThread(PalcomScheduler scheduler, PalcomThread receiver, String host, int port)
			throws IOException {
		this(receiver, null, host, port);
	}

	UDPMulticastCommunicationThread(PalcomThread receiver, NetworkInterface networkInterface, String host, int port)
			throws IOException {
		super(receiver, networkInterface, port, host);
		((MulticastSocket) socket).joinGroup(host);
	}

	protected DatagramSocket createSocket(int port) throws IOException {
		return new MulticastSocket(networkInterface, port);
	}

	protected String getDestination(URL url) {
		return networkInterface.getHostAddress().startsWith("127.") ? LOOPBACK_BROADCAST : super.getDestination(url);
	}
}
