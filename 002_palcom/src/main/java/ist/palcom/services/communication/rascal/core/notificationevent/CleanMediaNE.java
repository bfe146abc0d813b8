package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.resource.descriptor.URL;

/**
 * Another node reported that the medium at this URL is down, so no device is reachable through
 * its technology any more.
 */
public class CleanMediaNE extends NotificationEvent {
    private URL url;

    public CleanMediaNE(URL url) {
        this.url = url;
    }

    public URL getURL() {
        return url;
    }
}
