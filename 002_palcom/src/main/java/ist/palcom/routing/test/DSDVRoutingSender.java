/*
 * Starts a PalCom node with DSDV routing over UDP, waits until discovery reports a device named
 * "DSDV Test Receiver…", and then sends "testdsdv" to that device's first service about every five
 * seconds. The setup thread builds the managers and registers DiscoveryThread for device-info
 * events. When a matching PRDDevice arrives, DiscoveryThread requests that device's service list.
 * When a PRDServiceList then arrives, receiverFound starts a sending thread, which uses the shared
 * deviceInfo and pointToPointManager fields.
 */
package ist.palcom.routing.test;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.routing.util.AbstractRoutingManager;
import ist.palcom.routing.util.DSDVRoutingManager;
import ist.palcom.routing.util.RoutingPubSubManager;

public class DSDVRoutingSender {

	private MediaManager mediaManager;

	private AbstractRoutingManager routingManager;

	private PointToPointManager pointToPointManager;

	private DiscoveryManager discoveryManager;

	private ResourceManager resourceManager;

	/**
	 * Kept as a field because the sending thread takes its discovery selector as the sender
	 * selector.
	 */
	private PRDDevice deviceInfo;

	private final PalcomScheduler scheduler = new PalcomScheduler();

	public DSDVRoutingSender() {
		PalcomThread t = new PalcomPriorityThread() {

			@Override
			public void run() {
				mediaManager = new UDPMediaManager(scheduler, null);
				
				URN receiverURN;
                // Despite the variable name, this URN is this sending node's own identity and is
                // used for routing and for its device descriptor.
                receiverURN = new URN
                	("urn:palcom://device_10.11.23.191:3000");

				routingManager = new DSDVRoutingManager(scheduler, mediaManager,
						new RoutingPubSubManager(scheduler, mediaManager), receiverURN);

				CommunicationManager comManager = new CommunicationManager(
						scheduler, routingManager);

				pointToPointManager = new PointToPointManager(comManager);

				System.out.println("DSDV SenderURN: " + receiverURN);
				
				deviceInfo = new PRDDevice(receiverURN);
				deviceInfo.setName("DSDV Test Sender Service");

				discoveryManager = new DiscoveryManager(scheduler,
						pointToPointManager, comManager, deviceInfo);

				resourceManager = new ResourceManager(scheduler,
						pointToPointManager, comManager, deviceInfo);

				discoveryManager.start();
				resourceManager.start();
				
				System.out.println("Looking for DSDV receiver service");
				
				PalcomThread infoThread = new DiscoveryThread();
				// Subscribes infoThread to device-info events. Scheduling it afterwards starts its
				// waitEvent loop.
				resourceManager.updatePRDDeviceReceiver(infoThread);
				scheduler.scheduleThread(infoThread);
			}
		};
		scheduler.scheduleThread(t);
		scheduler.run();
	}
	
	private void receiverFound(PRDDevice device, PRDService service){
		// These values are final because the anonymous sending thread captures them. The
		// destination is the device part of the service URN.
		final String receiverDeviceID = service.getURN().getDeviceURN().toString();
		final Selector receiverSelector = service.getSelector();
		System.out.println("DSDV receiver found: " + device.getDeviceURN() + " - Service: " + service.getURN());
		PalcomThread t = new PalcomPriorityThread() {
			@Override
			public void run() {
				// Each pass builds a fresh message and sends it. It then enables 5000 ms periodic
				// events and waits for one, which gives the roughly five-second pause, and
				// disables them again before the next pass.
				while(true){
					byte[] data = "testdsdv".getBytes();
					Message m = new Message(data, 0, data.length);
					System.out.println("Sending testdsdv to " + receiverDeviceID);
					pointToPointManager.send(m, deviceInfo.getDiscoverySelector(),receiverDeviceID, receiverSelector, false);
					enablePeriodicEvents(5000L);
					waitEvent();
					disablePeriodicEvents();
				}
			}
		};
		scheduler.scheduleThread(t);
	}
	
	/**
	 * Works in two phases using the local variable receiver. While it is null, the thread looks
	 * for a matching device; once set, it waits for that device's service list. For example, the
	 * PRDDevice "DSDV Test Receiver Service" triggers a service-list request, and the next
	 * PRDServiceList starts the sender and resets receiver.
	 */
	private class DiscoveryThread extends PalcomPriorityThread {
		@Override
		public void run() {
			PRDDevice receiver = null;
			while (true) {
				// The cast assumes that every event delivered to this thread is an InfoEvent.
				InfoEvent iie = (InfoEvent) waitEvent();
				URN urn = iie.getInfo().getDeviceURN();
				// Only device URNs with this prefix and events marked to be kept are considered.
				if(urn.toString().startsWith("urn:palcom://device_") && iie.infoShouldBeKept()) {
					if(iie.getInfo() instanceof PRDDevice && receiver == null){
						PRDDevice info = (PRDDevice) iie.getInfo();
						if (info.getName().startsWith("DSDV Test Receiver")) {
							System.out.println("111");
							resourceManager.updatePRDServiceListReceiver(iie.getInfo().getDeviceURN(), this);
							receiver = info;
						}
					} else if (iie.getInfo() instanceof PRDServiceList && receiver != null) {
						System.out.println("222");
						PRDServiceList list = (PRDServiceList) iie.getInfo();
						// Only the first service is used, which matches the single service that
						// DSDVRoutingReceiver publishes.
						PRDService service_info = list.getPRDService(0);
						receiverFound(receiver,service_info);
						// Clearing receiver lets a later receiver device be found and served by
						// another sending thread.
						receiver = null;
					}
				}
			}
		}
	}

	public static void main(String[] args) {
		new DSDVRoutingSender();
	}


}
