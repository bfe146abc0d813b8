package ist.palcom.device;

import ist.palcom.palcomthreads.Event;

/**
 * Gets the events a device's threads put out for its user interface.
 */
public interface OutEventListener {
	void outEventReceived(Event event);
}
