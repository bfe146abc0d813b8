package ist.palcom.mal;

import ist.palcom.collections.LinkedList;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;

import java.util.ArrayList;

/**
 * The media abstraction layer: sends messages to devices over one medium, announces the local
 * device with heart beats and reports what it receives. Received messages go to the one
 * listener and the one topic receiver as MessageEvents, heart beats and heart attacks to the one
 * heart beat receiver; registering another listener replaces the previous one.
 */
public interface MediaManager {
	void addErrorHandler(PalcomThread handler);

	String getLocalDeviceCache();

	void setLocalDeviceCache(String deviceCache);

	void setLocalDeviceID(String deviceID);

	void setLocalDiscoveryVersion(String version);

	void setLocalStatusFlag(byte flag);

	void setDiscoverySelector(Selector selector);

	/**
	 * @return the DeviceCacheObject of every device this manager can send to
	 */
	ArrayList getRegisteredDevices();

	/**
	 * @return the largest message this medium sends in one piece; negative if messages need no
	 * chopping
	 */
	int getSendBufferSize();

	void suggestSendBufferSize(int size);

	boolean isDeviceRegistered(String deviceID);

	void registerAsListener(PalcomThread listener);

	void registerForHeartBeats(PalcomThread listener);

	/**
	 * The topic receiver (RoutingPubSubManager) gets every message the listener gets.
	 */
	void registerForTopics(PalcomThread receiver);

	/**
	 * @return false if the device is not registered
	 */
	boolean send(Message message, String deviceID);

	void sendBroadcast(Message message);

	void sendHeartAttack();

	/**
	 * Sends a heart beat now, followed by the given header nodes; after the first one, a heart
	 * beat is repeated every period.
	 */
	void sendHeartBeat(boolean heartBeatAck, LinkedList extraHeaderNodes);

	void stop();

	void unRegisterDevice(String deviceID);
}
