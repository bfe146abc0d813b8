package ist.palcom.mal;

import ist.palcom.base.networking.NetworkInterface;
import ist.palcom.collections.LinearMap;
import ist.palcom.collections.LinkedList;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.HeartBeat;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The medium-independent part of a MediaManager. A subclass supplies the communication threads:
 * they feed the distributor thread with what they receive, and get what is sent.
 * <p>Every message sent carries the local device ID and unicast URL. The sender of every
 * received message becomes a registered device, so that it can be answered. A heart beat is
 * header node 'H' {device cache, status flag, discovery selector, discovery version} (function
 * 'k' for an acknowledging one), a heart attack node 'X'; both are delivered to the heart beat
 * receiver, this device's own included. A device heard beating that then stays silent for
 * three heart beat periods is dropped with a HeartAttackEvent.
 */
public abstract class AbstractMediaManager implements MediaManager {
	private static final byte HEART_BEAT = 'H', HEART_BEAT_ACK = 'k', HEART_ATTACK = 'X', MARK = 'M';

	protected PalcomScheduler scheduler;
	/**
	 * Receives a MessageWithURLEvent from the communication threads for every message that
	 * arrives.
	 */
	protected PalcomThread distributorThread;
	/**
	 * The interface to use; null means the first one of the medium.
	 */
	protected final NetworkInterface networkInterface;

	private String localDeviceID, localDeviceCache, localDiscoveryVersion;
	private byte localStatusFlag;
	private Selector discoverySelector;
	private LinearMap devices = new LinearMap(), lastHeartBeats = new LinearMap();
	private PalcomThread listener, heartBeatReceiver, topicReceiver;
	private ArrayList errorHandlers = new ArrayList();
	private boolean beating;
	private int heartBeatPeriod = 5000;

	public AbstractMediaManager(PalcomScheduler scheduler, NetworkInterface networkInterface) {
		this.scheduler = scheduler;
		this.networkInterface = networkInterface;
		try {
			localDeviceID = ist.palcom.base.System.instance().getDeviceID();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		distributorThread = new DistributorThread();
		scheduler.scheduleThread(distributorThread);
	}

	public abstract URL getDefaultUnicastURL();

	public abstract URL[] getDefaultGroupAddresses();

	protected abstract CommunicationThread getSendingThread(URL url);

	/**
	 * @param url "datagram://host:port", optionally with the prefix "palcom:"
	 */
	public static String getHost(URL url) {
		String s = url.getString();
		s = s.substring(s.indexOf("//") + 2);
		return s.substring(0, s.lastIndexOf(':'));
	}

	public static int getPort(URL url) {
		String s = url.getString();
		return Integer.parseInt(s.substring(s.lastIndexOf(':') + 1));
	}

	public void registerDevice(String deviceID, DeviceCacheObject device) {
		devices.put(deviceID, device);
	}

	public void unRegisterDevice(String deviceID) {
		devices.remove(deviceID);
		lastHeartBeats.remove(deviceID);
	}

	public boolean isDeviceRegistered(String deviceID) {
		return devices.containsKey(deviceID);
	}

	public ArrayList getRegisteredDevices() {
		return devices.values();
	}

	public void registerAsListener(PalcomThread listener) {
		this.listener = listener;
	}

	public void registerForHeartBeats(PalcomThread listener) {
		heartBeatReceiver = listener;
	}

	public void registerForTopics(PalcomThread receiver) {
		topicReceiver = receiver;
	}

	/**
	 * An error handler gets a MessageEvent for every message to a device that is not registered.
	 */
	public void addErrorHandler(PalcomThread handler) {
		errorHandlers.add(handler);
	}

	public String getLocalDeviceCache() {
		return localDeviceCache;
	}

	public void setLocalDeviceCache(String deviceCache) {
		localDeviceCache = deviceCache;
	}

	public void setLocalDeviceID(String deviceID) {
		localDeviceID = deviceID;
	}

	public void setLocalDiscoveryVersion(String version) {
		localDiscoveryVersion = version;
	}

	public void setLocalStatusFlag(byte flag) {
		localStatusFlag = flag;
	}

	public void setDiscoverySelector(Selector selector) {
		discoverySelector = selector;
	}

	public void setHeartBeatPeriod(int ms) {
		heartBeatPeriod = ms;
		distributorThread.enablePeriodicEvents(ms);
	}

	public boolean send(Message message, String deviceID) {
		DeviceCacheObject device = (DeviceCacheObject) devices.get(deviceID);
		if (device == null) {
			for (int i = 0; i < errorHandlers.size(); i++)
				((PalcomThread) errorHandlers.get(i)).putEvent(new MessageEvent(message, this));
			return false;
		}
		post(message, deviceID, device.getUnicastURL());
		return true;
	}

	public void sendBroadcast(Message message) {
		URL[] groups = getDefaultGroupAddresses();
		for (int i = 0; i < groups.length; i++)
			post(message, null, groups[i]);
	}

	/**
	 * Hands a stamped copy to the sending thread, so that later changes to the message do not
	 * reach what is sent.
	 */
	private void post(Message message, String receiverDeviceID, URL url) {
		Message m = message.getCopy();
		m.setSenderDeviceID(localDeviceID);
		m.setSenderURL(getDefaultUnicastURL());
		m.setReceiverDeviceID(receiverDeviceID);
		m.setReceiverURL(url);
		getSendingThread(url).putEvent(new MessageWithURLEvent(m, url));
	}

	public void sendHeartBeat(boolean heartBeatAck, LinkedList extraHeaderNodes) {
		beating = true;
		String[] data = {localDeviceCache, Byte.toString(localStatusFlag),
				discoverySelector == null ? null : discoverySelector.toString(), localDiscoveryVersion};
		Message m = new Message();
		m.setHeaderNodes(extraHeaderNodes);
		m.insertHeaderNodeFirst(heartBeatAck ? new MessageHeaderNode(HEART_BEAT, HEART_BEAT_ACK, data)
				: new MessageHeaderNode(HEART_BEAT, data));
		sendBroadcast(m);
	}

	public void sendHeartAttack() {
		beating = false;
		sendBroadcast(new Message(new MessageHeaderNode(HEART_ATTACK)));
	}

	public void stop() {
		beating = false;
		distributorThread.terminate();
	}

	private void received(Message m) {
		String sender = m.getSenderDeviceID();
		MessageHeaderNode first = (MessageHeaderNode) m.getHeaderNodes().getFirst();
		byte kind = first == null ? 0 : first.getFormatIdentifier();
		ArrayList marks = new ArrayList();
		for (MessageHeaderNode n = first; n != null; n = (MessageHeaderNode) n.getNext())
			if (n.getFormatIdentifier() == MARK)
				marks.add(n.getData());
		if (kind == HEART_BEAT) {
			String[] d = first.getData();
			Selector selector = d.length > 2 && d[2] != null ? new Selector(d[2]) : null;
			registerDevice(sender, new DeviceCacheObject(m.getSenderURL(), sender, d[0], d[1], selector));
			lastHeartBeats.put(sender, Integer.valueOf(ist.palcom.base.System.instance().time()));
			if (heartBeatReceiver != null)
				heartBeatReceiver.putEvent(new HeartBeatEvent(new HeartBeat(sender, d[0], d[1], selector,
						d.length > 3 ? d[3] : null, first.getFunctionIdentifier() == HEART_BEAT_ACK), marks, this));
		} else if (kind == HEART_ATTACK) {
			unRegisterDevice(sender);
			if (heartBeatReceiver != null)
				heartBeatReceiver.putEvent(new HeartAttackEvent(sender, marks, this));
		} else {
			if (!isDeviceRegistered(sender))
				registerDevice(sender, new DeviceCacheObject(m.getSenderURL(), sender, null, null, null));
			if (listener != null)
				listener.putEvent(new MessageEvent(m, this));
			if (topicReceiver != null)
				topicReceiver.putEvent(new MessageEvent(m, this));
		}
	}

	/**
	 * Repeats the heart beat and drops the devices that stopped beating.
	 */
	private void beat() {
		if (beating)
			sendHeartBeat(false, new LinkedList());
		int now = ist.palcom.base.System.instance().time();
		Object[] ids = lastHeartBeats.keySet().toArray();
		for (int i = 0; i < ids.length; i++) {
			if (now - ((Integer) lastHeartBeats.get(ids[i])).intValue() > 3 * heartBeatPeriod) {
				unRegisterDevice((String) ids[i]);
				if (heartBeatReceiver != null)
					heartBeatReceiver.putEvent(new HeartAttackEvent((String) ids[i], new ArrayList(), this));
			}
		}
	}

	private class DistributorThread extends PalcomPriorityThread {
		public void run() {
			enablePeriodicEvents(heartBeatPeriod);
			while (true) {
				Event event = waitEvent();
				if (event instanceof MessageEvent)
					received(((MessageEvent) event).getMessage());
				else if (event instanceof PeriodicEvent)
					beat();
			}
		}
	}
}
