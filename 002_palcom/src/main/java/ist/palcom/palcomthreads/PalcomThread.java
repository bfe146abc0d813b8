package ist.palcom.palcomthreads;

import ist.palcom.base.Channel;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A cooperative thread run by a PalcomScheduler (not a java.lang.Thread). It has its own FIFO
 * queue of events, and may have periodic events and a one-shot IO event armed. Its other fields
 * are guarded by the scheduler's lock.
 */
public abstract class PalcomThread implements Runnable {
	/** Thrown in a terminated thread to unwind it; an Error, so that catch (Exception) lets it pass. */
	private static class Terminated extends Error {
	}

	volatile PalcomScheduler scheduler;
	Thread javaThread;
	volatile boolean terminated;
	boolean blocked;
	List<PalcomThread> queue;
	private final ConcurrentLinkedQueue<Event> events = new ConcurrentLinkedQueue<Event>();
	private long period, nextPeriodic;
	private Channel channel;
	private long ioDeadline;

	public abstract void run();

	/** Returns the first event of this thread's queue, blocking while it is empty. */
	public Event waitEvent() {
		synchronized (scheduler) {
			while (events.isEmpty()) {
				checkTerminated();
				scheduler.block(this, null);
			}
		}
		return events.poll();
	}

	/** May be called from any Java thread. */
	public void putEvent(Event e) {
		events.add(e);
		PalcomScheduler s = scheduler;
		if (s != null) {
			synchronized (s) {
				if (queue == null) {
					s.wake(this);
				}
			}
		}
	}

	/**
	 * Ends this thread: called by the thread itself it does not return; otherwise the thread
	 * unwinds out of its blocking call (through its finally blocks) when it next runs.
	 */
	public void terminate() {
		terminated = true;
		if (Thread.currentThread() == javaThread) {
			throw new Terminated();
		}
		PalcomScheduler s = scheduler;
		if (s != null) {
			synchronized (s) {
				s.wake(this);
			}
		}
	}

	/** Lets the other ready threads run first. */
	public void yield() {
		synchronized (scheduler) {
			scheduler.yieldThread(this);
		}
	}

	/** The first PeriodicEvent comes one period from now. */
	public void enablePeriodicEvents(long ms) {
		nextPeriodic = System.currentTimeMillis() + ms;
		period = ms;
		changed();
	}

	/** Also drops the PeriodicEvents not yet taken. */
	public void disablePeriodicEvents() {
		period = 0;
		events.removeIf(e -> e instanceof PeriodicEvent);
		changed();
	}

	/**
	 * One IOAvailableEvent when the channel has data, or one IOTimeoutEvent after timeoutMs
	 * (never, if negative); then disarmed until enabled again.
	 */
	public void enableIOEvent(Channel channel, int timeoutMs) {
		ioDeadline = timeoutMs < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeoutMs;
		this.channel = channel;
		changed();
	}

	public void disableIOEvents() {
		channel = null;
		changed();
	}

	/** Lets an idle scheduler re-read the timers. */
	private void changed() {
		PalcomScheduler s = scheduler;
		if (s != null) {
			synchronized (s) {
				s.notifyAll();
			}
		}
	}

	/**
	 * Called by the scheduler: puts the due periodic and IO events and returns when the timers next
	 * need a look (Long.MAX_VALUE if none is armed).
	 */
	long pollTimers(long now, long ioPoll) {
		long next = Long.MAX_VALUE;
		if (period > 0) {
			if (now >= nextPeriodic) {
				nextPeriodic += period;
				putEvent(new PeriodicEvent());
			}
			next = nextPeriodic;
		}
		if (channel != null) {
			if (channel.dataAvailable()) {
				channel = null;
				putEvent(new IOAvailableEvent());
			} else if (now >= ioDeadline) {
				channel = null;
				putEvent(new IOTimeoutEvent());
			} else {
				next = Math.min(next, Math.min(ioDeadline, now + ioPoll));
			}
		}
		return next;
	}

	void checkTerminated() {
		if (terminated) {
			throw new Terminated();
		}
	}

	/** The body of the backing Java thread. */
	void runScheduled() {
		PalcomScheduler s = scheduler;
		try {
			synchronized (s) {
				s.resume(this);
			}
			run();
		} catch (Terminated e) {
			// terminate() ended the thread.
		} catch (Throwable e) {
			e.printStackTrace();
		}
		s.finished(this);
	}
}
