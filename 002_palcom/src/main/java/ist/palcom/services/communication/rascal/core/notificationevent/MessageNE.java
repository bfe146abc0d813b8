package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.URN;

/**
 * A message that went over a technology, with the URN of the device at the other end.
 */
public abstract class MessageNE extends NotificationEvent {
    private Message message;
    protected URN peer;
    private String technology;

    protected MessageNE(Message message, URN peer, String technology) {
        this.message = message;
        this.peer = peer;
        this.technology = technology;
    }

    public Message getMessage() {
        return message;
    }

    public String getTechnology() {
        return technology;
    }
}
