package ist.palcom.services.communication.rascal.core.notificationevent;

/**
 * Something an agent perceived and is told of through RascalAgent.notify.
 */
public abstract class NotificationEvent {
}
