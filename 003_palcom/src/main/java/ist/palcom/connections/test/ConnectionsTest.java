/*
 * Exercises ConnectionsManager and UnicastConnection by opening a connection between two threads
 * in one process over a UDP media manager, sending a message each way, then closing it. Each test
 * builds its own PalcomScheduler and does its work inside scheduled threads. ConnectionThread
 * turns each ConnectionEvent into a call on its ConnectionMonitor. The driving thread blocks on
 * those monitors until the connection exists at both ends, or is gone from both.
 */
package ist.palcom.connections.test;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.connections.ConnectionEvent;
import ist.palcom.connections.ConnectionsManager;
import ist.palcom.connections.UnicastConnection;
import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.DeviceCacheObject;
import ist.palcom.mal.Message;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.mal.udp.test.UDPCommunicationTest2;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.routing.RoutingManager;
import ist.palcom.routing.util.SimpleRoutingManager;

import java.util.ArrayList;

/**
 * Unit tests for <code>ConnectionsManager</code> and
 * <code>UnicastConnection</code>.
 */
public class ConnectionsTest {
	/**
	 * Runs the test.
	 */
	public static void main(String[] args) {
		// The tests run one after another, because each call returns only when its scheduler.run
		// call returns.
		ConnectionsTest test = new ConnectionsTest();
		test.testConnectionMethods();
		test.testLongMessage();

		System.out.println();
	}

	/**
	 * Runs connections tests for the methods in <code>Connection</code>.
	 */
    @SuppressWarnings("deprecation")
	private void testConnectionMethods() {
		System.out.println("--- testConnectionMethods ---");
        PalcomScheduler scheduler = new PalcomScheduler();
		PalcomThread t = new PalcomPriorityThread() {
			public void run () {
                // The stack is built bottom up: the media manager feeds the routing manager, the
                // communication manager sends through that, and the connections manager uses the
                // communication manager; all share the one scheduler.
                AbstractMediaManager mediaManager = new UDPMediaManager(scheduler, null);
                ArrayList mediaManagers = new ArrayList();
                mediaManagers.add(mediaManager);
                RoutingManager routingManager = new SimpleRoutingManager(mediaManagers, scheduler, null);
                CommunicationManager communicationManager = new CommunicationManager(scheduler, routingManager);
                ConnectionsManager connectionsManager =
                        new ConnectionsManager(scheduler, communicationManager);

                // Creates and registers a thread that "provides" a connection service
                // to be tested.
                DeviceID providerDeviceID = new DeviceID("X:provider");
                ConnectionMonitor providerSideMonitor = new ConnectionMonitor(scheduler);
                ConnectionThread providerSideThread = new ConnectionThread(providerSideMonitor);
                // The provider thread is scheduled and handed to startListening2 before the
                // customer opens, so it is there to take the connection event.
                scheduler.scheduleThread(providerSideThread);
                // The returned selector identifies the listening service; the customer opens
                // against it below, and stopListening is given it at the end.
                Selector connectionSelector =
                        connectionsManager.startListening2(providerSideThread);

                // Creates a thread that connects to the connection service
                // to be tested.
                ConnectionMonitor customerSideMonitor = new ConnectionMonitor(scheduler);
                ConnectionThread customerSideThread = new ConnectionThread(customerSideMonitor);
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
                        (PalcomThread) customerSideThread);

                // Gets the two ends of the connection.
                UnicastConnection providerSideConnection =
                        providerSideMonitor.waitUntilConnected();
                // Each monitor keeps its connection once reported, so whichever end connects
                // first, both waits still return.
                UnicastConnection customerSideConnection =
                        customerSideMonitor.waitUntilConnected();

                // Prints which devices that are at each end of the connection.
                System.out.println("Remote DeviceID at provider side: " +
                        providerSideConnection.getRemoteDeviceID().toString());
                System.out.println("Remote DeviceID at customer side: " +
                        customerSideConnection.getRemoteDeviceID().toString());

                // Sends a message from the provider to the customer.
                providerSideConnection.addMessageReceiver(this);
                // With this thread registered on both ends, a message received at either end is
                // queued to this thread, which is what the helper is given.
                customerSideConnection.addMessageReceiver(this);
                byte[] data1 = "Data1".getBytes();
                Message message1 = new Message(data1, 0, data1.length);
                providerSideConnection.sendMessage(message1);
                UDPCommunicationTest2.waitForMessageAndPrintIt(this);

                // Sends a message from the customer to the provider.
                byte[] data2 = "Data2".getBytes();
                Message message2 = new Message(data2, 0, data2.length);
                // This is the same object as customerSideConnection, since waitUntilConnected
                // returned the monitor's field, and that field stays set until a disconnect is
                // reported.
                customerSideMonitor.connection.sendMessage(message2);
                UDPCommunicationTest2.waitForMessageAndPrintIt(this);

                // Disconnects the connection and waits for the disconnect events.
                providerSideMonitor.connection.addDisconnectReceiver(providerSideThread);
                // Disconnect receivers are added only now, so the events from closing reach the
                // two ConnectionThreads, which report them to their monitors.
                customerSideMonitor.connection.addDisconnectReceiver(customerSideThread);
                // close fires the customer's disconnect event locally and sends a disconnect
                // message to the provider device; a second close would do neither, because the
                // open flag is already false.
                customerSideMonitor.connection.close();
                providerSideMonitor.waitUntilDisconnected();
                customerSideMonitor.waitUntilDisconnected();
                System.out.println("Connection disconnected");

                // Stops listening for connections.
                connectionsManager.stopListening(connectionSelector);
                communicationManager.stop();
                routingManager.stop();

			}
		};
		scheduler.scheduleThread(t);
        // Hands control to the scheduler, which runs t and the threads t schedules.
        scheduler.run();
	}

	/**
	 * Sends a multi-part message that is chopped to a small send buffer and rebuilt.
	 */
	private void testLongMessage() {
		System.out.println("--- testLongMessage ---");
		PalcomScheduler scheduler = new PalcomScheduler();
		scheduler.scheduleThread(new ConnectionsTestLongMessageThread(this, scheduler));
		scheduler.run();
	}

	/**
	 * A thread that receives connection events.
	 */
	class ConnectionThread extends PalcomPriorityThread {
		private ConnectionMonitor monitor;

		ConnectionThread(ConnectionMonitor monitor) {
			this.monitor = monitor;
		}
		public void run () {
			for (;;) {
				// Every queued event is cast to ConnectionEvent, so this thread must be registered
				// only for connect and disconnect events, as both tests do. The loop never exits.
				ConnectionEvent event = (ConnectionEvent)waitEvent();
				if (event.isConnected()) 
					monitor.reportConnected((UnicastConnection)
							event.getConnection());
				else 
					monitor.reportDisconnected((UnicastConnection)
							event.getConnection());
			}
		}
	}

	/**
	 * A monitor that helps another thread to wait for connection
	 * and disconnection.
	 */
	class ConnectionMonitor extends Monitor {
		/**
		 * A single slot serves both waits: non-null means connected and null means disconnected,
		 * so a disconnect reported before anyone waits makes waitUntilDisconnected return at once.
		 */
		UnicastConnection connection;
		private Condition connected = new Condition();
		private Condition disconnected = new Condition();
        public ConnectionMonitor(PalcomScheduler scheduler) { super(scheduler); }
		void reportConnected(UnicastConnection c) {
			enterMonitor();
			try {
				System.out.println("Connected");
				connection = c;
				// causeAll wakes every waiter, and each waiter rechecks connection in its loop, so
				// a waiter that finds the state unchanged waits again.
				connected.causeAll();
			}
			finally {
				exitMonitor();
			}
		}
		void reportDisconnected(UnicastConnection c) {
			enterMonitor();
			try {
				System.out.println("Disconnected");
				connection = null;
				disconnected.causeAll();
			}
			finally {
				exitMonitor();
			}
		}
		UnicastConnection waitUntilConnected() {
			enterMonitor();
			try {
				while (connection == null)
					connected.await();
				return connection;
			}
			finally {
				exitMonitor();
			}
		}
		void waitUntilDisconnected() {
			enterMonitor();
			try {
				while (connection != null)
					disconnected.await();
			}
			finally {
				exitMonitor();
			}
		}
	}
}
