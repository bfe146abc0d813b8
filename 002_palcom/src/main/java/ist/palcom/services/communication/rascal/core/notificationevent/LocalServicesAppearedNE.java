package ist.palcom.services.communication.rascal.core.notificationevent;

/**
 * The agent's own PalCom device has its services in place; the list is read from the device.
 */
public class LocalServicesAppearedNE extends NotificationEvent {
}
