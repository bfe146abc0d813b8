/*
 * Runs a provider and a customer in one process, joined by a connection over UDP, and checks the
 * whole lifecycle. A scheduled thread builds the media, routing, communication and connections
 * managers, listens as provider, opens a connection as customer, and then exchanges one message
 * each way. The customer side then closes the connection. Each side has a ConnectionThread that
 * takes ConnectionEvents and passes them to its ConnectionMonitor. The test thread blocks on those
 * monitors, so it goes on only after both sides have seen the connect, and later the disconnect.
 */
package ist.palcom.connections.test;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.connections.Connection;
import ist.palcom.connections.ConnectionEvent;
import ist.palcom.connections.ConnectionsManager;
import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.DeviceCacheObject;
import ist.palcom.mal.Message;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.mal.udp.test.UDPCommunicationTest2;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.routing.RoutingManager;
import ist.palcom.routing.util.SimpleRoutingManager;

import java.util.ArrayList;

public class ConnectionsTest {

  public static void main(String args[]) {
    ConnectionsTest test = new ConnectionsTest();
    test.testConnectionMethods();
    System.out.println();
  }



  private void testConnectionMethods() {
    System.out.println("--- testConnectionMethods ---");

    final PalcomScheduler scheduler = new PalcomScheduler();

    // All of the setup and test steps run inside this scheduled thread, because the monitors'
    // await calls must run on a PalcomThread.
    PalcomThread t = new PalcomPriorityThread() {
      public void run() {
        AbstractMediaManager mediaManager = new UDPMediaManager(scheduler, null);
        ArrayList mediaManagers = new ArrayList();
        mediaManagers.add(mediaManager);

        String mark = "abc";

        RoutingManager routingManager = new SimpleRoutingManager(mediaManagers, scheduler, mark);
        CommunicationManager communicationManager = new CommunicationManager(scheduler, routingManager);
        ConnectionsManager connectionsManager = new ConnectionsManager(scheduler, communicationManager);

        String providerDeviceID = "urn:palcom://provider";

        ConnectionMonitor providerSideMonitor = new ConnectionMonitor(scheduler);
        ConnectionThread providerSideThread = new ConnectionThread(providerSideMonitor);
        scheduler.scheduleThread(providerSideThread);

        // The returned selector is the one the customer must name in open, so the manager can find
        // the provider's receiver.
        Selector connectionSelector = connectionsManager.startListening2(providerSideThread);

        ConnectionMonitor customerSideMonitor = new ConnectionMonitor(scheduler);
        ConnectionThread customerSideThread = new ConnectionThread(customerSideMonitor);
        scheduler.scheduleThread(customerSideThread);

        // Maps the provider ID to this media manager's own unicast URL, so the customer's open
        // request comes back into this same process.
        mediaManager.registerDevice(providerDeviceID, new DeviceCacheObject(mediaManager.getDefaultUnicastURL(), providerDeviceID,
                "W2", "D2", new Selector("1")));

        // The manager answers the open request (111) with a response (112), and each side's thread
        // then gets a ConnectionEvent with isConnected set.
        connectionsManager.open(providerDeviceID, connectionSelector, customerSideThread);

        // The order of the two waits does not matter: each monitor keeps its connection in a
        // field, so a report made before the wait still lets it return at once.
        Connection providerSideConnection = providerSideMonitor.waitUntilConnected();
        Connection customerSideConnection = customerSideMonitor.waitUntilConnected();

        System.out.println("Remote DeviceID at provider side: " + providerSideConnection.getRemoteDeviceID());
        System.out.println("Remote DeviceID at customer side: " + customerSideConnection.getRemoteDeviceID());

        // exchange some messages over the connection

        providerSideConnection.addMessageReceiver(this);
        // This test thread is the message receiver on both sides, so each wait below takes
        // whichever message arrives next.
        customerSideConnection.addMessageReceiver(this);

        byte[] data1 = "Data1".getBytes();
        Message message1 = new Message(data1, 0, data1.length);
        providerSideConnection.sendMessage(message1);
        UDPCommunicationTest2.waitForMessageAndPrintIt(this);

        byte[] data2 = "Data2".getBytes();
        Message message2 = new Message(data2, 0, data2.length);
        customerSideMonitor.connection.sendMessage(message2);
        UDPCommunicationTest2.waitForMessageAndPrintIt(this);

        // close connection (from one side only)

        providerSideMonitor.connection.addDisconnectReceiver(providerSideThread);
        customerSideMonitor.connection.addDisconnectReceiver(customerSideThread);
        // Only the customer closes the connection, so the provider's disconnect must come through
        // the close message the manager handles.
        customerSideMonitor.connection.close();

        providerSideMonitor.waitUntilDisconnected();
        customerSideMonitor.waitUntilDisconnected();

        System.out.println("Connection disconnected");

        connectionsManager.stopListening(connectionSelector);

        communicationManager.stop();
        routingManager.stop();
      }
    };
    scheduler.scheduleThread(t);

    // Runs the scheduler in the calling thread; until then no scheduled thread starts.
    scheduler.run();
  }


  /**
   * Reports received connection events to its monitor.
   */
  private class ConnectionThread extends PalcomPriorityThread {

    private ConnectionMonitor monitor;

    ConnectionThread(ConnectionMonitor monitor) {
      this.monitor = monitor;
    }

    public void run() {
      ConnectionEvent event;
      while(true) {
        event = (ConnectionEvent)waitEvent();

        // Connect events fill the monitor's connection field and disconnect events clear it, which
        // is the state the wait methods test.
        if(event.isConnected())
          monitor.reportConnected(event.getConnection());
        else
          monitor.reportDisconnected(event.getConnection());

      }
    }

  }

    /**
   * Test monitor to encapsulate Connection object.
   */
  private class ConnectionMonitor extends Monitor {
    private Connection connection;
    /**
     * Connected wakes threads blocked in waitUntilConnected, and disconnected wakes those in
     * waitUntilDisconnected; causeAll wakes every waiter.
     */
    private Condition connected = new Condition(), disconnected = new Condition();
    public ConnectionMonitor(PalcomScheduler scheduler) {
      super(scheduler);
    }

    void reportConnected(Connection c) {
      enterMonitor();
      try {
        System.out.println("Connected");
        connection = c;
        connected.causeAll();
      }finally {
        exitMonitor();
      }
    }

    void reportDisconnected(Connection c) {
      enterMonitor();
      try {
        System.out.println("Disconnected");
        connection = null;
        disconnected.causeAll();
      }finally {
        exitMonitor();
      }
    }

    Connection waitUntilConnected() {
      enterMonitor();
      try {
        while(connection == null) connected.await();
        return connection;
      }finally {
        exitMonitor();
      }
    }

    void waitUntilDisconnected() {
      enterMonitor();
      try {
        while(connection != null) disconnected.await();
      }finally {
        exitMonitor();
      }
    }

  }

}
