package ist.palcom.services;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Listens on a UDP port for the text the BioBelt sensors send and keeps the last datagram's text.
 * With the loopback setting (palcom.loopback) it listens on 127.0.0.1 only.
 */
public class EthernetIn implements Runnable
{
	private DatagramSocket	socket;
	private volatile String	message	= "";

	public EthernetIn(int port) throws SocketException
	{
		// Shared, so that a second BioBelt on this machine starts too.
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(Boolean.getBoolean("palcom.loopback") ? InetAddress.getLoopbackAddress() : null, port));
		Thread reader = new Thread(this, "EthernetIn " + port);
		reader.setDaemon(true);
		reader.start();
	}

	public void run()
	{
		DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
		try
		{
			while (true)
			{
				socket.receive(packet);
				message = new String(packet.getData(), 0, packet.getLength());
			}
		}
		catch (IOException e)
		{
			System.out.println("EthernetIn stops listening: " + e);
		}
	}

	/**
	 * The text of the last datagram received, or "" before the first one.
	 */
	public String getMessage()
	{
		return message;
	}
}
