package ist.palcom.palcomthreads;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Event queue shared by the threads of one scheduler: each event goes to one waiter.
 */
public class Mailbox {
	private PalcomScheduler scheduler;
	private final LinkedList<Event> events = new LinkedList<Event>();
	private final List<PalcomThread> waiting = new ArrayList<PalcomThread>();

	public void setScheduler(PalcomScheduler scheduler) {
		this.scheduler = scheduler;
	}

	public Event waitEvent() {
		synchronized (scheduler) {
			while (events.isEmpty()) {
				scheduler.block(scheduler.current, waiting);
			}
			return events.removeFirst();
		}
	}

	/** May be called from any Java thread. */
	public void putEvent(Event e) {
		synchronized (scheduler) {
			events.add(e);
			scheduler.wakeAll(waiting);
		}
	}
}
