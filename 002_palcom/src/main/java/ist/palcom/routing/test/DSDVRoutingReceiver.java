/*
 * Starts a PalCom node that routes with DSDV over UDP, advertises one service through discovery,
 * and prints the header details of each incoming message whose payload reads "testdsdv". All setup
 * runs inside one priority thread on a single scheduler, in dependency order: media manager,
 * routing manager, communication manager, point-to-point manager and then discovery manager. The
 * receive selector must exist before the service descriptor is built, because the descriptor
 * carries it.
 */
package ist.palcom.routing.test;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Opt;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.util.AbstractRoutingManager;
import ist.palcom.routing.util.DSDVRoutingManager;
import ist.palcom.routing.util.RoutingPubSubManager;

/**
 * This test registers itself as a receiver for test DSDV messages. After
 * startup it waits for messages from the sender
 */
public class DSDVRoutingReceiver {

	private MediaManager mediaManager;

	private AbstractRoutingManager routingManager;

	private PointToPointManager pointToPointManager;

	private DiscoveryManager discoveryManager;

	/**
	 * One scheduler is shared by every manager and by the setup thread, so all of their threads
	 * run under it.
	 */
	private final PalcomScheduler scheduler = new PalcomScheduler();

	public DSDVRoutingReceiver() {
		PalcomThread t = new PalcomPriorityThread() {

			@Override
			public void run() {
				mediaManager = new UDPMediaManager(scheduler, null);

				URN receiverURN;
                // This URN is the node's identity for both the DSDV routing manager and the device
                // descriptor, so the two must stay the same.
                receiverURN = new URN
                	("urn:palcom://device_10.11.23.191:2000");
				
				routingManager = new DSDVRoutingManager(scheduler, mediaManager,
						new RoutingPubSubManager(scheduler, mediaManager), receiverURN);

				CommunicationManager comManager = new CommunicationManager(
						scheduler, routingManager);

				pointToPointManager = new PointToPointManager(comManager);

				System.out.println("DSDV ReceiverURN: " + receiverURN);
				
				PRDDevice deviceInfo = new PRDDevice(receiverURN);
				deviceInfo.setName("DSDV Test Receiver Service");

				// Registers this thread as the message receiver. The returned selector goes into
				// the service description so that senders can address this thread.
				Selector receiverSelector = pointToPointManager.startReceiving2(this);

				discoveryManager = new DiscoveryManager(scheduler,
						pointToPointManager, comManager, deviceInfo);

				PRDServiceList serviceList = new PRDServiceList(deviceInfo.getURN());
				// The service URN is the device URN with "/test" appended.
				PRDService service_info = new PRDService("Receiver",
						"testing DSDV", "customer", receiverSelector, new Opt(),
						new URN(deviceInfo.getDeviceURN().getString() + "/test"),
						false, false, false, null, null);
				serviceList.addPRDService(service_info);

				// The service list is set before discovery starts, so the service is already in
				// place when discovery runs.
				discoveryManager.updateLocalServiceList(serviceList);
				discoveryManager.start();
				
				System.out.println("Waiting for incoming messages");
				while(true){
					Event e = waitEvent();
					if (e instanceof MessageEvent) {
						MessageEvent me = (MessageEvent) e;
						Message m = me.getMessage();
						// The message is written into a buffer sized by its total length and
						// parsed back, and only that parsed copy's data is read. The bytes are
						// decoded with the platform default charset.
						byte[] bytes = new byte[m.getTotalLength()];
						Message sm;
						m.write(bytes,0);
						sm = Message.parse(bytes,0,bytes.length);
						String msg = new String(sm.getData());
						// Other payloads and non-message events are ignored, and the loop never
						// exits.
						if (msg.equals("testdsdv")){
							System.out.println("Recieved test DSDV message");
							System.out.println("- Sender URN: " + m.getSenderDeviceID());
							System.out.println("- Receiver URN: " + m.getReceiverDeviceID());
							System.out.println("- Sender URL: " + m.getSenderURL());
							System.out.println("- Receiver URL: " + m.getReceiverURL());
							System.out.println();
						}
					}
				}
			}
		};
		// The constructor returns only when scheduler.run returns.
		scheduler.scheduleThread(t);
		scheduler.run();
	}

	public static void main(String[] args) {
		new DSDVRoutingReceiver();
	}


}
