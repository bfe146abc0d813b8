package ist.palcom.discovery.test;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.bt.BluetoothMediaManager;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Opt;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.routing.BasicRoutingManager;
import ist.palcom.routing.RoutingManager;

/**
 * This class tests the DiscoveryManager class. It checks if 
 * the PRDDevice and the PRDServiceList can be retrieved through 
 * Bluetooth.  
 */
public class BluetoothDiscoveryTest {

	public static void main(String[] args) {
		BluetoothDiscoveryTest test = new BluetoothDiscoveryTest();
		test.testDiscovery();
		System.out.println();
	}

	private void testDiscovery() {
		System.out.println("--- testDiscovery ---");
		
		// Every thread in this test runs under this one scheduler, and nothing runs until
		// scheduler.run() is called below.
		final PalcomScheduler scheduler = new PalcomScheduler();
		
		// The test body runs as a scheduler thread so that it can block on InfoMonitor alongside
		// InfoThread.
		PalcomThread t = new PalcomPriorityThread() {
			public void run() {
				// Create device information for local device
				PRDDevice deviceInfo = new PRDDevice(new URN("urn:palcom://mydevice"));
				deviceInfo.setName("My device");

				// Start resource manager and discovery manager
				MediaManager mediaManager = new BluetoothMediaManager(scheduler, null);
				RoutingManager routingManager = new BasicRoutingManager(
						mediaManager, scheduler);
				CommunicationManager communicationManager = new CommunicationManager(
						scheduler, routingManager);
				PointToPointManager pointToPointManager = new PointToPointManager(
						communicationManager);
				DiscoveryManager discoveryManager = new DiscoveryManager(
						scheduler, pointToPointManager, communicationManager,
						deviceInfo);
				ResourceManager resourceManager = new ResourceManager(scheduler,
						pointToPointManager, communicationManager, deviceInfo);
				// Here the managers start before any local service list exists; the list is set
				// only after a remote device has been seen.
				discoveryManager.start();
				resourceManager.start();

				// Create and start information thread that waits for device information and service list from a remote device.
				InfoMonitor infoMonitor = new InfoMonitor(scheduler);
				PalcomThread infoThread = new InfoThread(resourceManager, infoMonitor);
				// Only device info is subscribed here; InfoThread subscribes to service lists
				// itself, one device at a time, as events arrive.
				resourceManager.updatePRDDeviceReceiver(infoThread);
				scheduler.scheduleThread(infoThread);

				// Wait until device information received from remote device.
				PRDDevice receivedDeviceInfo = infoMonitor.waitUntilDeviceInfo();
				System.out.println("Device discovered");
				System.out.println("  Device URN: "
						+ receivedDeviceInfo.getDeviceURN());
				System.out.println("  Device name: "
						+ receivedDeviceInfo.getName());

				// Store service list in discovery manager.
				PRDServiceList serviceList = new PRDServiceList(
						deviceInfo.getURN());
				PRDService serviceInfo = new PRDService("Image service", 
														"image/jpeg", 
														"provider", 
														new Selector("1"), 
														new Opt(), 
														new URN(deviceInfo.getURN()+"/images"), 
														false, false, false, null, null);
				serviceList.addPRDService(serviceInfo);
				// Publishing the local list only now means the remote side can first see this
				// device without any services.
				discoveryManager.updateLocalServiceList(serviceList);
				
				// Wait until service list received from remote device.
				PRDServiceList receivedServiceList = infoMonitor.waitUntilServiceList();
				
				System.out.println("Got service list");
				System.out.println("  Parent URN: "
						+ receivedServiceList.getParentURN());
				System.out.println("  Services:");
				for (int i = 0; i < receivedServiceList.getNumPRDService(); i++) {
					PRDService si = receivedServiceList.getPRDService(i);
					System.out.println("    " + si.getName() + ", "
							+ si.getURN());
				}
				
				
				// Stop activities
				infoThread.terminate();
				discoveryManager.stop();
				resourceManager.stop();
				communicationManager.stop();
				routingManager.stop();
			};
		};

		scheduler.scheduleThread(t);
		scheduler.run();
	}

	/**
	 * Monitor class to synchronize the info thread with the main (test) thread.
	 */
	private class InfoMonitor extends Monitor {
		private PRDDevice deviceInfo = null;
		private PRDServiceList serviceList = null;
		private Condition received = new Condition();

		public InfoMonitor(PalcomScheduler scheduler) {
			super(scheduler);
		}

		/**
		 * Keeps only the latest PRDDevice and the latest PRDServiceList. Any other info is dropped
		 * but still wakes the waiters.
		 */
		void infoReceived(InfoEvent event) {
			enterMonitor();
			try {
				if (event.getInfo() instanceof PRDDevice)
					deviceInfo = (PRDDevice) event.getInfo();
				else if (event.getInfo() instanceof PRDServiceList)
					serviceList = (PRDServiceList) event.getInfo();
				// Both wait methods share one condition, so all waiters must be woken and each
				// re-checks its own field.
				received.causeAll();
			} finally {
				exitMonitor();
			}
		}

		PRDDevice waitUntilDeviceInfo() {
			enterMonitor();
			try {
				// The loop is needed because causeAll also fires for service lists, not only for
				// device info.
				while (deviceInfo == null) {
					received.await();
				}
				// deviceInfo is never reset, so later calls return at once with the latest device.
				return deviceInfo;
			} finally {
				exitMonitor();
			}
		}

		PRDServiceList waitUntilServiceList() {
			enterMonitor();
			try {
				while (serviceList == null) {
					received.await();
				}
				return serviceList;
			} finally {
				exitMonitor();
			}
		}
	}

	/**
	 * Thread that waits for device information and service lists from the resource manager.
	 * Once new information is received, the thread registers itself at the 
	 * resource manager for the device's service list and notifies the monitor. 
	 */
	private class InfoThread extends PalcomPriorityThread {
		private ResourceManager resourceManager;
		private InfoMonitor infoMonitor;

		InfoThread(ResourceManager resourceManager, InfoMonitor infoMonitor) {
			this.resourceManager = resourceManager;
			this.infoMonitor = infoMonitor;
		}

		/**
		 * Runs until terminate(). Every event must be an InfoEvent or the cast fails.
		 */
		public void run() {
			while (true) {
				InfoEvent event = (InfoEvent) waitEvent();
				URN deviceURN = event.getInfo().getDeviceURN();
				// Registration happens on every event, device or service list, so the same device
				// may be registered many times.
				resourceManager.updatePRDServiceListReceiver(deviceURN,
						this);
				// Registering before notifying means the device's service list is already
				// requested when the waiting test thread resumes.
				infoMonitor.infoReceived(event);
			}
		}
	}
	
}
