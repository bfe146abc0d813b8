package ist.palcom.services.communication.rascal.core.notificationevent;

/**
 * Asks for a clean-up: devices that lost all their technologies leave the view, and the state of
 * the media is shown again.
 */
public class CleanerNE extends NotificationEvent {
}
