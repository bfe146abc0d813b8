package ist.palcom.services.communication.rascal.core.util;

/**
 * A medium of the agent's device: its protocol (e.g. "datagram") and whether it is up.
 */
public class MediaInfo {
    private String protocol;
    private boolean up;

    public MediaInfo(String protocol, boolean up) {
        this.protocol = protocol;
        this.up = up;
    }

    public String getProtocol() {
        return protocol;
    }

    public boolean isUp() {
        return up;
    }
}
