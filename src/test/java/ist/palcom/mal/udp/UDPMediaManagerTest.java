package ist.palcom.mal.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ist.palcom.collections.LinkedList;
import ist.palcom.mal.HeartAttackEvent;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.HeartBeat;
import ist.palcom.resource.descriptor.Selector;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Two media managers on the UDP loopback: what one announces, the other sees. Other devices on
 * this machine may beat on the same port, so only events about this test's own device count.
 */
public class UDPMediaManagerTest {
	private final String id = "urn:palcom://udptest" + System.nanoTime();
	private final ArrayList<Object> seen = new ArrayList<Object>();

	/**
	 * Runs the body in a scheduler with a second media manager that records the heart beat
	 * events about this test's device; the body stops both.
	 */
	private void run(Body body) throws InterruptedException {
		PalcomScheduler scheduler = new PalcomScheduler();
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				UDPMediaManager sender = new UDPMediaManager(scheduler, null);
				UDPMediaManager receiver = new UDPMediaManager(scheduler, null);
				sender.setLocalDeviceID(id);
				receiver.registerForHeartBeats(this);
				body.run(this, sender, receiver);
			}
		});
		Thread t = new Thread(scheduler::run);
		t.setDaemon(true);
		t.start();
		t.join(10000);
		assertFalse(t.isAlive());
	}

	interface Body {
		void run(PalcomPriorityThread self, UDPMediaManager sender, UDPMediaManager receiver);
	}

	/** Waits for the next heart beat event about this test's device and records it. */
	private void next(PalcomPriorityThread self) {
		while (true) {
			Event e = self.waitEvent();
			if (e instanceof HeartBeatEvent && id.equals(((HeartBeatEvent) e).getHeartBeat().getDeviceID())
					|| e instanceof HeartAttackEvent && id.equals(((HeartAttackEvent) e).getDeviceID())) {
				seen.add(e);
				return;
			}
		}
	}

	@Test
	public void heartBeatRegistersTheDeviceAndHeartAttackRemovesIt() throws InterruptedException {
		boolean[] registered = new boolean[2];
		run((self, sender, receiver) -> {
			sender.setLocalDeviceCache("7");
			sender.setDiscoverySelector(new Selector("3"));
			sender.setLocalDiscoveryVersion("D2");
			sender.sendHeartBeat(false, new LinkedList());
			next(self);
			registered[0] = receiver.isDeviceRegistered(id);
			sender.sendHeartAttack();
			next(self);
			registered[1] = receiver.isDeviceRegistered(id);
			sender.stop();
			receiver.stop();
		});
		HeartBeat beat = ((HeartBeatEvent) seen.get(0)).getHeartBeat();
		assertEquals("7", beat.getDeviceCache());
		assertEquals(new Selector("3"), beat.getDiscoverySelector());
		assertEquals("D2", beat.getDiscoveryVersion());
		assertFalse(beat.getIsHeartBeatAck());
		assertTrue(registered[0]);
		assertTrue(seen.get(1) instanceof HeartAttackEvent);
		assertFalse(registered[1]);
	}

	@Test
	public void deviceThatStopsBeatingIsDropped() throws InterruptedException {
		boolean[] registered = new boolean[1];
		run((self, sender, receiver) -> {
			receiver.setHeartBeatPeriod(100);
			sender.sendHeartBeat(false, new LinkedList());
			next(self);
			sender.stop();
			next(self);
			registered[0] = receiver.isDeviceRegistered(id);
			receiver.stop();
		});
		assertTrue(seen.get(1) instanceof HeartAttackEvent);
		assertFalse(registered[0]);
	}
}
