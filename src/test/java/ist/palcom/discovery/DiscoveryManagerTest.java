/*
 * Checks the discovery manager in two ways. The first tests call it directly, with only a local
 * PRDDevice and null for the other three constructor arguments, and pass each request and its
 * reply through XML as they would travel. The later tests run two UDP devices, a and b, on
 * loopback: b's received device infos go into seenByB, and each test checks that b still discovers
 * a after repeated heart beats, a heart beat from a bare media manager, or unparsable data. JUnit
 * builds a new instance per test, so manager, a, b and the queue start fresh each time;
 * stopDevices stops a and b even in tests that never start them.
 */
package ist.palcom.discovery;

import static ist.palcom.device.DeviceThreads.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ist.palcom.collections.LinkedList;
import ist.palcom.connections.MessagingProgramsTest;
import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.discovery.test.DiscoveryTest;
import ist.palcom.palcomthreads.Event;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Opt;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDConnectionListReply;
import ist.palcom.resource.descriptor.PRDConnectionListRequest;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDDeviceReply;
import ist.palcom.resource.descriptor.PRDDeviceRequest;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionReply;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionRequest;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.PRDServiceListReply;
import ist.palcom.resource.descriptor.PRDServiceListRequest;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.ServiceInstanceIDReply;
import ist.palcom.resource.descriptor.ServiceInstanceIDRequest;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.ServiceStatusReply;
import ist.palcom.resource.descriptor.ServiceStatusRequest;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLRepresentable;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class DiscoveryManagerTest {
	private final URN device = new URN("urn:palcom://dmtest"), service = new URN("urn:palcom://dmtest/s");
	private final DiscoveryManager manager = new DiscoveryManager(null, null, null, new PRDDevice(device));

	/** The manager's reply to the request, both sent through XML as on the wire. */
	private XMLRepresentable ask(XMLRepresentable request) throws XMLException {
		DiscoveryInfoXMLFactory factory = new DiscoveryInfoXMLFactory();
		byte[] data = request.getXMLData();
		XMLRepresentable reply = manager.reply(factory.createFromXMLData(data, 0, data.length));
		return reply == null ? null : factory.createFromXMLData(reply.getXMLData(), 0, reply.getXMLData().length);
	}

	@Test
	public void eachRequestGetsItsReplyFromTheLocalData() throws XMLException {
		PRDServiceList list = new PRDServiceList(device);
		list.addPRDService(new PRDService("S", ServiceProxy.CONTENT_TYPE, "provider", new Selector("7"), new Opt(),
				service, true, false, false, null, null));
		manager.updateLocalServiceList(list);
		PRDServiceFMDescription description = (PRDServiceFMDescription) new ServiceProxy("S").getInfo();
		description.setProviderURN(service);
		manager.updateLocalServiceDescription(description);
		manager.updateLocalConnectionInfo(new PRDConnection(new URN("urn:palcom://x/p"), service));

		PRDDeviceReply deviceReply = (PRDDeviceReply) ask(new PRDDeviceRequest());
		assertEquals(device, deviceReply.getPRDDevice().getURN());
		// The expected values match one step per update call: the service list and the description
		// make "2" on the service cache, the single connection makes "1" on the connection cache.
		assertEquals("2", deviceReply.getServiceCache());
		assertEquals("1", deviceReply.getConnectionCache());

		PRDServiceList got = ((PRDServiceListReply) ask(new PRDServiceListRequest(new LocalSID(device.toString())))).getPRDServiceList();
		assertEquals("S", got.getPRDService(0).getName());
		assertEquals(new Selector("7"), got.getPRDService(0).getSelector());
		// An unknown parent still gets a reply: an empty list whose parent URN is the one asked
		// for.
		got = ((PRDServiceListReply) ask(new PRDServiceListRequest(new LocalSID("urn:palcom://dmtest/none")))).getPRDServiceList();
		assertEquals(0, got.getNumPRDService());
		assertEquals(new URN("urn:palcom://dmtest/none"), got.getParentURN());

		LocalSID ls = new LocalSID(service.toString());
		assertEquals(service, ((PRDServiceFMDescriptionReply) ask(new PRDServiceFMDescriptionRequest(ls))).getPRDServiceFMDescription().getProviderURN());
		assertNull(((PRDServiceFMDescriptionReply) ask(new PRDServiceFMDescriptionRequest(new LocalSID("urn:palcom://o/s")))).getPRDServiceFMDescription());

		PRDConnectionListReply connections = (PRDConnectionListReply) ask(new PRDConnectionListRequest());
		assertEquals(1, connections.getPRDConnectionList().getNumPRDConnection());
		assertEquals(service, connections.getPRDConnectionList().getPRDConnection(0).getCustomerURN());

		// ls names the service added above, so its status is 'A' while the unknown one gets 'U';
		// its instance ID carries the service URN as its creation number.
		assertEquals('A', ((ServiceStatusReply) ask(new ServiceStatusRequest(ls))).getServiceStatus());
		assertEquals('U', ((ServiceStatusReply) ask(new ServiceStatusRequest(new LocalSID("urn:palcom://o/s")))).getServiceStatus());
		assertEquals(service.toString(), ((ServiceInstanceIDReply) ask(new ServiceInstanceIDRequest(ls)))
				.getServiceInstanceID().getServiceID().getCreationNumber());
		assertNull("not a request", ask(new PRDDevice(device)));
	}

	@Test
	public void removingDataChangesTheCachesAndTheReplies() throws XMLException {
		PRDServiceList list = new PRDServiceList(device);
		manager.updateLocalServiceList(list);
		PRDConnection connection = new PRDConnection(new URN("urn:palcom://x/p"), service);
		manager.updateLocalConnectionInfo(connection);
		// An equal second connection is added too; with the remove, three connection calls give
		// "3" and the list update plus its remove give "2", while both lists end empty.
		manager.updateLocalConnectionInfo(new PRDConnection(new URN("urn:palcom://x/p"), service));
		manager.removeLocalServiceList(list);
		manager.removeLocalConnectionInfo(connection);
		PRDDeviceReply deviceReply = (PRDDeviceReply) ask(new PRDDeviceRequest());
		assertEquals("2", deviceReply.getServiceCache());
		assertEquals("3", deviceReply.getConnectionCache());
		assertEquals(0, ((PRDConnectionListReply) ask(new PRDConnectionListRequest())).getPRDConnectionList().getNumPRDConnection());
		assertEquals(0, ((PRDServiceListReply) ask(new PRDServiceListRequest(new LocalSID(device.toString())))).getPRDServiceList().getNumPRDService());
	}

	@Test
	public void discoveryTestProgramFindsItselfAndTheChangedList() throws InterruptedException {
		// The program's printed text is compared whole, including the service list reported again
		// after its change to selector 2.
		String out = MessagingProgramsTest.run(() -> DiscoveryTest.main(new String[0]));
		assertEquals("--- testDiscovery ---\nDevice discovered\n  Device ID: urn:palcom://mydevice\n  Device name: My device\n"
				+ "Got service list\n  Parent URN: urn:palcom://mydevice\n  Services:\n"
				+ "    Image service, urn:palcom://mydevice/images, selector=\"1\"\n"
				+ "Got service list\n  Parent URN: urn:palcom://mydevice\n  Services:\n"
				+ "    Image service extra, urn:palcom://mydevice/images, selector=\"2\"\n\n", out);
	}

	private final String id = "urn:palcom://dmtest" + System.nanoTime();
	private final AbstractUDPDevice a = new AbstractUDPDevice(new URN(id + "a")) {
	}, b = new AbstractUDPDevice(new URN(id + "b")) {
	};
	/** The devices b discovers. */
	private final BlockingQueue<InfoEvent> seenByB = new LinkedBlockingQueue<InfoEvent>();

	private void startB() throws InterruptedException {
		// The receiver is set through b's scheduler before start(b); its putEvent is overridden to
		// fill seenByB directly, which is why run does nothing, and the cast expects only
		// InfoEvents.
		inScheduler(b, () -> b.getDeviceContext().getResourceManager2().updatePRDDeviceReceiver(new PalcomPriorityThread() {
			public void putEvent(Event e) {
				seenByB.add((InfoEvent) e);
			}

			public void run() {
			}
		}));
		start(b);
		// b must first report itself, which shows its discovery runs before the test goes on.
		assertNotNull(next(b, 10000));
	}

	/** The next discovery by b of the device, or null after ms. */
	private InfoEvent next(AbstractUDPDevice device, int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// Infos about other devices are taken out of the queue and dropped; the loop ends with
		// null once the remaining time runs out.
		for (InfoEvent e; (e = seenByB.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			if (device.getDeviceInfo().getURN().equals(e.getInfo().getDeviceURN()))
				return e;
		return null;
	}

	@After
	public void stopDevices() {
		a.stop();
		b.stop();
	}

	/** A remote device is asked for again only when its heart beat brings a new device cache. */
	@Test
	public void aDeviceIsRequestedAgainOnlyWhenItsDeviceCacheChanges() throws InterruptedException {
		startB();
		start(a);
		assertNotNull(next(a, 10000));
		// Waits until b has reported nothing about a for a full second, so later infos can only
		// come from what the test does next.
		while (next(a, 1000) != null)
			; // the rest of the first discovery
		inScheduler(a, () -> {
			a.getDeviceContext().getMediaManager().sendHeartBeat(false, new LinkedList());
			a.getDeviceContext().getMediaManager().sendHeartBeat(false, new LinkedList());
		});
		// Two heart beats with no change must not bring a new info within 500 ms; changing a's
		// connection info afterwards must bring a kept info about a.
		assertNull(next(a, 500));
		inScheduler(a, () -> a.getDeviceContext().getDiscoveryManager()
				.updateLocalConnectionInfo(new PRDConnection(new URN("urn:palcom://x/p"), new URN(id + "a/c"))));
		assertTrue(next(a, 10000).infoShouldBeKept());
	}

	/** A heart beat from a device without discovery (no version, no cache) is only reported. */
	@Test
	public void aHeartBeatWithoutDiscoveryVersionLeavesDiscoveryRunning() throws InterruptedException {
		startB();
		PalcomScheduler scheduler = new PalcomScheduler();
		// A media manager with its own scheduler and no device around it sends one heart beat
		// while that scheduler runs for 300 ms on a plain thread; a must still be discovered by b
		// afterwards.
		MediaManager bare = new UDPMediaManager(scheduler, null);
		bare.setLocalDeviceID(id + "bare");
		bare.sendHeartBeat(false, new LinkedList());
		new Thread(scheduler::run).start();
		Thread.sleep(300);
		bare.stop();
		scheduler.stop();
		start(a);
		assertNotNull(next(a, 10000));
	}

	/** Discovery data that cannot be parsed is dropped, and discovery goes on. */
	@Test
	public void unparsableDiscoveryDataLeavesDiscoveryRunning() throws Exception {
		startB();
		// The private thread field of b's resource manager is read by reflection so that the
		// truncated message "<PRD" can be put to it as if it had been received.
		Field thread = ResourceManager.class.getDeclaredField("resourceManagerThread");
		thread.setAccessible(true);
		((PalcomThread) thread.get(b.getDeviceContext().getResourceManager2())).putEvent(new MessageEvent(new Message("<PRD".getBytes()), null));
		start(a);
		assertNotNull(next(a, 10000));
	}

	private static void inScheduler(AbstractUDPDevice device, Runnable r) {
		// Runs r as a priority thread of the device's scheduler, where the device's own work runs,
		// instead of on the test thread.
		device.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				r.run();
			}
		});
	}
}
