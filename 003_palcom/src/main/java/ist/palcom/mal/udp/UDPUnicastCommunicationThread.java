package ist.palcom.mal.udp;

import ist.palcom.base.networking.DatagramPacket;
import ist.palcom.base.networking.DatagramSocket;
import ist.palcom.base.networking.NetworkInterface;
import ist.palcom.base.networking.UDPNetworkInterface;
import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.CommunicationThread;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageWithURLEvent;
import ist.palcom.mal.StopEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.IOAvailableEvent;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.URL;

import java.io.IOException;

/**
 * Sends and receives datagrams on a socket of its own, at "datagram://&lt;address&gt;:&lt;port&gt;"
 * on the given interface (the first UDP interface if null) and a random port.
 */
public class UDPUnicastCommunicationThread extends CommunicationThread {
	protected final DatagramSocket socket;
	protected final UDPNetworkInterface networkInterface;
	private final URL url;
	private final PalcomThread receiver;

	public UDPUnicastCommunicationThread(PalcomScheduler scheduler, PalcomThread receiver) throws IOException {
		this(receiver, null);
	}

	UDPUnicastCommunicationThread(PalcomThread receiver, NetworkInterface networkInterface) throws IOException {
		this(receiver, networkInterface, -1, null);
	}

	/**
	 * @param port the port to bind, -1 for a random one
	 * @param host the host of this thread's URL, null for the interface's address
	 */
	UDPUnicastCommunicationThread(PalcomThread receiver, NetworkInterface networkInterface, int port, String host)
			throws IOException {
		this.receiver = receiver;
		this.networkInterface = (UDPNetworkInterface) (networkInterface != null ? networkInterface
				: ist.palcom.base.System.getNetworkInterfaces("udp").get(0));
		socket = port < 0 ? new DatagramSocket(this.networkInterface) : createSocket(port);
		url = new URL("datagram://" + (host != null ? host : this.networkInterface.getHostAddress()) + ":"
				+ socket.getPort());
	}

	protected DatagramSocket createSocket(int port) throws IOException {
		return new DatagramSocket(networkInterface, port);
	}

	public URL getURL() {
		return url;
	}

	/**
	 * @return the host a message to the given URL goes to
	 */
	protected String getDestination(URL url) {
		return AbstractMediaManager.getHost(url);
	}

	public void run() {
		while (true) {
			enableIOEvent(socket, 1000);
			Event event = waitEvent();
			try {
				if (event instanceof StopEvent) {
					disableIOEvents();
					socket.close();
					return;
				} else if (event instanceof MessageWithURLEvent) {
					URL to = ((MessageWithURLEvent) event).getURL();
					byte[] bytes = toBytes(((MessageWithURLEvent) event).getMessage());
					socket.send(new DatagramPacket(bytes, getDestination(to), AbstractMediaManager.getPort(to)));
				} else if (event instanceof IOAvailableEvent) {
					for (DatagramPacket p = socket.receive(65535); p != null; p = socket.receive(65535)) {
						Message m = fromBytes(p.getData(), p.getLength());
						if (m != null)
							receiver.putEvent(new MessageWithURLEvent(m, url));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
