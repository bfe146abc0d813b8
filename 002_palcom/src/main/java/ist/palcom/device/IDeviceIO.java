package ist.palcom.device;

import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomThread;

/**
 * The link between a device's threads and its user interface: in events go from the interface to
 * one receiver thread, out events from the threads to the listeners.
 */
public interface IDeviceIO {
	/** May be called from any Java thread. */
	void putInEvent(Event event);

	void putOutEvent(Event event);

	void addOutEventListener(OutEventListener listener);

	void setInEventReceiver(PalcomThread receiver);

	/** After this, events go nowhere. */
	void close();
}
