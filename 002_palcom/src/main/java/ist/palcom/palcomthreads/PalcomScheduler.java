package ist.palcom.palcomthreads;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Cooperative scheduler. Each PalcomThread runs on a daemon Java thread of its own, but only the
 * one held in current runs: it keeps running until it blocks, yields or ends, and then hands the
 * baton back to run(), which passes it to the first ready thread (round-robin, FIFO). All state of
 * the scheduler, its threads and its Monitors, Semaphores and Mailboxes is guarded by this
 * object's lock, so events and wake-ups may come from any Java thread.
 */
public class PalcomScheduler {
	/** How often an armed IO channel is polled, in ms. */
	private static final long IO_POLL = 10;
	private final ArrayDeque<PalcomThread> ready = new ArrayDeque<PalcomThread>();
	private final List<PalcomThread> alive = new ArrayList<PalcomThread>();
	/** The thread that holds the baton, or null while run() chooses. */
	PalcomThread current;
	private boolean stopped;

	/**
	 * Makes the thread ready to run from the start. A thread that is already scheduled and has not
	 * ended is left as it is.
	 */
	public synchronized void scheduleThread(PalcomThread t) {
		if (alive.contains(t)) {
			return;
		}
		t.scheduler = this;
		t.terminated = false;
		alive.add(t);
		ready.add(t);
		notifyAll();
	}

	/**
	 * Runs the threads until stop(), or until none is ready and none has a periodic or IO event armed; while
	 * idle it sleeps until the next timer, the next IO poll or a wake-up from another Java thread.
	 */
	public synchronized void run() {
		while (!stopped) {
			long now = System.currentTimeMillis(), next = Long.MAX_VALUE;
			for (PalcomThread t : new ArrayList<PalcomThread>(alive)) {
				next = Math.min(next, t.pollTimers(now, IO_POLL));
			}
			PalcomThread t = ready.poll();
			if (t != null) {
				dispatch(t);
			} else if (next == Long.MAX_VALUE) {
				return;
			} else {
				pause(Math.max(1, next - now));
			}
		}
	}

	/** Makes run() return when the running thread next hands back the baton; from any Java thread. */
	public synchronized void stop() {
		stopped = true;
		notifyAll();
	}

	private void dispatch(PalcomThread t) {
		current = t;
		if (t.javaThread == null) {
			t.javaThread = new Thread(t::runScheduled, "PalcomThread " + t.getClass().getName());
			t.javaThread.setDaemon(true);
			t.javaThread.start();
		}
		notifyAll();
		while (current != null) {
			pause(0);
		}
	}

	private void pause(long ms) {
		try {
			wait(ms);
		} catch (InterruptedException e) {
			// The loops around every wait re-test their condition.
		}
	}

	/** Called by t itself: waits for the baton; a terminated thread then unwinds. */
	void resume(PalcomThread t) {
		while (current != t) {
			pause(0);
		}
		t.checkTerminated();
	}

	/** Called by the current thread t: gives the baton back and waits to get it again. */
	void switchOut(PalcomThread t) {
		current = null;
		notifyAll();
		resume(t);
	}

	void yieldThread(PalcomThread t) {
		ready.add(t);
		switchOut(t);
	}

	/**
	 * Called by the current thread t: blocks it until wake(t). A non-null queue lists t as a
	 * waiter until then; a null queue means t waits for its own events.
	 */
	void block(PalcomThread t, List<PalcomThread> queue) {
		t.blocked = true;
		t.queue = queue;
		if (queue != null) {
			queue.add(t);
		}
		switchOut(t);
	}

	void wake(PalcomThread t) {
		if (t.blocked) {
			t.blocked = false;
			if (t.queue != null) {
				t.queue.remove(t);
				t.queue = null;
			}
			ready.add(t);
			notifyAll();
		}
	}

	/** Wakes every waiter; each re-tests what it waits for, so no wake-up is lost to a terminated one. */
	void wakeAll(List<PalcomThread> queue) {
		for (PalcomThread t : new ArrayList<PalcomThread>(queue)) {
			wake(t);
		}
	}

	synchronized void finished(PalcomThread t) {
		alive.remove(t);
		t.javaThread = null;
		current = null;
		notifyAll();
	}
}
