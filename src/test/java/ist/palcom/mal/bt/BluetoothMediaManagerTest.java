package ist.palcom.mal.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ist.palcom.collections.LinkedList;
import ist.palcom.mal.HeartAttackEvent;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Devices on BlueCove's emulator, run in this JVM: each on an emulated stack of its own, with a
 * one-second inquiry.
 */
public class BluetoothMediaManagerTest {
	private final BlockingQueue<String> got = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void startEmulator() throws Exception {
		Path config = Files.createTempFile("bluecove", ".properties");
		Files.write(config, "deviceInquiryDuration=1\ndeviceInquiryRandomDelay=false\n".getBytes());
		config.toFile().deleteOnExit();
		System.setProperty("bluecove.emulator.properties", config.toString());
		EmulatorTestsHelper.startInProcessServer();
	}

	interface Body {
		void run(PalcomThread self, BluetoothMediaManager mediaManager);
	}

	/**
	 * Starts a device whose scheduler thread gets its media manager's messages and heart beat
	 * events, beating every second, and runs the body.
	 */
	static Thread device(String id, Body body) throws Exception {
		return EmulatorTestsHelper.runNewEmulatorStack(() -> {
			PalcomScheduler scheduler = new PalcomScheduler();
			BluetoothMediaManager mediaManager = new BluetoothMediaManager(scheduler, null);
			mediaManager.setLocalDeviceID(id);
			mediaManager.setHeartBeatPeriod(1000);
			scheduler.scheduleThread(new PalcomPriorityThread() {
				public void run() {
					mediaManager.registerAsListener(this);
					mediaManager.registerForHeartBeats(this);
					mediaManager.sendHeartBeat(false, new LinkedList());
					body.run(this, mediaManager);
				}
			});
			scheduler.run();
		});
	}

	/**
	 * Sends a greeting to the other device once it is heard, and records the greeting it gets.
	 */
	private void greet(PalcomThread self, BluetoothMediaManager mediaManager, String id, String other) {
		boolean sent = false, greeted = false;
		while (!sent || !greeted) {
			Event e = self.waitEvent();
			if (!sent && e instanceof HeartBeatEvent && other.equals(((HeartBeatEvent) e).getHeartBeat().getDeviceID()))
				sent = mediaManager.send(new Message(("hi from " + id).getBytes()), other);
			else if (!greeted && e instanceof MessageEvent) {
				Message m = ((MessageEvent) e).getMessage();
				got.add(new String(m.getData(), 0, m.getDataLength()));
				greeted = true;
			}
		}
	}

	@Test
	public void devicesTalkBothWaysAndForgetOneThatStops() throws Exception {
		Thread a = device("urn:palcom://bt-a", (self, mediaManager) -> {
			greet(self, mediaManager, "urn:palcom://bt-a", "urn:palcom://bt-b");
			while (!(self.waitEvent() instanceof HeartAttackEvent))
				;
			got.add("lost, peers left: " + mediaManager.getDefaultGroupAddresses().length);
			mediaManager.stop();
		});
		Thread b = device("urn:palcom://bt-b", (self, mediaManager) -> {
			greet(self, mediaManager, "urn:palcom://bt-b", "urn:palcom://bt-a");
			mediaManager.stop();
		});
		Set<String> greetings = new HashSet<String>();
		greetings.add(got.poll(20, TimeUnit.SECONDS));
		greetings.add(got.poll(20, TimeUnit.SECONDS));
		assertEquals(Set.of("hi from urn:palcom://bt-a", "hi from urn:palcom://bt-b"), greetings);
		assertEquals("lost, peers left: 0", got.poll(20, TimeUnit.SECONDS));
		a.join(5000);
		b.join(5000);
		assertFalse(a.isAlive() || b.isAlive());
	}
}
