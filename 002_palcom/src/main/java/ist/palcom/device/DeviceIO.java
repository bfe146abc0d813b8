package ist.palcom.device;

import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;

import java.util.ArrayList;

/**
 * Out events reach the listeners on the thread that puts them.
 */
public class DeviceIO implements IDeviceIO {
	private final ArrayList listeners = new ArrayList();
	private PalcomThread receiver;

	/** The receiver's putEvent is safe from any Java thread, so the scheduler needs no hand-over. */
	public DeviceIO(PalcomScheduler scheduler) {
	}

	public synchronized void putInEvent(Event event) {
		if (receiver != null)
			receiver.putEvent(event);
	}

	public void putOutEvent(Event event) {
		Object[] l;
		synchronized (this) {
			l = listeners.toArray();
		}
		for (int i = 0; i < l.length; i++)
			((OutEventListener) l[i]).outEventReceived(event);
	}

	public synchronized void addOutEventListener(OutEventListener listener) {
		listeners.add(listener);
	}

	public synchronized void setInEventReceiver(PalcomThread receiver) {
		this.receiver = receiver;
	}

	public synchronized void close() {
		listeners.clear();
		receiver = null;
	}
}
