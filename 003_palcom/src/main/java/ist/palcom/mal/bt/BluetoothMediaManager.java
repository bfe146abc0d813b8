package ist.palcom.mal.bt;

import ist.palcom.base.networking.NetworkInterface;
import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.CommunicationThread;
import ist.palcom.mal.DeviceCacheObject;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageWithURLEvent;
import ist.palcom.mal.StopEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.URL;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;

/**
 * A MediaManager over Bluetooth (JSR-82). The device offers one RFCOMM service, {@link #PALCOM},
 * whose URL "btspp://&lt;address&gt;:&lt;channel&gt;" is its unicast URL. Two devices share one
 * connection, opened by the first that sends, for both directions; a message goes over it as a
 * 4-byte length and the bytes CommunicationThread writes. Bluetooth has no broadcast: broadcasts
 * and heart beats go to every device that offers the service, found by an inquiry and service
 * search repeated in the background, and to every device that has sent to this one; a device new
 * among them gets a heart beat at once. This device is never among them, so unlike UDP it does
 * not get its own heart beats.
 */
public class BluetoothMediaManager extends AbstractMediaManager {
	private static final UUID PALCOM = new UUID("5a1c0f3e9b2d4c7e8a6f1d0b3c5e7a91", false);
	private static final int INQUIRY_PAUSE = 5000;

	private final StreamConnectionNotifier notifier;
	private final URL url;
	private final DiscoveryAgent agent;
	/**
	 * The BlueCove stack of the creating thread when each thread has its own (several emulated
	 * devices in one JVM), else null; the threads of this manager use it too.
	 */
	private final Object stack;
	private final Set<URL> peers = Collections.synchronizedSet(new LinkedHashSet<URL>());
	/**
	 * The sending threads by the address of their device.
	 */
	private final Map<String, Peer> senders = new HashMap<String, Peer>();
	/**
	 * The open connections by the address of the other device.
	 */
	private final Map<String, Link> links = Collections.synchronizedMap(new HashMap<String, Link>());
	private int suggestedSendBufferSize = -1;
	private volatile boolean running = true;

	public BluetoothMediaManager(PalcomScheduler scheduler, NetworkInterface networkInterface) {
		super(scheduler, networkInterface);
		try {
			LocalDevice local = LocalDevice.getLocalDevice();
			stack = BlueCoveImpl.getCurrentThreadBluetoothStackID();
			local.setDiscoverable(DiscoveryAgent.GIAC);
			notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + PALCOM + ";name=PalCom");
			url = toURL(local.getRecord(notifier));
			agent = local.getDiscoveryAgent();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		start(this::accept);
		start(this::inquire);
	}

	public URL getDefaultUnicastURL() {
		return url;
	}

	/**
	 * @return the service URLs of the devices known to be in reach
	 */
	public URL[] getDefaultGroupAddresses() {
		return peers.toArray(new URL[0]);
	}

	protected CommunicationThread getSendingThread(URL url) {
		Peer peer = senders.get(getHost(url));
		if (peer == null) {
			senders.put(getHost(url), peer = new Peer(url));
			scheduler.scheduleThread(peer);
		}
		return peer;
	}

	/**
	 * @return the suggested size if one was given, else -1: a connection carries messages of any
	 * length
	 */
	public int getSendBufferSize() {
		return suggestedSendBufferSize;
	}

	public void suggestSendBufferSize(int size) {
		suggestedSendBufferSize = size;
	}

	public void stop() {
		running = false;
		try {
			notifier.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (Peer peer : senders.values())
			peer.putEvent(new StopEvent());
		for (Link link : links.values().toArray(new Link[0]))
			if (!senders.containsKey(link.address))
				link.close();
		super.stop();
	}

	/**
	 * Also forgets the device's service and closes the connection to it.
	 */
	public void unRegisterDevice(String deviceID) {
		for (Object device : getRegisteredDevices()) {
			URL url = ((DeviceCacheObject) device).getUnicastURL();
			if (((DeviceCacheObject) device).getDeviceID().equals(deviceID) && url != null) {
				peers.remove(url);
				Link link = links.get(getHost(url));
				if (link != null)
					link.close();
			}
		}
		super.unRegisterDevice(deviceID);
	}

	/**
	 * @return the connection to the device of the URL, opened if there is none. When both
	 * devices open at once, one open fails and the other device's connection, accepted here
	 * within a second, serves both.
	 */
	private Link linkTo(URL url) throws IOException {
		String address = getHost(url);
		Link link = links.get(address);
		if (link != null)
			return link;
		try {
			useStack();
			return new Link(address, (StreamConnection) Connector.open(url.getString()));
		} catch (IOException e) {
			long end = System.currentTimeMillis() + 1000;
			try {
				synchronized (links) {
					while ((link = links.get(address)) == null && System.currentTimeMillis() < end)
						links.wait(Math.max(1, end - System.currentTimeMillis()));
				}
			} catch (InterruptedException x) {
				// given up waiting
			}
			if (link == null)
				throw e;
			return link;
		}
	}

	private static URL toURL(ServiceRecord record) {
		String s = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		return new URL(s.indexOf(';') < 0 ? s : s.substring(0, s.indexOf(';')));
	}

	private void useStack() {
		if (stack != null)
			BlueCoveImpl.setThreadBluetoothStackID(stack);
	}

	private void start(Runnable body) {
		Thread t = new Thread(() -> {
			useStack();
			body.run();
		}, "Bluetooth " + url);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Takes the connections of other devices until stopped.
	 */
	private void accept() {
		try {
			while (running) {
				StreamConnection connection = notifier.acceptAndOpen();
				try {
					new Link(RemoteDevice.getRemoteDevice(connection).getBluetoothAddress(), connection);
				} catch (IOException e) {
					if (running)
						e.printStackTrace();
					try {
						connection.close();
					} catch (IOException x) {
						// already closed
					}
				}
			}
		} catch (IOException e) {
			if (running)
				e.printStackTrace();
		}
	}

	/**
	 * Adds the service of every device found that is not a peer yet, until stopped.
	 */
	private void inquire() {
		Search search = new Search();
		while (running) {
			try {
				if (agent.startInquiry(DiscoveryAgent.GIAC, search))
					search.await();
				for (RemoteDevice device : search.takeDevices()) {
					if (running && !isPeer(device.getBluetoothAddress())) {
						agent.searchServices(null, new UUID[] {PALCOM}, device, search);
						search.await();
					}
				}
				Thread.sleep(INQUIRY_PAUSE);
			} catch (IOException | InterruptedException e) {
				if (running)
					e.printStackTrace();
				if (e instanceof InterruptedException)
					return;
				try {
					Thread.sleep(INQUIRY_PAUSE);
				} catch (InterruptedException x) {
					return;
				}
			}
		}
	}

	/**
	 * A new peer gets a heart beat at once (once this device beats), as a new device on a
	 * broadcast medium would.
	 */
	private void addPeer(URL url) {
		if (peers.add(url))
			distributorThread.putEvent(new PeriodicEvent());
	}

	private boolean isPeer(String address) {
		for (URL peer : getDefaultGroupAddresses())
			if (getHost(peer).equals(address))
				return true;
		return false;
	}

	/**
	 * Collects what an inquiry or a service search finds; await() returns when it has completed.
	 */
	private class Search implements DiscoveryListener {
		private final ArrayList<RemoteDevice> devices = new ArrayList<RemoteDevice>();
		private boolean done;

		public synchronized void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
			devices.add(device);
		}

		public void servicesDiscovered(int transactionID, ServiceRecord[] records) {
			for (ServiceRecord record : records)
				addPeer(toURL(record));
		}

		public synchronized void serviceSearchCompleted(int transactionID, int responseCode) {
			done = true;
			notifyAll();
		}

		public synchronized void inquiryCompleted(int discoveryType) {
			done = true;
			notifyAll();
		}

		synchronized RemoteDevice[] takeDevices() {
			RemoteDevice[] found = devices.toArray(new RemoteDevice[0]);
			devices.clear();
			return found;
		}

		synchronized void await() throws InterruptedException {
			while (!done)
				wait();
			done = false;
		}
	}

	/**
	 * Sends to the service of one other device, over the connection between the two, which it
	 * closes when stopped, after what it was given to send. A device it fails to reach is no peer
	 * until found again.
	 */
	private class Peer extends CommunicationThread {
		private final URL url;

		Peer(URL url) {
			this.url = url;
		}

		public URL getURL() {
			return url;
		}

		public void run() {
			while (true) {
				Event event = waitEvent();
				if (event instanceof StopEvent) {
					Link link = links.get(getHost(url));
					if (link != null)
						link.close();
					return;
				} else if (event instanceof MessageWithURLEvent) {
					byte[] bytes = toBytes(((MessageWithURLEvent) event).getMessage());
					Link link = null;
					try {
						link = linkTo(url);
						link.out.writeInt(bytes.length);
						link.out.write(bytes);
						link.out.flush();
					} catch (IOException e) {
						if (link != null)
							link.close();
						peers.remove(url);
					}
				}
			}
		}

		/**
		 * Hands every message read from the connection to the distributor; the sender becomes a
		 * peer.
		 */
		static void receive(BluetoothMediaManager manager, DataInputStream in) throws IOException {
			while (true) {
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				Message m = fromBytes(bytes, bytes.length);
				if (m == null)
					continue;
				if (m.getSenderURL() != null)
					manager.addPeer(m.getSenderURL());
				manager.distributorThread.putEvent(new MessageWithURLEvent(m, manager.url));
			}
		}
	}

	/**
	 * An open connection to another device, read in a thread of its own until it closes.
	 */
	private class Link {
		private final String address;
		private final StreamConnection connection;
		final DataOutputStream out;

		Link(String address, StreamConnection connection) throws IOException {
			this.address = address;
			this.connection = connection;
			out = connection.openDataOutputStream();
			DataInputStream in = connection.openDataInputStream();
			synchronized (links) {
				links.put(address, this);
				links.notifyAll();
			}
			start(() -> {
				try {
					Peer.receive(BluetoothMediaManager.this, in);
				} catch (IOException | RuntimeException | OutOfMemoryError e) {
					// the connection was closed or went out of reach (BlueCove's emulator throws
					// a RuntimeException when its stack shuts down)
				}
				close();
			});
		}

		void close() {
			links.remove(address, this);
			try {
				connection.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
