/*
 * Makes DatagramSocket create java.net.MulticastSocket instances, so the inherited receive thread
 * and queue carry multicast traffic. It adds joining and leaving groups by address string.
 */
package ist.palcom.base.networking;

import java.io.IOException;
import java.net.InetAddress;

public class MulticastSocket extends DatagramSocket
{
    public MulticastSocket() throws IOException {
	super();
    }

    public MulticastSocket(int port) throws IOException {
	super(port);
    }
    
    public MulticastSocket(NetworkInterface netInterface, int port) throws IOException {
	super(netInterface, port);
    }
    
    protected java.net.DatagramSocket createSocket() throws IOException {
	return new java.net.MulticastSocket();
    }
    
    protected java.net.DatagramSocket createSocket(int port) throws IOException {
	return new java.net.MulticastSocket(port);
    }

    /**
     * Binds the port on all addresses and sets only the outgoing multicast interface. The
     * inherited source filter still uses inetface, and a non-UDP interface fails the cast.
     */
    protected java.net.DatagramSocket createSocket(NetworkInterface netInterface, int port) throws IOException {
	this.inetface = netInterface;
	
	java.net.MulticastSocket sock =  new java.net.MulticastSocket(port);
	sock.setNetworkInterface(java.net.NetworkInterface.getByInetAddress(((UDPNetworkInterface) inetface).getInetAddress()));
	return sock;
    }

    public void joinGroup(String publicGroupAddresss) throws IOException
    {
    	// With only loopback found at class load, joining and leaving are skipped without error.
    	if (! onlyLoopback) {
	    ((java.net.MulticastSocket) socket).
	    	joinGroup(InetAddress.getByName(publicGroupAddresss));
    	}
    }

    public void leaveGroup(String publicGroupAddresss) throws IOException
    {
    	if (! onlyLoopback) {
	    ((java.net.MulticastSocket) socket).
	    	leaveGroup(InetAddress.getByName(publicGroupAddresss));
    	}
    }
    
}
