/*
 * A counting semaphore for cooperative threads: take() blocks the running PalcomThread under the
 * scheduler's lock until give() has raised the count.
 */
package ist.palcom.palcomthreads;

import java.util.ArrayList;
import java.util.List;

/**
 * Counting semaphore for the threads of one scheduler, starting at 0.
 */
public class Semaphore {
	private final PalcomScheduler scheduler;
	private int count;
	private final List<PalcomThread> waiting = new ArrayList<PalcomThread>();

	public Semaphore(PalcomScheduler scheduler) {
		this.scheduler = scheduler;
	}

	public void take() {
		synchronized (scheduler) {
			// Loops because give() wakes every waiter, while only one of them can take the single
			// count.
			while (count == 0) {
				scheduler.block(scheduler.current, waiting);
			}
			count--;
		}
	}

	public void give() {
		synchronized (scheduler) {
			count++;
			scheduler.wakeAll(waiting);
		}
	}
}
