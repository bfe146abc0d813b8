package ist.palcom.messaging;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.mal.Message;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;

/**
 * Single messages between selectors of two devices, over a CommunicationManager.
 */
public class PointToPointManager {
	private final CommunicationManager communicationManager;

	public PointToPointManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	/**
	 * @return a new selector on which the receiver gets MessageEvents
	 */
	public Selector startReceiving2(PalcomThread receiver) {
		return communicationManager.startReceiving2(receiver);
	}

	public boolean send(Message message, Selector senderSelector, String receiverDeviceID, Selector receiverSelector,
			boolean reliable) {
		return communicationManager.sendSingleShot(message, receiverDeviceID, receiverSelector, senderSelector, reliable);
	}
}
