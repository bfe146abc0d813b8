package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.resource.descriptor.URN;

/**
 * The device with this URN is gone (it stopped, or fell silent).
 */
public class RemoteDeviceDisappearedNE extends NotificationEvent {
    private URN remoteDevice;

    public RemoteDeviceDisappearedNE(URN remoteDevice) {
        this.remoteDevice = remoteDevice;
    }

    public URN getRemoteDevice() {
        return remoteDevice;
    }
}
