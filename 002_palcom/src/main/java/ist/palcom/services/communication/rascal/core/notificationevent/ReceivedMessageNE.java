package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.URN;

/**
 * The agent's device received a message from the device with the sender URN.
 */
public class ReceivedMessageNE extends MessageNE {
    public ReceivedMessageNE(Message message, URN senderURN, String technology) {
        super(message, senderURN, technology);
    }

    public URN getSenderURN() {
        return peer;
    }
}
