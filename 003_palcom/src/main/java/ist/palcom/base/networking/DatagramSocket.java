package ist.palcom.base.networking;

import ist.palcom.base.Channel;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Random;

public class DatagramSocket extends Channel
{
    protected java.net.DatagramSocket socket;
    private ReceivingThread thread;
    /**
     * The receiving thread fills this queue and receive() empties it. Both reach it through
     * methods synchronized on this socket.
     */
    private LinkedList<java.net.DatagramPacket> packetWithReceivedData = new LinkedList<java.net.DatagramPacket>();
    /**
     * Set when the receiving thread stops on an I/O error, and thrown once by the next receive().
     */
    private IOException lastReceiverError;
    
    /**
     * Zero means the size has not yet been read. The getters fetch the real size and cache it.
     */
    private int receiveBufferSize = 0;
    private int sendBufferSize = 0;
    /**
     * Set by the createSocket methods that take an interface. When it is non-null, it turns on the
     * receiving thread's source filter.
     */
    protected NetworkInterface inetface;
    /**
     * Computed once at class load: it stays true with the loopback setting (palcom.loopback) or if
     * no non-loopback IPv4 address existed at that moment.
     */
    protected static boolean onlyLoopback = true;
    static { 
    	// The scan stops at the first non-loopback IPv4 address. A SocketException is printed and
    	// leaves the flag true.
    	if (! Boolean.getBoolean("palcom.loopback")) try {
			Enumeration en = java.net.NetworkInterface.getNetworkInterfaces();
			while (onlyLoopback && en.hasMoreElements()) {
				java.net.NetworkInterface iface = (java.net.NetworkInterface) en.nextElement();
				Enumeration ads = iface.getInetAddresses();
				while (onlyLoopback && ads.hasMoreElements()) {
					InetAddress address = (InetAddress) ads.nextElement();
					if (address instanceof Inet4Address && ! address.isLoopbackAddress()) {
						onlyLoopback = false;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} 
    }

    public DatagramSocket() throws IOException
    {
    	socket = createSocket();
    }

    public DatagramSocket(int port) throws IOException
    {
    	socket = createSocket(port);
    }
    
    /**
     * @param inetAddress
     * @throws IOException 
     */
    public DatagramSocket(NetworkInterface inetAddress) throws IOException {
    	socket = createSocket(inetAddress);
    }
    
    /**
     * @param inetAddress
     * @param port
     * @throws IOException 
     */
    public DatagramSocket(NetworkInterface inetAddress, int port) throws IOException {
    	socket = createSocket(inetAddress, port);
    }

    protected java.net.DatagramSocket createSocket() throws IOException {
	return new java.net.DatagramSocket();
    }

    protected java.net.DatagramSocket createSocket(int port) throws IOException {
	return new java.net.DatagramSocket(port);
    }
    
    /**
     * 
     * @param inetface
     * @return a DatagramSocket on a random port
     * @throws IOException
     */
    protected java.net.DatagramSocket createSocket(NetworkInterface inetface) throws IOException {
    	Random r = new Random();
    	// nextInt(65535) yields 0 to 65534, and values below 1024 are redrawn, so the port lies in
    	// 1024 to 65534.
    	int port = r.nextInt(65535);
    	while (port < 1024) {
    		port = r.nextInt(65535);
    	}
    	return createSocket(inetface, port);
    }
    
	protected java.net.DatagramSocket createSocket(NetworkInterface inetface, int port) throws IOException {
		java.net.DatagramSocket sock = null;
		this.inetface = inetface;
		try {
			// An interface that is not a UDPNetworkInterface gets no socket: null is returned,
			// though inetface is already set.
			if (!(inetface instanceof UDPNetworkInterface)) {
				return null;
			}
				InetAddress broadcastInterface = ((UDPNetworkInterface) inetface).getInetAddress();
								
				/* Socket bound to the address of the given interface */
				
				sock = new java.net.DatagramSocket(port, broadcastInterface);
				
				return sock;
		
		} catch (SecurityException sec) {
			sec.printStackTrace();
			return null;
		}

	}

    public int getPort() {
	return socket.getLocalPort();
    }

    public void send(DatagramPacket p) throws IOException {
    	InetAddress address = InetAddress.getByName(p.getAddress());
    	if (onlyLoopback && address.getHostAddress().equalsIgnoreCase("255.255.255.255")) {
    		address = InetAddress.getByAddress(new byte[]{127,(byte) 255, (byte) 255, (byte) 255});
    	}
	java.net.DatagramPacket javaPacket =
	    new java.net.DatagramPacket(p.getData(), p.getLength(),
					address, p.getPort());
	socket.send(javaPacket);
			
    }
    
    public synchronized DatagramPacket receive(int maxSize) throws IOException {
	// A stored receiver error is thrown once and cleared, so the next call proceeds normally.
	if (lastReceiverError != null) {
	    IOException tmp = lastReceiverError;
	    lastReceiverError = null;
	    throw tmp;
	}
	startThreadIfNotStarted();
	try {
	    // An empty queue returns null instead of waiting. dataAvailable() reports whether a packet
	    // is queued.
	    java.net.DatagramPacket p = packetWithReceivedData.removeFirst();
	    return new DatagramPacket(p);
	} catch (NoSuchElementException e) {
	    return null;
	}
    }
    
    public void close() {
	synchronized (this) {
	    if (thread != null) {
		// The thread sees the interrupt after its current receive returns, which takes at most 100
		// ms.
		thread.interrupt();
		thread = null;
	    }
	}
	lastReceiverError = null;
	socket.close();
    }

    public synchronized boolean dataAvailable() {
	startThreadIfNotStarted();
	return !packetWithReceivedData.isEmpty();
    }
    
    private synchronized void startThreadIfNotStarted() {
	if (thread == null) {
	    thread = new ReceivingThread();
	    // The thread is a daemon, so an open socket does not keep the JVM running.
	    thread.setDaemon(true);
	    thread.start();
	}
    }
    
    private synchronized void dataReceived(java.net.DatagramPacket packet)
	throws InterruptedException
    {
	    packetWithReceivedData.add(packet);
    }

    private class ReceivingThread extends Thread {
	
	ReceivingThread() {
	    // The name is the socket's simple class name plus its port, for example "MulticastSocket,
	    // port 5000".
	    String socketClassName = socket.getClass().getName();
	    socketClassName =
		socketClassName.substring(socketClassName.lastIndexOf('.')+1);
	    setName(socketClassName+", port "+socket.getLocalPort());
	    setPriority(MAX_PRIORITY);
	}

	public void run() {
	    try {
		// The 100 ms timeout makes receive return regularly so isInterrupted() is checked again.
		socket.setSoTimeout(100);
		byte[] buffer = new byte[65535]; // Max UDP packet length
		while(!isInterrupted()) {
		    java.net.DatagramPacket receivePacket = 
			new java.net.DatagramPacket(buffer, buffer.length);
		    try {
			socket.receive(receivePacket);
			// The one buffer is reused for every receive, so the payload is copied to an
			// exact-length array before queuing.
			byte[] shortBuf = new byte[receivePacket.getLength()];
			System.arraycopy(buffer, 0, shortBuf, 0, shortBuf.length);
			receivePacket.setData(shortBuf);
			if (inetface != null) {
				// Keeps only senders whose dotted address starts with the interface's first two
				// octets. Example: bound to w.x.y.z, packets from w.x.*.* are kept.
				if (receivePacket.getAddress().getHostAddress().startsWith(((UDPNetworkInterface)inetface).getMask())) {
					dataReceived(receivePacket);
				} else {
					System.out.println(getName()
							+ " DatagramSocket.ReceivingThread on " + 
							((UDPNetworkInterface) inetface).getHostAddress() + 
							" discarding message to wrong interface" +
							" from " + receivePacket.getAddress().getHostAddress());
				}
			} else {
				dataReceived(receivePacket);
			}
		    } catch (InterruptedIOException socketTimeout) {
			// It's just the socket timeout used to learn if
			// this thread is interrupted
		    }
		}
	    } catch (InterruptedException ok) {
		// just exit peacefully
	    } catch (IOException e) {
		// Any other I/O error ends the thread, and the error waits for the next receive().
		lastReceiverError = e;
	    }
	}
    }
    
    public static String getLocalAddress() {
		try {
			for (Enumeration nis = java.net.NetworkInterface.getNetworkInterfaces(); nis.hasMoreElements(); ){
				java.net.NetworkInterface ni = 
					(java.net.NetworkInterface) nis.nextElement();
				for (Enumeration ias=ni.getInetAddresses(); ias.hasMoreElements(); ){
					InetAddress ia = (InetAddress) ias.nextElement();
					if (ia instanceof Inet4Address && ! ia.isLoopbackAddress()) {
						return ia.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			
		}
		return "127.0.0.1";
	}

	/**
	 * @return the receiveBufferSize
	 */
	public int getReceiveBufferSize() throws IOException {
		// The size is read from the socket only while the cached value is still zero.
		if (receiveBufferSize == 0) {
			receiveBufferSize = socket.getReceiveBufferSize();
		}
		return receiveBufferSize;
	}

	/**
	 * @return the sendBufferSize
	 */
	public int getSendBufferSize()  throws IOException{
		if (sendBufferSize == 0) {
			sendBufferSize = socket.getSendBufferSize();
		}
		return sendBufferSize;
	}

	/**
	 * @param receiveBufferSize the receiveBufferSize to set
	 */
	public void setReceiveBufferSize(int receiveBufferSize)  throws IOException{
		if (this.receiveBufferSize != receiveBufferSize) {
			socket.setReceiveBufferSize(receiveBufferSize);
			// Caches what the socket reports rather than the request, since the OS may adjust it.
			// So repeating the original request calls the socket again.
			this.receiveBufferSize = socket.getReceiveBufferSize();
		} 
	}

	/**
	 * @param sendBufferSize the sendBufferSize to set
	 */
	public void setSendBufferSize(int sendBufferSize)  throws IOException{
		if (this.sendBufferSize != sendBufferSize) {
			socket.setSendBufferSize(sendBufferSize);
			this.sendBufferSize = socket.getSendBufferSize();
		} 
	}

}
