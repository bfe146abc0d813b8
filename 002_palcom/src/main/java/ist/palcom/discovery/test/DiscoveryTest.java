/*
 * Runs a manual check that two devices on UDP can discover each other's device description and
 * service list, and that an updated local list reaches the peer. One scheduled thread builds the
 * manager stack (media, routing, communication, point-to-point, discovery, resource), publishes a
 * local service list and starts the managers. An InfoThread receives InfoEvents from the resource
 * manager and passes them to an InfoMonitor shared with the test thread, which blocks until a
 * device description and then each service list arrive. All threads run under one PalcomScheduler,
 * whose run call at the end drives the whole test.
 */
package ist.palcom.discovery.test;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.udp.UDPMediaManager;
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
 * UDP.  
 */
public class DiscoveryTest {

	public static void main(String[] args) {
		DiscoveryTest test = new DiscoveryTest();
		test.testDiscovery();
		System.out.println();
	}

	private void testDiscovery() {
		System.out.println("--- testDiscovery ---");

		final PalcomScheduler scheduler = new PalcomScheduler();

		PalcomThread t = new PalcomPriorityThread() {
			public void run() {
				// Create device information for local device
				String deviceID = "urn:palcom://mydevice";
				PRDDevice deviceInfo = new PRDDevice(new URN(deviceID));
				deviceInfo.setRemoteConnectSelector(new Selector("1034"));
				deviceInfo.setName("My device");

				// Start resource manager and discovery manager
				MediaManager mediaManager = new UDPMediaManager(scheduler, null);
				RoutingManager routingManager = new BasicRoutingManager(
						mediaManager, scheduler);
				CommunicationManager communicationManager = new CommunicationManager(
						scheduler, routingManager);
				PointToPointManager pointToPointManager = new PointToPointManager(
						communicationManager);
				DiscoveryManager discoveryManager = new DiscoveryManager(
						scheduler, pointToPointManager, communicationManager,
						deviceInfo);
				ResourceManager resourceManager = new ResourceManager(
						scheduler, pointToPointManager, communicationManager,
						deviceInfo);

				// Store service list in discovery manager.
				PRDServiceList serviceList = new PRDServiceList(deviceInfo
						.getURN());
				PRDService serviceInfo = new PRDService("Image service",
						"image/jpeg", "provider", new Selector("1"),
						new Opt(), new URN(deviceID + "/images"), false, false,
						false, null, null);
				// The local device ID and the first service list are set before the managers are
				// started below.
				communicationManager.setLocalDeviceID(deviceID);
				serviceList.addPRDService(serviceInfo);
				discoveryManager.updateLocalServiceList(serviceList);

				// Start managers
				discoveryManager.start();
				resourceManager.start();

				// Create and start thread that waits for device information and
				// service list from a remote device.
				InfoMonitor infoMonitor = new InfoMonitor(scheduler);
				PalcomThread infoThread = new InfoThread(resourceManager,
						infoMonitor);
				// Both receivers are registered before infoThread is scheduled; the second
				// registration also asks for lists under the local device URN.
				resourceManager.updatePRDDeviceReceiver(infoThread);
				resourceManager.updatePRDServiceListReceiver(new URN(deviceID),
						infoThread);
				scheduler.scheduleThread(infoThread);

				// Wait until device information received
				PRDDevice receivedDeviceInfo = infoMonitor
						.waitUntilDeviceInfo();
				System.out.println("Device discovered");
				System.out.println("  Device ID: "
						+ receivedDeviceInfo.getDeviceURN().getString());
				System.out.println("  Device name: "
						+ receivedDeviceInfo.getName());

				// Wait until service list received
				PRDServiceList receivedServiceList = infoMonitor
						.waitUntilServiceList();
				System.out.println("Got service list");
				System.out.println("  Parent URN: "
						+ receivedServiceList.getParentURN().getString());
				System.out.println("  Services:");
				for (int i = 0; i < receivedServiceList.getNumPRDService(); i++) {
					PRDService si = receivedServiceList.getPRDService(i);
					System.out.println("    " + si.getName() + ", "
							+ si.getURN().getString() + ", selector=\""
							+ si.getSelector().toString() + "\"");
				}

				// Update local service information
				serviceInfo.setName("Image service extra");
				serviceInfo.setSelector(new Selector("2"));
				// A fresh list holding the same, now changed, serviceInfo is published; the wait
				// below can only return a newer list because the first waitUntilServiceList call
				// cleared the stored one.
				PRDServiceList list = new PRDServiceList(deviceInfo.getURN());
				list.addPRDService(serviceInfo);
				discoveryManager.updateLocalServiceList(list);

				// Get new service list
				receivedServiceList = infoMonitor.waitUntilServiceList();
				System.out.println("Got service list");
				System.out.println("  Parent URN: "
						+ receivedServiceList.getParentURN().getString());
				System.out.println("  Services:");
				for (int i = 0; i < receivedServiceList.getNumPRDService(); i++) {
					PRDService si = receivedServiceList.getPRDService(i);
					System.out.println("    " + si.getName() + ", "
							+ si.getURN().getString() + ", selector=\""
							+ si.getSelector().toString() + "\"");
				}

				// Stop managers
				infoThread.terminate();
				// infoThread is terminated first, then the managers are stopped from discovery
				// down to routing.
				discoveryManager.stop();
				resourceManager.stop();
				communicationManager.stop();
				routingManager.stop();
			};
		};

		// Nothing runs until scheduler.run, which executes t and every thread t schedules later.
		scheduler.scheduleThread(t);
		scheduler.run();
	}

	/**
	 * Monitor class to synchronize the info thread with the main (test) thread.
	 */
	private class InfoMonitor extends Monitor {
		/**
		 * deviceInfo stays set once received, while serviceList is cleared by each
		 * waitUntilServiceList call.
		 */
		private PRDDevice deviceInfo = null;
		private PRDServiceList serviceList = null;
		private Condition received = new Condition();

		public InfoMonitor(PalcomScheduler scheduler) {
			super(scheduler);
		}

		/**
		 * Stores the payload by its type and ignores other types, yet still wakes every waiter;
		 * waiters recheck their own field.
		 */
		void infoReceived(InfoEvent event) {
			enterMonitor();
			try {
				if (event.getInfo() instanceof PRDDevice) {
					deviceInfo = (PRDDevice) event.getInfo();
				} else if (event.getInfo() instanceof PRDServiceList) {
					serviceList = (PRDServiceList) event.getInfo();
				}
				// causeAll wakes both kinds of waiter, since one condition serves device and list
				// arrivals.
				received.causeAll();
			} finally {
				exitMonitor();
			}
		}

		PRDDevice waitUntilDeviceInfo() {
			enterMonitor();
			try {
				// The loop is needed because a wake-up may come from a service list rather than a
				// device description.
				while (deviceInfo == null) {
					received.await();
				}
				return deviceInfo;
			} finally {
				exitMonitor();
			}
		}

		/**
		 * Consumes the stored list: it is returned and the field reset to null, so the next call
		 * blocks until another list arrives. If two lists arrive between calls, only the later one
		 * is returned, since infoReceived overwrites the field.
		 */
		PRDServiceList waitUntilServiceList() {
			enterMonitor();
			// The list is copied to tempList because the field is cleared before returning.
			PRDServiceList tempList = null;
			try {
				while (serviceList == null) {
					received.await();
				}
				tempList = serviceList;
				serviceList = null;
				return tempList;
			} finally {
				exitMonitor();
			}
		}
	}

	/**
	 * Thread that waits for device information and service lists from the
	 * resource manager. Once new information is received, the thread
	 * registers itself at the resource manager for the device's service list
	 * and notifies the monitor.
	 */
	private class InfoThread extends PalcomPriorityThread {
		private ResourceManager resourceManager;
		private InfoMonitor infoMonitor;

		InfoThread(ResourceManager resourceManager, InfoMonitor infoMonitor) {
			this.resourceManager = resourceManager;
			this.infoMonitor = infoMonitor;
		}

		/**
		 * Loops until the thread is terminated, handling one event per pass.
		 */
		public void run() {
			while (true) {
				// The event is cast to InfoEvent, so only that event type is expected from the
				// resource manager.
				InfoEvent event = (InfoEvent) waitEvent();
				URN deviceURN = event.getInfo().getDeviceURN();
				// Each event registers this thread for service lists of the event's device, so a
				// device is followed as soon as it is first seen; repeated events for the same
				// device register again.
				resourceManager.updatePRDServiceListReceiver(deviceURN, this);
				infoMonitor.infoReceived(event);
			}
		}
	}
}
