package ist.palcom.services.communication.rascal.core.notificationevent;

/**
 * A medium of the agent's device went down; named by its protocol, e.g. "datagram".
 */
public class MediaDownNE extends NotificationEvent {
    private String networkInterface;

    public MediaDownNE(String networkInterface) {
        this.networkInterface = networkInterface;
    }

    public String getNetworkInterface() {
        return networkInterface;
    }
}
