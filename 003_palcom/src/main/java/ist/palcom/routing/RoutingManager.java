/*
 * Declares what a routing layer offers its users. A message goes to one device, by device ID or by
 * sender and receiver URN with selectors, or is broadcast. Receivers are removed by thread or by
 * selector. Local device data is kept: cache, ID, status flag and discovery version. It also sends
 * heart beats and heart attacks and registers listeners and error handlers.
 */
package ist.palcom.routing;

import ist.palcom.mal.Message;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;

/**
 * Carries messages between devices over one or more MediaManagers; what the CommunicationManager
 * sends and receives through.
 */
public interface RoutingManager {
	boolean send(Message message, String receiverDeviceID);

	void sendBroadcast(Message message);

	void stopReceiving(PalcomThread receiver);

	void stopReceiving(Selector selector);

	boolean send(Message message, URN senderURN, Selector senderSelector, URN receiverURN,
			Selector receiverSelector);

	void setLocalDeviceCache(String deviceCache);

	String getLocalDeviceCache();

	void setLocalDeviceID(String deviceID);

	void setLocalStatusFlag(byte flag);

	void setLocalDiscoveryVersion(String version);

	void sendHeartAttack();

	void setDiscoverySelector(Selector selector);

	void registerForHeartBeats(PalcomThread listener);

	void registerAsListener(PalcomThread listener);

	void addErrorHandler(PalcomThread errorHandler);

	void sendHeartBeat(boolean heartBeatAck);

	void stop();

	void unregisterDevice(String deviceID);
}
