package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.URN;

/**
 * The agent's device sent a message to the device with the receiver URN.
 */
public class SentMessageNE extends MessageNE {
    public SentMessageNE(Message message, URN receiverURN, String technology) {
        super(message, receiverURN, technology);
    }

    public URN getReceiverURN() {
        return peer;
    }
}
