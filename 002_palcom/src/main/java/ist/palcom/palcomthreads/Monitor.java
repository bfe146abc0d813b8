package ist.palcom.palcomthreads;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of monitors for the threads of one scheduler: a subclass brackets its methods with
 * enterMonitor() and exitMonitor() (in a finally block), and waits for a state in a loop around
 * Condition.await(). A Java thread of no scheduler (e.g. Swing's event thread) may enter and exit
 * too; it waits for the monitor without holding up the scheduler, but cannot await a Condition.
 */
public class Monitor {
	private final PalcomScheduler scheduler;
	/** The PalcomThread or the other Java thread that holds the monitor. */
	private Object owner;
	private final List<PalcomThread> entering = new ArrayList<PalcomThread>();

	public Monitor(PalcomScheduler scheduler) {
		this.scheduler = scheduler;
	}

	/** The running PalcomThread when called from it, else the calling Java thread. */
	private Object caller() {
		PalcomThread t = scheduler.current;
		return t != null && t.javaThread == Thread.currentThread() ? t : Thread.currentThread();
	}

	protected void enterMonitor() {
		synchronized (scheduler) {
			Object self = caller();
			while (owner != null) {
				if (self instanceof PalcomThread) {
					scheduler.block((PalcomThread) self, entering);
				} else {
					try {
						scheduler.wait();
					} catch (InterruptedException e) {
						// The loop re-tests the owner.
					}
				}
			}
			owner = self;
		}
	}

	/** Does nothing for a thread that does not hold the monitor, e.g. one terminated in await(). */
	protected void exitMonitor() {
		synchronized (scheduler) {
			if (owner == caller()) {
				owner = null;
				scheduler.wakeAll(entering);
				scheduler.notifyAll();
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
