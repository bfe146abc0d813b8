package ist.palcom.connections;

import ist.palcom.collections.LinearMap;
import ist.palcom.communication.CommunicationManager;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Selector;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provides connection-oriented communication services on top of the
 * CommunicationManager object, which provides connectionless communication services.
 * <p>A provider starts listening on connections by calling startListening2 with a thread
 * which waits for ConnectionEvent objects in its event loop. A customer asks for a connection
 * by calling open with the DeviceID of the provider and the Selector returned by startListening2.
 * When the connection is established, both sides are given a Connection object in a
 * ConnectionEvent, through which messages can be exchanged.
 * <p>See the <code>ConnectionThread</code> inner class in test case <code>ConnectionsTest</code>
 * in package ist.palcom.connections.test for an example.
 * @see Connection
 */
public class ConnectionsManager implements IHgraphNode{



  private PalcomScheduler scheduler;
  private CommunicationManager communicationManager;
  private ConnectionsXMLFactory factory;
  private ReceiverThread receiverThread;
  /**
   * customerSide is keyed by the local Selector returned from open, providerSide by the listening
   * Selector from startListening2, and connections by the remote DeviceID plus "/" plus the remote
   * Selector.
   */
  private LinearMap customerSideConnectionReceivers, providerSideConnectionReceivers, connections;
  private IHgraphNode connectionsNode = new HgraphNode("connections");
  protected HgraphNode _node;

  public ConnectionsManager(PalcomScheduler scheduler, CommunicationManager communicationManager) {
    this.scheduler = scheduler;
    this.communicationManager = communicationManager;
    this.factory = new ConnectionsXMLFactory();
    customerSideConnectionReceivers = new LinearMap();
    providerSideConnectionReceivers = new LinearMap();
    connections = new LinearMap();
    _node = new HgraphNode("connections manager");

  }

  /**
   * All Selectors handed out by this manager deliver to this single ReceiverThread, which is
   * created and scheduled on first use only.
   */
  private void startReceiverThreadIfNeeded() {
    if(receiverThread == null) {
      receiverThread = new ReceiverThread();
      scheduler.scheduleThread(receiverThread);
    }
  }

  // -- public methods --

  public void stop() {
    // If open or startListening2 was never called, there is no thread and stop does nothing.
    if(receiverThread != null)
      receiverThread.terminate();
  }

  /**
   * Called by the customer, who wants to connect with the provider to a specific Selector (provided by the server).
   * In turn a second Selector is allocated locally for receiving an incoming connection.
   *
   * @param remoteDeviceID the remote DeviceID
   * @param connectionSelector the usual remote Selector for connections
   * @param connectionReceiver the thread which will get the reported connection object
   * @return the local Selector.
   */

  public Selector open(String remoteDeviceID, Selector connectionSelector, PalcomThread connectionReceiver) {
    startReceiverThreadIfNeeded();

    // The provider's open response (112) is addressed to this Selector, and the connection then
    // keeps it as its local Selector.
    Selector localSelector = communicationManager.startReceiving2(receiverThread);

    // connection format (99), open request (111)
    Message connectMessage = new Message(new MessageHeaderNode(
      (byte)99, (byte)111, new String[] {connectionSelector.toString(), localSelector.toString()}));

    // The arguments are the provider's listening Selector and the Selector where the customer
    // waits for the response.
    communicationManager.send(connectMessage, remoteDeviceID, false);

    // This entry is removed once a 112 response for it arrives, so each open yields at most one
    // ConnectionEvent.
    customerSideConnectionReceivers.put(localSelector, connectionReceiver);
    return localSelector;
  }

  public Selector open(DeviceID remoteDeviceID, Selector connectionSelector, PalcomThread connectionReceiver) {
    return open(remoteDeviceID.toString(), connectionSelector, connectionReceiver);
  }

  /**
   * Called by the server, before clients may connect to it.
   *
   * @param connectionReceiver the thread which will get the reported connections objects.
   * @return a selector
   */

  public Selector startListening2(PalcomThread connectionReceiver) {
    startReceiverThreadIfNeeded();

    Selector selector = communicationManager.startReceiving2(receiverThread);
    providerSideConnectionReceivers.put(selector, connectionReceiver);
    return selector;
  }

  /**
   * Stops receiving on the given Selector and forgets the connection receiver registered for it.
   *
   * @param selector the Selector returned by startListening2
   */
  public void stopListening(Selector selector) {
    communicationManager.stopReceiving(selector);
    // Connections already accepted through this Selector stay in the connections map and keep
    // their own Selectors.
    providerSideConnectionReceivers.remove(selector);
  }


  // -- private classes --

  private class ReceiverThread extends PalcomPriorityThread {

    public void run() {
      Event ev;
      // The loop has no exit of its own; stop terminates the thread from outside.
      while(true) {
        ev = waitEvent();

        // Every event put to this thread must be a MessageEvent, because the cast is unchecked.
        MessageEvent event = (MessageEvent)ev;
        Message m = event.getMessage();
        // Only the first header node decides the format and function.
        MessageHeaderNode hNode = (MessageHeaderNode)m.getHeaderNodes().getFirst();
        byte functionType = hNode.getFunctionIdentifier();

        // connection format
        if(hNode.getFormatIdentifier() == 99) {

          if(functionType == 109) {
            // message over an existing connection

            Selector localSelector = m.getReceiverSelector();

            // find related connection object
            ArrayList connectionsList = connections.values();
            boolean found = false;
            Connection connection = null;
            // Linear search over all connections by local Selector, stopping at the first match.
            for(int index = 0; (index < connectionsList.size()) && (found == false); index++) {
              connection = (Connection)connectionsList.get(index);
              if(connection.getLocalSelector().equals(localSelector)) {
                found = true;
              }
            }

            if(found) {
              connection.messageReceived(event);

              } else {
              // unknown connection: tell the sender
              String remoteDeviceID = m.getSenderDeviceID();
              // Function 114 tells the sender that this side has no connection for the given
              // Selector.
              Message response = new Message(new MessageHeaderNode((byte)99,
                      (byte)114, new String[] {localSelector.toString()}));
              communicationManager.send(response, remoteDeviceID, false);
            }

          }else if(functionType == 111) {
            // open request received on the provider side

            PalcomThread connectionReceiver = (PalcomThread)providerSideConnectionReceivers.get(m.getReceiverSelector());
            if(connectionReceiver != null) {
              String remoteDeviceID = m.getSenderDeviceID();
              Connection connection = new UnicastConnection(communicationManager, new DeviceID(remoteDeviceID), factory);
              // Each accepted connection gets a fresh Selector, so the listening Selector stays
              // registered and can accept further opens.
              Selector receiverLocalSelector = communicationManager.startReceiving2(receiverThread);
              connection.setLocalSelector(receiverLocalSelector);
              connection.setRemoteSelector(m.getSenderSelector());

              // The response carries the customer's Selector and the new provider-side Selector,
              // which becomes the customer's remote Selector.
              Message response = new Message(new MessageHeaderNode((byte)99,
                      (byte)112, new String[] {m.getSenderSelector().toString(), receiverLocalSelector.toString()}));
              communicationManager.send(response, remoteDeviceID, false);

              connectionReceiver.putEvent(new ConnectionEvent(connection, true));
              // Keyed by the customer's DeviceID and Selector, so a second open from the same
              // customer Selector replaces the earlier entry.
              connections.put(remoteDeviceID+"/"+m.getSenderSelector().toString(), connection);
            }

          }else if(functionType == 112) {
            // open response received on the customer side

            PalcomThread connectionReceiver = (PalcomThread)customerSideConnectionReceivers.get(m.getReceiverSelector());
            if(connectionReceiver != null) {
              String remoteDeviceID = m.getSenderDeviceID();
              Connection connection = new UnicastConnection(communicationManager, new DeviceID(remoteDeviceID), factory);
              // The Selector allocated in open is reused as this connection's local Selector.
              connection.setLocalSelector(m.getReceiverSelector());
              connection.setRemoteSelector(m.getSenderSelector());

              connectionReceiver.putEvent(new ConnectionEvent(connection, true));
              connections.put(remoteDeviceID+"/"+m.getSenderSelector().toString(), connection);
              customerSideConnectionReceivers.remove(m.getReceiverSelector());
              // The receiver takes the connection (and adds its message receivers) before a
              // message that came right behind this response is handed to it.
              this.yield();
            }

          }else if(functionType == 99) {
            // close

            Selector localSelector = m.getReceiverSelector();

            // find related connection object
            ArrayList connectionsList = connections.values();
            boolean found = false;
            Connection connection = null;
            for(int index = 0; (index < connectionsList.size()) && (found == false); index++) {
              connection = (Connection)connectionsList.get(index);
              if(connection.getLocalSelector().equals(localSelector)) {
                found = true;
              }
            }

            if(found && connection != null) {
              connection.close();
              // The key is rebuilt exactly as at insertion, DeviceID plus "/" plus remote
              // Selector, or the entry is not removed.
              connections.remove(connection.getRemoteDeviceID().toString() + "/" + connection.getRemoteSelector().toString());
            }

            // Receiving stops on the local Selector even when no connection matched it.
            if(localSelector != null)
              communicationManager.stopReceiving(localSelector);

          }else if(functionType == 114) {
            // remote side does not know the connection

            String remoteDeviceID = m.getSenderDeviceID();
            Selector remoteSelector = m.getReceiverSelector();
            // The lookup key has the same form as the keys used in put.
            Connection connection = (Connection)connections.get(remoteDeviceID + "/" + remoteSelector.toString());

            if(connection != null) {
              connection.close();
              connections.remove(remoteDeviceID + "/" + connection.getRemoteSelector().toString());
            }

          }

        }else{
          // Messages of any other format are only logged and dropped.
          System.out.println ("ConnectionManager received a non connection message.");
        }

      }
    }

  }

	/**
	 * All IHgraphNode methods delegate to _node.
	 */
	public String getNodeName() {
		return _node.getNodeName();
	}

	public int setNodeName(String newname) {
		return _node.setNodeName(newname);
	}

	public Path getPath() {
		return _node.getPath();
	}

	public void updatePath() {
		_node.updatePath();
	}

	public boolean hasChildNamed(String childName) {
		return _node.hasChildNamed(childName);
	}

	public boolean isAncestorOf(IHgraphNode n) {
		return _node.isAncestorOf(n);
	}

	public int removeNodeChild(String childName) {
		return _node.removeNodeChild(childName);
	}

	public String toStringSimple() {
		return _node.toStringSimple();
	}

	public String toStringFull() {
		return _node.toStringFull();
	}

	public String toStringRecursively(int level) {
		return _node.toStringRecursively(level);
	}

	public String toStringFullRecursively(int level) {
		return _node.toStringFullRecursively(level);
	}

	public int setNodeParent(IHgraphNode parentNode) {
		return _node.setNodeParent(parentNode);
	}

	public int addNodeChild(IHgraphNode childNode) {
		return _node.addNodeChild(childNode);
	}

	public SiblingFunc getSiblingFunc() {
		return _node.getSiblingFunc();
	}

	public ValueFunc getValueFunc() {
		return _node.getValueFunc();
	}

	public FuncFunc getFuncFunc() {
		return _node.getFuncFunc();
	}

	public IHgraphNode getNodeParent() {
		return _node.getNodeParent();
	}

	public Iterator getChildIterator() {
		return _node.getChildIterator();
	}

}
