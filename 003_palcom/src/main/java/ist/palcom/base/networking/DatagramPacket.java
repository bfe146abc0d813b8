package ist.palcom.base.networking;

/**
 * A UDP datagram: its data (all of the array) and the host and port it goes to or came from.
 */
public class DatagramPacket {
	private final byte[] data;
	private final String address;
	private final int port;

	public DatagramPacket(byte[] data, String address, int port) {
		this.data = data;
		this.address = address;
		this.port = port;
	}

	/** The packet's data array must be exactly as long as its data (DatagramSocket sees to it). */
	public DatagramPacket(java.net.DatagramPacket p) {
		this(p.getData(), p.getAddress().getHostAddress(), p.getPort());
	}

	public String getAddress() {
		return address;
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return data.length;
	}

	public int getPort() {
		return port;
	}
}
