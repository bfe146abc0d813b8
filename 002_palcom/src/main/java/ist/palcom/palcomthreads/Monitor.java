package ist.palcom.palcomthreads;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of monitors for the threads of one scheduler: a subclass brackets its methods with
 * enterMonitor() and exitMonitor() (in a finally block), and waits for a state in a loop around
 * Condition.await().
 */
public class Monitor {
	private final PalcomScheduler scheduler;
	private PalcomThread owner;
	private final List<PalcomThread> entering = new ArrayList<PalcomThread>();

	public Monitor(PalcomScheduler scheduler) {
		this.scheduler = scheduler;
	}

	protected void enterMonitor() {
		synchronized (scheduler) {
			while (owner != null) {
				scheduler.block(scheduler.current, entering);
			}
			owner = scheduler.current;
		}
	}

	/** Does nothing for a thread that does not hold the monitor, e.g. one terminated in await(). */
	protected void exitMonitor() {
		synchronized (scheduler) {
			if (owner == scheduler.current) {
				owner = null;
				scheduler.wakeAll(entering);
			}
		}
	}

	public class Condition {
		private final List<PalcomThread> waiting = new ArrayList<PalcomThread>();

		/** Releases the monitor, waits for causeAll() and enters the monitor again. */
		public void await() {
			synchronized (scheduler) {
				exitMonitor();
				scheduler.block(scheduler.current, waiting);
			}
			enterMonitor();
		}

		public void causeAll() {
			synchronized (scheduler) {
				scheduler.wakeAll(waiting);
			}
		}
	}
}
