package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.resource.descriptor.PRDDevice;

/**
 * A device was seen through the named technology (a heart beat, its description or a request
 * of its own).
 */
public class RemoteDeviceAppearedNE extends NotificationEvent {
    private PRDDevice device;
    private String technology;

    public RemoteDeviceAppearedNE(PRDDevice device, String technology) {
        this.device = device;
        this.technology = technology;
    }

    public PRDDevice getDevice() {
        return device;
    }

    public String getTechnology() {
        return technology;
    }
}
