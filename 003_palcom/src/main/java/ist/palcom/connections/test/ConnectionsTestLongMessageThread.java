/*
 * Runs the long-message test inside a scheduled thread. It builds the same UDP-based stack and
 * two-thread connection as ConnectionsTest, but with a 75-byte suggested send buffer. It then
 * sends one message made of two parts from provider to customer, closes the connection and shuts
 * the stack down. It borrows ConnectionMonitor and ConnectionThread from ConnectionsTest, which is
 * why it holds a ConnectionsTest instance.
 */
package ist.palcom.connections.test;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.connections.ConnectionsManager;
import ist.palcom.connections.UnicastConnection;
import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.DeviceCacheObject;
import ist.palcom.mal.Message;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.mal.udp.test.UDPCommunicationTest2;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.routing.RoutingManager;
import ist.palcom.routing.util.SimpleRoutingManager;

import java.util.ArrayList;

class ConnectionsTestLongMessageThread extends PalcomPriorityThread {
	final PalcomScheduler scheduler;
	/**
	 * Needed to create the borrowed inner classes, which require an enclosing ConnectionsTest
	 * instance.
	 */
	final ConnectionsTest test;

	ConnectionsTestLongMessageThread(ConnectionsTest test,
			PalcomScheduler scheduler) {
		super();
		this.test = test;
		this.scheduler = scheduler;
	}

	public void run () {
        AbstractMediaManager mediaManager = new UDPMediaManager(scheduler, null);
        ArrayList mediaManagers = new ArrayList();
        mediaManagers.add(mediaManager);
        // Set before the routing and communication managers are built on this media manager, so
        // the size is in place before any traffic.
        mediaManager.suggestSendBufferSize(75);
        RoutingManager routingManager = new SimpleRoutingManager(mediaManagers, scheduler, null);
        CommunicationManager communicationManager = new CommunicationManager(scheduler, routingManager);
        ConnectionsManager connectionsManager =
                new ConnectionsManager(scheduler, communicationManager);

        // Creates and registers a thread that "provides" a connection service
        // to be tested.
        DeviceID providerDeviceID = new DeviceID("X:provider");
        // The test.new form binds the monitor to the given ConnectionsTest instance, as inner
        // classes require.
        ConnectionsTest.ConnectionMonitor providerSideMonitor = test.new ConnectionMonitor(scheduler);
        ConnectionsTest.ConnectionThread providerSideThread = test.new ConnectionThread(providerSideMonitor);
        scheduler.scheduleThread(providerSideThread);
        Selector connectionSelector =
                connectionsManager.startListening2(providerSideThread);

        // Creates a thread that connects to the connection service
        // to be tested.
        ConnectionsTest.ConnectionMonitor customerSideMonitor = test.new ConnectionMonitor(scheduler);
        ConnectionsTest.ConnectionThread customerSideThread = test.new ConnectionThread(customerSideMonitor);
        scheduler.scheduleThread(customerSideThread);

        // Registers the device with the media manager.
        mediaManager.registerDevice(
                providerDeviceID.toString(),
                new DeviceCacheObject(
                        mediaManager.getDefaultUnicastURL(),
                        providerDeviceID.toString(),
                        "W2", "D2", new Selector("1")));


        // Connects the two threads.
        connectionsManager.open(
                providerDeviceID, connectionSelector,
                customerSideThread);

        // Gets the two ends of the connection.
        UnicastConnection providerSideConnection =
                providerSideMonitor.waitUntilConnected();
        UnicastConnection customerSideConnection =
                customerSideMonitor.waitUntilConnected();

        // Prints which devices that are at each end of the connection.
        System.out.println("Remote DeviceID at provider side: " +
                providerSideConnection.getRemoteDeviceID().toString());
        System.out.println("Remote DeviceID at customer side: " +
                customerSideConnection.getRemoteDeviceID().toString());

        // Sends a message from the sender to the receiver.
        providerSideConnection.addMessageReceiver(this);
        customerSideConnection.addMessageReceiver(this);

        // This is the outer message; the two parts are added to it below.
        Message message = new Message((byte)43);
		// Each part's text is 58 bytes, so together they come to 116 bytes, more than the 75-byte
		// buffer suggested above even before any headers.
		byte[] data1 = ("Part 1 of long message with more than " +
			"69 bytes as length. ").getBytes();
		Message message1 = new Message(data1, 0, data1.length);
		// Uses the whole-array constructor, while message1 uses the offset-and-length form over
		// its whole array, so both constructors are exercised.
		Message part2 = new Message(("Part 2 of long message " +
				"with more than 69 bytes as length. ").getBytes());
		// Parts are added in order, part 1 first.
		message.addPart(message1);
		message.addPart(part2);

        // sendMessage puts a header naming the remote selector in front of the message before
        // handing it to the communication manager.
        providerSideConnection.sendMessage(message);
        // This thread is registered on both ends, so the message arriving at the customer end is
        // queued to it.
        UDPCommunicationTest2.waitForMessageAndPrintIt(this);

        // Disconnects the connection and waits for the disconnect events.
        providerSideMonitor.connection.addDisconnectReceiver(providerSideThread);
        customerSideMonitor.connection.addDisconnectReceiver(customerSideThread);
        // As in ConnectionsTest, the customer end closes, and both monitors wait until their
        // threads report the disconnect.
        customerSideMonitor.connection.close();
        providerSideMonitor.waitUntilDisconnected();
        customerSideMonitor.waitUntilDisconnected();
        System.out.println("Connection disconnected");

        // Stops listening for connections.
        connectionsManager.stopListening(connectionSelector);
        // These run only after listening has stopped: the communication manager is stopped first,
        // then routing.
        communicationManager.stop();
        routingManager.stop();
	}
}
