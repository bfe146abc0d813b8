/*
 * Builds a UDP media manager, a basic routing manager and a communication manager on one
 * scheduler, then sends reliable single-shot messages to a local "X:receiver" device and waits for
 * what arrives at this thread. The order of steps matters: the local device ID is set and both
 * selectors are opened before the device is registered and any message is sent. After the first
 * wait, the distributor thread becomes the listener and a second message is sent, followed by two
 * waits. The communication manager is stopped before the routing manager, the reverse of the order
 * they were built in.
 */
package ist.palcom.mal.udp.test;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.DeviceCacheObject;
import ist.palcom.mal.Message;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.routing.AbstractRoutingManager2;
import ist.palcom.routing.BasicRoutingManager;

class ReceiverSenderThread extends PalcomPriorityThread {
	
	final PalcomScheduler scheduler;
	final UDPCommunicationTest2 test;
	
	ReceiverSenderThread(final UDPCommunicationTest2 test,final PalcomScheduler scheduler) {
		this.test=test;
		this.scheduler=scheduler;
		
	}

	@Override
	public void run() {
		final AbstractMediaManager mediaManager=new UDPMediaManager(this.scheduler,null);
		final AbstractRoutingManager2 routingManager=new BasicRoutingManager(mediaManager,this.scheduler);
		final CommunicationManager manager=new CommunicationManager(this.scheduler, routingManager);
		
		
		final DeviceID receiverDeviceID = new DeviceID("X:receiver");		
		manager.setLocalDeviceID(receiverDeviceID);		

		// Both selectors are opened on this same thread; the first is passed as the target
		// selector and the second as the sender selector in each sendSingleShot call.
		final Selector receiverSelector = manager.startReceiving2(this);
		
		final Selector senderSelector = manager.startReceiving2(this);
		
		// Caches the receiver's ID with the media manager's default unicast URL so a send to that
		// ID can be resolved to a local address.
		mediaManager.registerDevice(receiverDeviceID.toString(), new DeviceCacheObject(mediaManager.getDefaultUnicastURL(), receiverDeviceID.toString(), "W2", "D1", new Selector("1")));
		
		routingManager.registerForHeartBeats(this);
		
		routingManager.registerAsListener(this);
		
		
		Message message=new Message("Reliable message that will be dropped".getBytes());		
		manager.sendSingleShot(message,receiverDeviceID, receiverSelector, senderSelector, true);	
		
		System.out.print("Lost ");
		// Prints whatever waitForMessageAndPrintIt picks up for this thread after the "Lost "
		// prefix.
		UDPCommunicationTest2.waitForMessageAndPrintIt(this);

		manager.setDistributorThreadAsListener();
		
		message=new Message("Another reliable message".getBytes());		
		manager.sendSingleShot(message,receiverDeviceID, receiverSelector, senderSelector, true);	
		
		// Two waits follow the second send, since two items are expected at this thread once the
		// distributor thread is the listener.
		UDPCommunicationTest2.waitForMessageAndPrintIt(this);
		UDPCommunicationTest2.waitForMessageAndPrintIt(this);
		
		manager.stop();
		
		routingManager.stop();
		
		
	}



}
