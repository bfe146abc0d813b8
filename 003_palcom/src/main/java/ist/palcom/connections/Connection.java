/*
 * Provides the shared base for a connection endpoint. Subclasses supply sending, selectors, the
 * remote device and closing, while this class keeps the message-receiver list and passes every
 * hierarchical-graph call on to an inner node. Incoming messages enter through messageReceived,
 * which hands them to fireMessage. fireMessage queues a separate MessageEvent, naming this
 * connection as its source, on each registered PalcomThread in insertion order. addMessageReceiver
 * and removeMessageReceiver maintain the same list that fireMessage walks.
 */
package ist.palcom.connections;

import ist.palcom.collections.Link;
import ist.palcom.collections.LinkedList;
import ist.palcom.communication.CommunicationManager;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Selector;

import java.util.Iterator;

public abstract class Connection implements IHgraphNode {
    /**
     * The message handler associated with the connection.
     */
    protected CommunicationManager communicationManager;
    
    /**
     * Both the receiver list and the graph node are created here, so every method that walks the
     * list or delegates to _node can rely on them being non-null once construction finishes.
     */
    public Connection(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
        messageReceivers = new LinkedList();
        // Each connection owns its own node, named "connection", and the IHgraphNode methods below
        // pass straight through to it, so path, parent and XML output are those of this node.
        _node = new HgraphNode("connection");
    }
    /**
     * Sends a message to the other endpoint of the connection.
     * 
     * @param message	the message.
     */
    public abstract void sendMessage(Message message);

    public abstract Selector getLocalSelector();
    public abstract Selector getRemoteSelector();
    protected abstract void setLocalSelector(Selector localSelector);
    protected abstract void setRemoteSelector(Selector remoteSelector);
    public abstract DeviceID getRemoteDeviceID();
    public abstract void close();
    public abstract void addDisconnectReceiver(PalcomThread listener);

    // -------------------------------------------------------------
    // --- Send message and event ----------------------------------
    // -------------------------------------------------------------

    /**
     * A list of <code>PalcomThread</code>s to the message receivers.
     */
    private LinkedList messageReceivers;

    /**
     * Called when a message has been received.
     */
    void messageReceived(MessageEvent event) {
    	// Only the payload is kept; the incoming event's source is dropped, and fireMessage builds
    	// new events that name this connection.
    	fireMessage(event.getMessage());
    }

    /**
     * Fires a message event.
     * 
     * @param message			the message.
     */
    protected void fireMessage(Message message) {
		// Walks the list from its head through getNext until null, so an empty list delivers
		// nothing and a receiver added twice gets the message twice.
		MessageReceiverNotice receiverNotice = (MessageReceiverNotice)messageReceivers.getFirst();
		while (receiverNotice != null) {
			// Each receiver gets a new event object, and delivery is by putEvent into that
			// thread's queue.
			receiverNotice.receiver.putEvent(
					new MessageEvent(message, this));
			receiverNotice = (MessageReceiverNotice)receiverNotice.getNext();
		}
    }

    /**
     * Adds a message receiver.
     */
    public void addMessageReceiver(PalcomThread receiver) {
    	// There is no duplicate check, so adding the same thread again creates a second entry.
    	messageReceivers.insertLast(new MessageReceiverNotice(receiver));
    }

    /**
     * Removes a message receiver.
     */
    public void removeMessageReceiver(PalcomThread receiver) {
    	MessageReceiverNotice notice =
    			(MessageReceiverNotice) messageReceivers.getFirst();
    	// Compares by reference, not equals, and stops at the first match. After a thread was
    	// added twice, one call removes only one entry, and an unknown thread leaves the list
    	// unchanged.
    	while (notice != null && notice.receiver != receiver)
    		notice = (MessageReceiverNotice) notice.getNext();
    	if (notice != null) messageReceivers.remove(notice);
    }

    /**
     * Used to maintain a list of objects that shall receive 
     * message events.
     */
    private class MessageReceiverNotice extends Link {
    	/**
    	 * Final, so an entry always refers to the thread it was created for, which the reference
    	 * comparison in removal relies on.
    	 */
    	final PalcomThread receiver;
    	MessageReceiverNotice(PalcomThread receiver) {
    		this.receiver = receiver;
    	}
    }

    
    // -------------------------------------------------------------
    // --- IHgraphNode implementation ------------------------------
    // -------------------------------------------------------------

    public String getNodeName() { return _node.getNodeName(); }
    
    /**
     * Returns the int status from the inner node; the caller's path is passed on unchanged.
     */
    public int setNodeName(String newNodeName, Path callerNodePath) {
		return _node.setNodeName(newNodeName, callerNodePath);
	}
    
    public Path getPath() { return _node.getPath(); }
    
    public void updatePath() { _node.updatePath(); }
    
    public boolean hasChildNamed(String childName) {
		return _node.hasChildNamed(childName);
	}
    
    public boolean isAncestorOf(IHgraphNode node) {
		return _node.isAncestorOf(node);
	}
    
    public int removeNodeChild(String childName, Path callerNodePath) {
		return _node.removeNodeChild(childName, callerNodePath);
	}
    
    public String toXML() { return _node.toXML(); }
    public String toXMLFull() { return _node.toXMLFull(); }
    public String toXMLRecursively() { return _node.toXMLRecursively(); }
    public String toXMLFullRecursively() { 
    	return _node.toXMLFullRecursively(); 
    }
	
	public int setNodeParent(IHgraphNode p, Path callerNodePath) {
		return _node.setNodeParent(p, callerNodePath);
	}
	
	public int addNodeChild(IHgraphNode child, Path callerNodePath) {
		return _node.addNodeChild(child, callerNodePath);
	}

	/**
	 * Interface to the object that contains the HGraph node.
	 */
	private IHgraphNode _node;
	
	public SiblingFunc getSiblingFunc() { return _node.getSiblingFunc(); }
	public ValueFunc getValueFunc() { return _node.getValueFunc(); }
	public FuncFunc getFuncFunc() { return _node.getFuncFunc(); }
	public IHgraphNode getNodeParent() { return _node.getNodeParent(); }
	public Iterator getChildIterator() { return _node.getChildIterator(); }
	
    // -------------------------------------------------------------
    // --- Connection events ---------------------------------------
    // -------------------------------------------------------------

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
