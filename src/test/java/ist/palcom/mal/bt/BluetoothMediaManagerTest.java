/*
 * Runs each emulated device as a thread whose PalcomScheduler executes a Body on a priority
 * thread, with a BluetoothMediaManager on that device's stack. One test stacks routing,
 * communication, point-to-point, discovery and resource managers on each device and waits for each
 * to report the other's device and first service. The other test uses the media manager alone for
 * heart beats, a greeting each way and noticing a peer that stops. Results reach the JUnit thread
 * through got, and because the devices report in either order, the tests gather them into sets
 * before comparing.
 */
package ist.palcom.mal.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ist.palcom.collections.LinkedList;
import ist.palcom.communication.CommunicationManager;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.HeartAttackEvent;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Opt;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.routing.BasicRoutingManager;
import ist.palcom.routing.RoutingManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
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
	/**
	 * Strings reported by the device threads; the test thread polls it with timeouts, so a report
	 * that never comes shows up as null.
	 */
	private final BlockingQueue<String> got = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void startEmulator() throws Exception {
		// The temp file, named in bluecove.emulator.properties before the server starts, sets
		// inquiries to one second with no random delay.
		Path config = Files.createTempFile("bluecove", ".properties");
		Files.write(config, "deviceInquiryDuration=1\ndeviceInquiryRandomDelay=false\n".getBytes());
		config.toFile().deleteOnExit();
		System.setProperty("bluecove.emulator.properties", config.toString());
		EmulatorTestsHelper.startInProcessServer();
	}

	/**
	 * Code for one device, given the priority thread it runs on, the scheduler and the media
	 * manager.
	 */
	interface Body {
		void run(PalcomThread self, PalcomScheduler scheduler, BluetoothMediaManager mediaManager);
	}

	/**
	 * Starts a device: a media manager, made on the device's emulated stack, and a scheduler
	 * thread that runs the body.
	 */
	static Thread device(Body body) throws Exception {
		// The returned thread ends once scheduler.run() returns, which the tests check with join.
		return EmulatorTestsHelper.runNewEmulatorStack(() -> {
			PalcomScheduler scheduler = new PalcomScheduler();
			// Built inside the new emulator stack's thread, so it works on this device's emulated
			// stack.
			BluetoothMediaManager mediaManager = new BluetoothMediaManager(scheduler, null);
			scheduler.scheduleThread(new PalcomPriorityThread() {
				public void run() {
					body.run(this, scheduler, mediaManager);
				}
			});
			scheduler.run();
		});
	}

	/**
	 * Like BluetoothDiscoveryTest, but with a URN and a service list of each device's own: the
	 * device records the other device and its service list, and goes on answering until both
	 * have done so.
	 */
	private Thread discoveringDevice(String urn, CountDownLatch done) throws Exception {
		return device((self, scheduler, mediaManager) -> {
			PRDDevice local = new PRDDevice(new URN(urn));
			local.setName("Device " + urn.substring(urn.lastIndexOf('/') + 1));
			// Each manager is built on the one below it: routing on the media manager,
			// communication on routing, point-to-point on communication, and discovery and
			// resources on both.
			RoutingManager routingManager = new BasicRoutingManager(mediaManager, scheduler);
			CommunicationManager communicationManager = new CommunicationManager(scheduler, routingManager);
			PointToPointManager pointToPointManager = new PointToPointManager(communicationManager);
			DiscoveryManager discoveryManager = new DiscoveryManager(scheduler, pointToPointManager,
					communicationManager, local);
			ResourceManager resourceManager = new ResourceManager(scheduler, pointToPointManager,
					communicationManager, local);
			PRDServiceList list = new PRDServiceList(local.getURN());
			list.addPRDService(new PRDService("Image service", "image/jpeg", "provider", new Selector("1"),
					new Opt(), new URN(urn + "/images"), false, false, false, null, null));
			discoveryManager.updateLocalServiceList(list);
			discoveryManager.start();
			resourceManager.start();
			resourceManager.updatePRDDeviceReceiver(self);
			// The first event after this is taken to be the InfoEvent carrying the other device.
			PRDDevice other = (PRDDevice) ((InfoEvent) self.waitEvent()).getInfo();
			resourceManager.updatePRDServiceListReceiver(other.getDeviceURN(), self);
			PRDData services;
			// Discards other info events until a PRDServiceList arrives.
			while (!((services = ((InfoEvent) self.waitEvent()).getInfo()) instanceof PRDServiceList))
				;
			// The report uses the first service in the received list, which is the other device's
			// images service.
			got.add(urn + " found " + other.getDeviceURN() + ", " + other.getName() + ": "
					+ ((PRDServiceList) services).getPRDService(0).getURN());
			done.countDown();
			// Periodic events every 100 ms keep waitEvent returning so the latch is checked again,
			// while the device stays up to answer the other one until both have counted down.
			self.enablePeriodicEvents(100);
			while (done.getCount() > 0)
				self.waitEvent();
			// The managers are stopped once both devices have reported; the test expects both
			// threads to end within 5 s after this.
			discoveryManager.stop();
			resourceManager.stop();
			communicationManager.stop();
			routingManager.stop();
		});
	}

	@Test
	public void twoDevicesDiscoverEachOthersDeviceAndServices() throws Exception {
		CountDownLatch done = new CountDownLatch(2);
		Thread one = discoveringDevice("urn:palcom://bt-one", done);
		Thread two = discoveringDevice("urn:palcom://bt-two", done);
		Set<String> found = new HashSet<String>();
		// Two reports are expected, within 30 s each; a missing one adds null and fails the set
		// comparison.
		found.add(got.poll(30, TimeUnit.SECONDS));
		found.add(got.poll(30, TimeUnit.SECONDS));
		assertEquals(Set.of("urn:palcom://bt-one found urn:palcom://bt-two, Device bt-two: urn:palcom://bt-two/images",
				"urn:palcom://bt-two found urn:palcom://bt-one, Device bt-one: urn:palcom://bt-one/images"), found);
		one.join(5000);
		two.join(5000);
		assertFalse(one.isAlive() || two.isAlive());
	}

	/**
	 * Sets the device up to beat every second, its messages and heart beat events going to self.
	 */
	private static void beat(PalcomThread self, BluetoothMediaManager mediaManager, String id) {
		// The ID set here is what other devices see in getDeviceID and what their send() calls
		// address.
		mediaManager.setLocalDeviceID(id);
		mediaManager.setHeartBeatPeriod(1000);
		mediaManager.registerAsListener(self);
		mediaManager.registerForHeartBeats(self);
		mediaManager.sendHeartBeat(false, new LinkedList());
	}

	/**
	 * Sends a greeting to the other device once it is heard, and records the greeting it gets and
	 * any heart beat of its own.
	 */
	private void greet(PalcomThread self, BluetoothMediaManager mediaManager, String id, String other) {
		beat(self, mediaManager, id);
		boolean sent = false, greeted = false;
		// Loops until the greeting is both sent and received; heart beats from its own ID are
		// logged but do not end the loop.
		while (!sent || !greeted) {
			Event e = self.waitEvent();
			if (e instanceof HeartBeatEvent && id.equals(((HeartBeatEvent) e).getHeartBeat().getDeviceID()))
				got.add("own heart beat");
			else if (!sent && e instanceof HeartBeatEvent && other.equals(((HeartBeatEvent) e).getHeartBeat().getDeviceID()))
				sent = mediaManager.send(new Message(("hi from " + id).getBytes()), other);
			else if (!greeted && e instanceof MessageEvent) {
				Message m = ((MessageEvent) e).getMessage();
				// Only the first getDataLength bytes of the data array are taken as the text.
				got.add(new String(m.getData(), 0, m.getDataLength()));
				greeted = true;
			}
		}
	}

	@Test
	public void devicesTalkBothWaysAndForgetOneThatStops() throws Exception {
		Thread a = device((self, scheduler, mediaManager) -> {
			greet(self, mediaManager, "urn:palcom://bt-a", "urn:palcom://bt-b");
			// a waits for a HeartAttackEvent, which follows b stopping and its beats ending; by
			// then its peer list must be empty.
			while (!(self.waitEvent() instanceof HeartAttackEvent))
				;
			got.add("lost, peers left: " + mediaManager.getDefaultGroupAddresses().length);
			mediaManager.stop();
		});
		Thread b = device((self, scheduler, mediaManager) -> {
			greet(self, mediaManager, "urn:palcom://bt-b", "urn:palcom://bt-a");
			// b stops right after both greetings, and that stop is what a's heart attack reports.
			mediaManager.stop();
		});
		Set<String> greetings = new HashSet<String>();
		// The first two reports must be the greetings, so no "own heart beat" report may come
		// before them.
		greetings.add(got.poll(20, TimeUnit.SECONDS));
		greetings.add(got.poll(20, TimeUnit.SECONDS));
		assertEquals(Set.of("hi from urn:palcom://bt-a", "hi from urn:palcom://bt-b"), greetings);
		// The third report is a's note after losing b, with no peers left.
		assertEquals("lost, peers left: 0", got.poll(20, TimeUnit.SECONDS));
		a.join(5000);
		b.join(5000);
		assertFalse(a.isAlive() || b.isAlive());
	}
}
