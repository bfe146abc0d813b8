package ist.palcom.palcomthreads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ist.palcom.base.Channel;
import ist.palcom.palcomthreads.test.PalcomThreadsTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class PalcomSchedulerTest {
	private final List<String> log = new ArrayList<String>();

	private static void run(PalcomThread... threads) {
		PalcomScheduler sched = new PalcomScheduler();
		for (PalcomThread t : threads) {
			sched.scheduleThread(t);
		}
		sched.run();
	}

	/** The scheduler's own test program prints each section's expected lines and no error. */
	@Test(timeout = 20000)
	public void testProgram() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			PalcomThreadsTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = bytes.toString().replace("\r\n", "\n");
		assertFalse(text, text.contains("Error:") || text.contains("Consumer1 consumes") || text.contains("Consumer1 got"));
		for (String block : new String[] {
				"--- testYield ---\nt1 - 1\nt2 - 1\nt1 - 2\nt2 - 2\nt2 done.\nt1 - 3\nt1 done.\n",
				"Consumer1 terminated.\nProducer produces now.\nProducer done.\nConsumer2 consumes now.\n",
				"Consumer1 terminated.\nProducer produces 1.\nProducer done.\nConsumer2 consumes 1.\n",
				"Producer done.\nConsumer2 got an event.\n",
				"1 second(s).\n2 second(s).\n3 second(s).\nDone.\n",
				"Consumer received data.\nConsumer will wait half a second for another IO event.\nI/O timed out, as expected.\n" }) {
			assertTrue(block + "\nnot in\n" + text, text.contains(block));
		}
		assertEquals(2, text.split("seen more than once", -1).length - 1);
	}

	/**
	 * A thread terminated while it waits in a condition unwinds through its finally block and
	 * leaves the monitor free.
	 */
	@Test(timeout = 5000)
	public void testTerminateUnwindsBlockedThread() {
		PalcomScheduler sched = new PalcomScheduler();
		final Monitor monitor = new Monitor(sched);
		final Monitor.Condition never = monitor.new Condition();
		final PalcomThread waiter = new PalcomPriorityThread() {
			public void run() {
				monitor.enterMonitor();
				try {
					never.await();
					log.add("woke");
				} finally {
					log.add("finally");
					monitor.exitMonitor();
				}
			}
		};
		sched.scheduleThread(waiter);
		sched.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				waiter.terminate();
				this.yield();
				monitor.enterMonitor();
				log.add("entered");
				monitor.exitMonitor();
			}
		});
		sched.run();
		assertEquals("[finally, entered]", log.toString());
	}

	/** A thread that another Java thread terminates while it runs unwinds when it next waits for an event. */
	@Test(timeout = 5000)
	public void testTerminateFromJavaThreadWhileRunning() {
		CountDownLatch running = new CountDownLatch(1), told = new CountDownLatch(1);
		PalcomThread t = new PalcomPriorityThread() {
			public void run() {
				enablePeriodicEvents(60000);
				try {
					running.countDown();
					await(told);
					waitEvent();
					log.add("event");
				} finally {
					disablePeriodicEvents();
				}
			}
		};
		new Thread(() -> {
			await(running);
			t.terminate();
			told.countDown();
		}).start();
		run(t);
		assertEquals("[]", log.toString());
	}

	/**
	 * A Java thread of no scheduler (as Swing's event thread) holds the monitor while a PalcomThread
	 * waits to enter, and then waits itself until the PalcomThread leaves.
	 */
	@Test(timeout = 5000)
	public void testJavaThreadTakesItsTurnInTheMonitor() throws InterruptedException {
		PalcomScheduler sched = new PalcomScheduler();
		Monitor monitor = new Monitor(sched);
		CountDownLatch javaIn = new CountDownLatch(1), palcomIn = new CountDownLatch(1);
		Event go = new Event();
		PalcomThread palcom = new PalcomPriorityThread() {
			public void run() {
				enablePeriodicEvents(60000);
				monitor.enterMonitor();
				log.add("palcom in");
				palcomIn.countDown();
				while (waitEvent() != go) {
				}
				log.add("palcom out");
				monitor.exitMonitor();
				disablePeriodicEvents();
			}
		};
		Thread java = new Thread(() -> {
			monitor.enterMonitor();
			log.add("java in");
			javaIn.countDown();
			pause(300);
			log.add("java out");
			monitor.exitMonitor();
			await(palcomIn);
			new Thread(() -> {
				pause(300);
				palcom.putEvent(go);
			}).start();
			monitor.enterMonitor();
			log.add("java in again");
			monitor.exitMonitor();
		});
		java.start();
		await(javaIn);
		run(palcom);
		java.join();
		assertEquals("[java in, java out, palcom in, palcom out, java in again]", log.toString());
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	private static void await(CountDownLatch latch) {
		try {
			latch.await();
		} catch (InterruptedException e) {
		}
	}

	/** An idle scheduler (a timer armed, no thread ready) runs a thread that another Java thread puts an event to. */
	@Test(timeout = 5000)
	public void testPutEventFromJavaThreadWakesIdleScheduler() {
		final Event wakeUp = new Event();
		final PalcomThread t = new PalcomPriorityThread() {
			public void run() {
				enablePeriodicEvents(60000);
				log.add(waitEvent() == wakeUp ? "woken" : "other event");
				disablePeriodicEvents();
			}
		};
		new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				t.putEvent(wakeUp);
			}
		}.start();
		run(t);
		assertEquals("[woken]", log.toString());
	}

	/** An IO event fires once; run() then returns although the thread still waits, since nothing is armed. */
	@Test(timeout = 5000)
	public void testIOEventIsOneShot() {
		final Channel alwaysReady = new Channel() {
			public boolean dataAvailable() {
				return true;
			}
		};
		run(new PalcomPriorityThread() {
			public void run() {
				enableIOEvent(alwaysReady, 10000);
				log.add(waitEvent().getClass().getSimpleName());
				waitEvent();
				log.add("second event");
			}
		});
		assertEquals("[IOAvailableEvent]", log.toString());
	}

	/** Scheduling a thread that waits for an event again changes nothing: it runs once, on its event. */
	@Test(timeout = 5000)
	public void testScheduleAgainIsNoOp() {
		final PalcomScheduler sched = new PalcomScheduler();
		final PalcomThread t = new PalcomPriorityThread() {
			public void run() {
				log.add("start");
				waitEvent();
				log.add("event");
			}
		};
		sched.scheduleThread(t);
		sched.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				sched.scheduleThread(t);
				t.putEvent(new Event());
			}
		});
		sched.run();
		assertEquals("[start, event]", log.toString());
	}

	/** Gives made before anyone takes are counted, also when they come from a plain Java thread. */
	@Test(timeout = 5000)
	public void testSemaphoreCountsEarlyGives() {
		PalcomScheduler sched = new PalcomScheduler();
		final Semaphore semaphore = new Semaphore(sched);
		semaphore.give();
		semaphore.give();
		sched.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				semaphore.take();
				semaphore.take();
				log.add("took two");
			}
		});
		sched.run();
		assertEquals("[took two]", log.toString());
	}

	/** A thread that throws ends alone; the scheduler goes on with the others. */
	@Test(timeout = 5000)
	public void testFailingThreadLeavesOthersRunning() {
		PrintStream err = System.err;
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
		try {
			run(new PalcomPriorityThread() {
				public void run() {
					throw new IllegalStateException("fails");
				}
			}, new PalcomPriorityThread() {
				public void run() {
					log.add("runs");
				}
			});
		} finally {
			System.setErr(err);
		}
		assertEquals("[runs]", log.toString());
	}
}
