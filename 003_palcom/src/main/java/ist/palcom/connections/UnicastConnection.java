package ist.palcom.connections;

import ist.palcom.collections.Link;
import ist.palcom.collections.LinkedList;
import ist.palcom.communication.CommunicationManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Selector;

/**
 * Point-to-point connection to one remote device. Outgoing messages are addressed by the remote
 * selector and handed to the communication manager.
 */
public class UnicastConnection extends Connection {
    /**
     * The Selector tied to this connection at the local site.
     */
    private Selector localSelector;

    /**
     * The remote Selector tied to this connection at the other site.
     */
    private Selector remoteSelector;

    /**
     * The DeviceID of the device at the other site.
     */
    private DeviceID remoteDeviceID;

    /**
     * The LocalSID of the device at the other site that the connection
     * is associated with. May be null. 
     */
    private LocalSID remoteLocalSID;
    
    
    /**
     * Tells if this connection is open or not.
     */
    private boolean open;

    /**
     * Creates a new unicast connection.
     * 
     * @param remoteDeviceID		the remote device ID of the connection.
     */
    protected UnicastConnection(CommunicationManager communicationManager, DeviceID remoteDeviceID, ConnectionsXMLFactory connectionsXMLFactory) {
      	super(communicationManager);
		this.remoteDeviceID = remoteDeviceID;
		// Starts open, so the first close() call sends the disconnect message.
		open = true;
    }

    /**
     * @return Returns the remote DeviceID tied to this connection.
     */
    public DeviceID getRemoteDeviceID() { return remoteDeviceID; }
    
    protected void setLocalSelector(Selector localSelector) {
    	this.localSelector = localSelector;
    }
    
    protected void setRemoteSelector(Selector remoteSelector) {
    	this.remoteSelector = remoteSelector;
    }
    
    public void setRemoteLocalSID(String remoteLocalSID) {
    	// The string is wrapped in a new LocalSID. Until this is called, getRemoteLocalSID returns
    	// null.
    	this.remoteLocalSID = new LocalSID(remoteLocalSID);
    }
    
    /**
     * @return Returns the local Selector tied to this connection.
     */
    public Selector getLocalSelector() { return localSelector; }
    
    /**
     * @return Returns the remote Selector tied to this connection.
     */
    public Selector getRemoteSelector() { return remoteSelector; }
    
    /**
     * @return Returns the remote LocalSID tied to this connection.
     * May be null.
     */
    public LocalSID getRemoteLocalSID() { return remoteLocalSID; }

    
    /**
     * Sets the open flag.
     * 
     * @param open	the new value for the open flag.
     * @return		the previous value of the open flag
     */
    private boolean setOpen(boolean open) {
		// Returning the old value lets close() tell whether this call is the one that actually
		// closed the connection.
		boolean oldopen = this.open;
		this.open = open;
		return oldopen;
	}

    // -------------------------------------------------------------
    // --- End connection stuff ------------------------------------
    // -------------------------------------------------------------

    /**
     * Closes this connection and sends a disconnect message
     * to the other endpoint.
     */
    public void close() {
		// Only the first call on an open connection sends the disconnect message and fires events;
		// later calls do nothing. The remote end is told before local listeners are notified.
		if (setOpen(false)) {
			sendDisconnectMessage();
			fireDisconnected();
		}
	}
    
    // -------------------------------------------------------------
    // --- Send message and event ----------------------------------
    // -------------------------------------------------------------

    @Override
    public void sendMessage(Message message) {
    	// The prepended header carries the remote selector. remoteSelector must be set before
    	// sending, or toString() throws NullPointerException.
    	MessageHeaderNode hNode = new MessageHeaderNode(
    			(byte) 0x63, (byte) 0x6D,
    			new String[] {remoteSelector.toString()});
    	message.insertHeaderNodeFirst(hNode);
    	
    	communicationManager.send(message, remoteDeviceID, false);
    }

    /**
     * A list of <code>PalcomThread</code>s to the disconnect receivers.
     */
    private LinkedList disconnectReceivers = new LinkedList();

    /**
     * Adds a listener for connection events.
     */
    public void addDisconnectReceiver(PalcomThread listener) {
    	// Duplicates are not checked. A thread added twice gets each disconnect event twice.
    	disconnectReceivers.insertLast(new ConnectionListenerNotice(listener));
    }

    /**
     * Removes a listener for connection events.
     */
    public void removeDisconnectReceiver(PalcomThread listener) {
    	ConnectionListenerNotice notice =
    			(ConnectionListenerNotice) disconnectReceivers.getFirst();
    	// Matching is by identity, and only the first matching notice is removed. An unknown
    	// thread is ignored.
    	while (notice != null && notice.listener != listener)
    		notice = (ConnectionListenerNotice) notice.getNext();
    	if (notice != null) disconnectReceivers.remove(notice);
    }

    /**
     * Fires a disconnect event to all listening threads.
     */
    protected void fireDisconnected() {
		ConnectionListenerNotice notice = (ConnectionListenerNotice)
				disconnectReceivers.getFirst();
		while (notice != null) {
			// The false argument marks a disconnect. The test's ConnectionThread routes such
			// events to reportDisconnected.
			notice.listener.putEvent(new
					ConnectionEvent(this, false));
			notice = (ConnectionListenerNotice)notice.getNext();
		}
    }

    /**
     * Sends a disconnect message to the other endpoint of the connection.
     */
    void sendDisconnectMessage() {
    	// The disconnect message is a header with no payload. It is addressed by the remote
    	// selector like sendMessage, but its second header byte differs.
    	Message disconnectMessage =
    			new Message(new MessageHeaderNode(
    					(byte) 0x63, (byte) 0x63,
    					new String[] {remoteSelector.toString()}));
    	communicationManager.send(disconnectMessage, remoteDeviceID, false);
    }

    /**
     * Used to maintain links to objects that shall 
     * receive  connection events.
     */
    private class ConnectionListenerNotice extends Link {
    	final PalcomThread listener;
    	ConnectionListenerNotice(PalcomThread listener) {
    		this.listener = listener;
    	}
    }

}
