/*
 * Serves as the base of routing managers: subclasses supply the transport (unicast, broadcast,
 * heartbeats, listeners), while this class adds group join/leave broadcasts, a message-copying
 * helper and the splitting and reassembly of oversized messages. Splitting and reassembly live in
 * one inner handler per manager. Outgoing messages are cut into numbered parts tagged with a
 * header node, and incoming parts are joined per message id and sender. Reassembly needs the parts
 * in order: part 1 first, then each following number; any gap drops the partial message. All
 * IHgraphNode methods forward to one graph node created in the constructor.
 */
package ist.palcom.routing;

import ist.palcom.collections.LinkedList;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstractRoutingManager2 implements RoutingManager {
	
	/**
	 * One handler per manager, shared by chopMessage and rebuildChopped; stop and unregisterDevice
	 * discard its partial state.
	 */
	private ChoppedMessageHandler choppedMessageHandler = new ChoppedMessageHandler();
	
	/**
	 * Graph node named "routing manager"; every IHgraphNode method at the end of the class
	 * forwards to it, so subclasses must not leave it null.
	 */
	protected HgraphNode _node;
	
	
	public AbstractRoutingManager2() {
		_node = new HgraphNode("routing manager");
	}
	

	
	
	public abstract boolean send( Message message, String receiverDeviceID );
    
    public abstract void sendBroadcast( Message message );
    
    public abstract void stopReceiving( PalcomThread receiver );
    
    public abstract void stopReceiving( Selector selector );
    
    public abstract boolean send( Message message, URN receiverDeviceID, Selector receiverSelector,
                                  URN sendingUnitID, Selector senderSelector );
    
    public abstract void setLocalDeviceCache( String deviceCache );
    
    public abstract String getLocalDeviceCache();
    
    public abstract void setLocalDeviceID( String deviceID );
    
    public abstract void setLocalStatusFlag( byte flag );
    
    public abstract void setLocalDiscoveryVersion( String version );
    
    public abstract void sendHeartAttack();
    
    public abstract void setDiscoverySelector( Selector selector );
    
    public abstract void registerForHeartBeats( PalcomThread listener );
    
    public abstract void registerAsListener( PalcomThread listener );
    
    public abstract void addErrorHandler( PalcomThread errorHandler );
    
    public abstract void sendHeartBeat( boolean forceAll );
    
    
    
    
    /**
     * Only the chopping state is reset here: partial reassemblies are dropped and the outgoing
     * message counter goes back to 1.
     */
    public void stop() { 
        choppedMessageHandler.clear();
    }
    
    
    /**
     * Drops every partially reassembled message whose key ends in this device id, so stale parts
     * from a departed device cannot be completed later.
     */
    public void unregisterDevice( String deviceID ) {
        choppedMessageHandler.removeAllMessagesFromSender( deviceID );
    }
    
    
    public void sendGroupJoinMessage( String groupID ) {
        // The header node with byte 103 and the group id is the whole content; the message goes
        // out through the subclass's sendBroadcast.
        MessageHeaderNode hNode = new MessageHeaderNode( (byte) 103, new String[] {groupID } );
        Message message = new Message( hNode );
        sendBroadcast( message );
    }
    
    public void sendGroupLeaveMessage( String groupID ) {
        // Same as a join message but built with byte 113.
        MessageHeaderNode hNode = new MessageHeaderNode( (byte) 113, new String[] {groupID } );
        Message message = new Message( hNode );
        sendBroadcast( message );
    }
    
    public ChoppedMessageHandler getChoppedMessageHandler() {
    	return choppedMessageHandler;
    }
    
    
    
    
    /**
     * Builds a fresh message from the given one, choosing by type: -1 gives an empty message, 0x64
     * keeps the raw data, and any other type copies the parts one by one. Only the sender device
     * id is copied explicitly in all three cases.
     */
    protected Message adjustMessageRawData(Message message) {
        
        Message correctedMessage;
		if (message.getType() != -1) {
            if (message.getType() == 0x64)
                correctedMessage = new Message(message.getType(), message.getData());
            else {
            	correctedMessage = new Message(message.getType());
		        for (int k = 0; k < message.getNumberOfParts(); k++) {
			        correctedMessage.addPart(message.getPart(k));
		        }
            }
		} else {
			correctedMessage = new Message();
		}
		correctedMessage.setSenderDeviceID(message.getSenderDeviceID());
    	return correctedMessage;
    }
    
    
    
    /**
     * Keeps partial messages in three parallel lists, where index i in each list belongs to the
     * same entry, keyed by "messageID/senderDeviceID". Every removal takes the same index from all
     * three lists so they stay aligned.
     */
    public class ChoppedMessageHandler {
    	
    	/**
    	 * Bytes gathered so far for each entry.
    	 */
    	private ArrayList messageData;
    	
    	/**
    	 * Keys of the form "messageID/senderDeviceID", one per entry.
    	 */
    	private ArrayList messageSenderKey = new ArrayList();
    	
    	/**
    	 * Number of the last part appended for each entry, boxed as Integer.
    	 */
    	private ArrayList previousPart;
    	
    	/**
    	 * Counter for outgoing chopped messages. It is sent as "m"+messageID and advances once per
    	 * message that is actually split; it starts at 0 and clear resets it to 1.
    	 */
    	private int messageID;
    	
    	ChoppedMessageHandler() {
    		messageData = new ArrayList();
    		previousPart = new ArrayList();
    	}
    	
    	void clear() {
	    	messageSenderKey.clear();
	    	messageData.clear();
	    	previousPart.clear();
	    	messageID = 1;
    	}
    	
    	/**
    	 * Linear search over the keys; returns -1 when no key matches.
    	 */
    	private int getIndexOf( String key ) {
	    	int index;
	    	for ( index = 0; index < messageSenderKey.size() && !((String)messageSenderKey.get( index )).equals( key ); index++ );
	    	if ( index == messageSenderKey.size() )
	    		return -1;
	    	return index;
    	}
    	
    	/**
    	 * Starts or restarts an entry. If the key already exists, its earlier data is overwritten
    	 * and its part counter goes back to 1.
    	 */
    	private void setFirstMessagePart( String messageID, String senderDeviceID, byte[] message  ) {
	    	
	    	String searchString = messageID+"/"+senderDeviceID;
	    	int index = getIndexOf( searchString );
	    	if ( index == -1 ) {
		    	messageSenderKey.add( searchString );
		    	messageData.add( message );
		    	previousPart.add( new Integer( 1 ) );
	    	} else {
	    		messageData.set( index, message );
	    		previousPart.set( index, new Integer( 1 ) );
	    	}
    	}

    	
    	/**
    	 * Appends only when part is exactly one more than the last part stored. For example, with
    	 * previous 2, part 3 appends, while part 4 or a repeated 2 removes the entry, so later
    	 * parts find no key and are ignored. A part for an unknown key is ignored as well.
    	 */
    	private void setMessagePart( String messageID, String senderDeviceID, byte[] message, int part ) {
	    	
	    	String searchString = messageID+"/"+senderDeviceID;
	    	int index = getIndexOf( searchString );
	    	if ( index != -1 ) {
		    	
		    	if ( ((Integer)previousPart.get( index )).intValue()+1 == part ) {
		    		byte[] currentMessage = (byte[])messageData.get( index );
		    		byte[] newMessage = new byte[ currentMessage.length+message.length ];
		    		System.arraycopy( currentMessage,0, newMessage,0, currentMessage.length );
		    		System.arraycopy( message,0, newMessage, currentMessage.length, message.length );
		    		messageData.set( index, newMessage );
		    		previousPart.set( index, new Integer( part) );
		    	} else {
		    		messageSenderKey.remove( index );
		    		messageData.remove( index );
		    		previousPart.remove( index );
		    	}
	    	}
    	}
    	
    	
    	/**
    	 * Completes an entry with the same order check. The joined bytes are parsed into a
    	 * message, which then gets the headers, selectors and sender id of the last part. The
    	 * entry is removed whether it completes or not, and null means a gap or an unknown key.
    	 */
    	private Message setLastMessagePart( String messageID, String senderDeviceID, Message message, int part ) {
	    	
	    	String searchString = messageID+"/"+senderDeviceID;
	    	int index = getIndexOf( searchString );
	    	if ( index != -1 ) {
		    	
		    	if ( ((Integer)previousPart.get( index )).intValue()+1 == part ) {
		    		byte[] currentMessage = (byte[])messageData.get( index );
		    		byte[] newMessage = new byte[ currentMessage.length+message.getDataLength() ];
		    		System.arraycopy( currentMessage,0, newMessage,0, currentMessage.length );
		    		System.arraycopy( message.getData(),0, newMessage, currentMessage.length, message.getDataLength() );
		    		Message tempMessage = Message.parse( newMessage, 0, newMessage.length );
		    		tempMessage.setHeaderNodes( message.getHeaderNodes() );
		    		tempMessage.setReceiverSelector( message.getReceiverSelector() );
		    		tempMessage.setSenderSelector( message.getSenderSelector() );
		    		tempMessage.setSenderDeviceID( message.getSenderDeviceID() );
		    		messageSenderKey.remove( index );
		    		messageData.remove( index );
		    		previousPart.remove( index );
		    		return tempMessage;
		    	} else {
		    		messageSenderKey.remove( index );
		    		messageData.remove( index );
		    		previousPart.remove( index );
		    		return null;
		    	}
	    	}
	    	return null;
    	}
    	
		/**
		 * Drops one entry by exact key; does nothing if the key is absent.
		 */
		void removeReceiver( String messageID, String senderDeviceID ) {
			String searchString = messageID+"/"+senderDeviceID;
			int index = getIndexOf( searchString );
			if ( index != -1 ) {
	    		messageSenderKey.remove( index );
	    		messageData.remove( index );
	    		previousPart.remove( index );
			}
		}
		
		
		
		
		void removeAllMessagesFromSender( String senderDeviceID ) {
			String searchString = senderDeviceID;
			for ( int index = 0; index < messageSenderKey.size(); index++ ) {
				String key = (String)messageSenderKey.get(index);
				// Compares the text after the first '/' with the sender id, so the message id half
				// of the key is ignored.
				if ( key.substring( key.indexOf( '/' ) + 1 ).equals( searchString ) ) {
		    		messageSenderKey.remove( index );
		    		messageData.remove( index );
		    		previousPart.remove( index );
		    		// Removing an entry shifts the next one into this slot, so the index steps
		    		// back to check it as well.
		    		index--;
				}
			}
		}
		
		
		/***********************************************************************************
		 * CHOPS A MESSAGE INTO SEVERAL MESSAGES SO THAT THEY CAN BE SENT    *	*************************
		 **********************************************************************************/
		
		public Message[] chopMessage( int sendBufferSize, Message message ) {
	    	// A fixed 40 is taken off the buffer first, and both the size check and the part
	    	// length below use the reduced value.
	    	sendBufferSize -= 40;
	    	MessageHeaderNode extraNode;
	    	int partLength;
	    	// Sample header with four-digit part numbers, used here only to measure how long a
	    	// real part header can get.
	    	extraNode = new MessageHeaderNode( (byte) 45, new String[] { "m"+messageID, "1000", "1000" } );
	    	// Room for data in each part: the buffer minus the original headers, 3, and the sample
	    	// header. For example, buffer 540 becomes 500, and with headers of 50 and a sample
	    	// header of 20 the room is 427; the next line subtracts 3 digits, giving 424.
	    	partLength = sendBufferSize-(message.getHeaderNodesLength()+3+extraNode.toString().length());
	    	partLength -= Integer.toString( partLength ).length();
	    	// Splits only when the message reaches the reduced buffer and there is positive room
	    	// per part; otherwise the else branch decides.
	    	if (message.getTotalLength() >= sendBufferSize && partLength > 0) {
		    	
		    	
		    	int dataLength = message.getNodeAndDataLength();
		    	// For example, dataLength 1000 with partLength 424 gives 2 full parts and
		    	// controlLength 848. The shortfall of 152 adds a third, shorter part, so
		    	// fixedNbrOfParts is 3.
		    	int nbrOfParts = dataLength/partLength;
		    	int controlLength = partLength*nbrOfParts;
		    	Message[] messages = new Message[nbrOfParts];
		    	int fixedNbrOfParts = nbrOfParts;

		    	if ( controlLength < dataLength ) {
			    	messages = new Message[nbrOfParts+1];
			    	fixedNbrOfParts++;
		    	}
		    	byte[] data = new byte[dataLength];
		    	// Header nodes are not in this buffer; each part gets the original headers set on
		    	// it instead.
		    	message.writeDataNodeToBuffer( data, 0 );
		    	LinkedList headerNodes = message.getHeaderNodes();
		    	byte[] partData = new byte[partLength];
		    	Message partMessage;
		    	MessageHeaderNode hNode;
		    	for ( int i = 0; i < nbrOfParts; i++) {
			    	
			    	System.arraycopy( data, i*partLength, partData, 0, partData.length );
			    	partMessage = new Message( partData );
			    	partMessage.setHeaderNodes( headerNodes );
			    	
			    	// Each part is tagged with the "m"+id string, its 1-based index and the total
			    	// count, so the receiver can spot the first part (1) and the last (index
			    	// equals total).
			    	hNode = new MessageHeaderNode( (byte) 45, new String[] { "m"+messageID, ""+(i+1), ""+fixedNbrOfParts } );
			    	partMessage.insertHeaderNodeLast( hNode );
			    	
			    	messages[i] = partMessage;
		    	}
		    	if ( controlLength < dataLength ) {
			    	// The trailing part holds only the leftover bytes and is numbered with the
			    	// total, marking it as the last.
			    	partData = new byte[dataLength-controlLength];
			    	System.arraycopy( data, nbrOfParts*partLength, partData, 0, dataLength-controlLength );
			    	partMessage = new Message( partData );
			    	partMessage.setHeaderNodes( headerNodes );
			    	
			    	hNode = new MessageHeaderNode( (byte) 45, new String[] { "m"+messageID, ""+(fixedNbrOfParts), ""+fixedNbrOfParts } );
			    	partMessage.insertHeaderNodeLast( hNode );
			    	
			    	messages[nbrOfParts] = partMessage;
		    	}
		    	messageID++;
		    	return messages;
	    	} else
	    		if (message.getTotalLength() < sendBufferSize)
		    		return new Message[] { message };
	    		else {
		    		// Reached when the message is too big but no room for data is left after the
		    		// headers; callers get an empty array.
		    		System.err.println( "ERROR: Could not send message. SendBufferSize is smaller than the minimum required size." );
		    		return new Message[0];
	    		}
    	}
		
		
		
		/***********************************************************************************
		 * REBUILDS A CHOPPED MESSAGE 				            *	*************************
		 **********************************************************************************/
		
		
		
		public Message rebuildChopped( Message choppedMessage ) {
	    	// Looks for the header node with identifier 45. A message without one is not a part
	    	// and is returned as it is.
	    	LinkedList headerNodes = choppedMessage.getHeaderNodes();
	    	MessageHeaderNode hNode = (MessageHeaderNode)headerNodes.getFirst();
	    	while (hNode != null && hNode.getFormatIdentifier() != 45)
		    	hNode = (MessageHeaderNode)hNode.getNext();
	    	if (hNode != null) {
		    	String messageID = hNode.getData()[0];
		    	int part = Integer.parseInt( hNode.getData()[1] );
		    	int parts = Integer.parseInt( hNode.getData()[2] );
		    	// Part 1 is tested before the last-part case, and both part 1 and middle parts
		    	// return null because the message is not complete yet.
		    	if (part == 1) {
			    	// The sender half of the key comes from the sender device id's toString,
			    	// matching the keys removeAllMessagesFromSender compares against.
			    	choppedMessageHandler.setFirstMessagePart( messageID, choppedMessage.getSenderDeviceID().toString(), choppedMessage.getData() );
			    	choppedMessage = null;
		    	} else if (part == parts) {
			    	// The part marker is removed so the rebuilt message carries only the original
			    	// headers, which setLastMessagePart copies over.
			    	headerNodes.remove( hNode );
			    	choppedMessage.setHeaderNodes( headerNodes );
			    	// Returns the joined message, or null when earlier parts were missing or out
			    	// of order.
			    	choppedMessage = choppedMessageHandler.setLastMessagePart( messageID, choppedMessage.getSenderDeviceID().toString(), choppedMessage, part );
		    	} else {
			    	choppedMessageHandler.setMessagePart( messageID, choppedMessage.getSenderDeviceID().toString(), choppedMessage.getData(), part );
			    	choppedMessage = null;
		    	}
	    	}
	    	return choppedMessage;
		}
    }
    
    
    
    
    
    
    //---------------------------- IHgraphNode----------------------------
    
	/**
     * Get the name of this node
     */
	public String getNodeName() {
		return _node.getNodeName();
	}
	
	/**
     * Set the name of this node
     *
     * @param  name  the new name
     * @param  callerPath  the Path of the caller
     */
	public int setNodeName( String name, Path callerPath ) {
		// Returns whatever status code _node gives; no checks are added here.
		return _node.setNodeName( name, callerPath );
	}
	
	/**
     * get the Path of this node
     */
	public Path getPath() {
		return _node.getPath();
	} 
	
	/**
     * calculate the new Path for this node
     */
	public void updatePath() {
		_node.updatePath();
	}
	
	/**
     * check if this node has a child with given name
     *
     * @param  name  the name
     */
	public boolean hasChildNamed( String name ) {
		return _node.hasChildNamed( name );
	}
	
	/**
     * Check is this node is an ancestor of the given node.
     *
     * @param  node  the node that is tested to be a child node
     */
	public boolean isAncestorOf( IHgraphNode node ) {
		return _node.isAncestorOf( node );		
	}
	
	/**
     * remove a child node
     *
     * @param  name  the name of the node that will be removed
     * @param  callerPath  the Path of the caller
     */
	public int removeNodeChild( String name, Path callerPath ) {
		return _node.removeNodeChild( name, callerPath );
	}
	
	/**
     * @see IHgraphNode#toXML()
     */ 
	public String toXML() {
		return _node.toXML();
	}
	
	/**
     * @see IHgraphNode#toXMLFull()
     */ 
	public String toXMLFull() {
		return _node.toXMLFull();
	}
	
	/**
     * @see IHgraphNode#toXMLRecursively()
     */ 
	public String toXMLRecursively() {
		return _node.toXMLRecursively();
	}
	
	/**
     * @see IHgraphNode#toXMLFullRecursively()
     */ 
	public String toXMLFullRecursively() {
		return _node.toXMLFullRecursively();
	}
	
	/**
     * Set the parent of this node.
     *
     * @param   newParent    the new parent
     * @param   callerPath  the Path of the caller
     */
	public int setNodeParent( IHgraphNode newParent, Path callerPath ) {
		// Re-parenting is handled entirely by _node, including any use of callerPath.
		return _node.setNodeParent( newParent, callerPath );
	}
	
	
	/**
     * Add a node as a child of this node.
     *
     * @param callerPath the Path of the caller
     *
     * @see IHgraphNode#addNodeChild
     */ 
	public int addNodeChild( IHgraphNode node, Path callerPath ) {
		return _node.addNodeChild( node, callerPath );
	}
	
	/**
	 * @see IHgraphNode#getSiblingFunc()
	 */
	public SiblingFunc getSiblingFunc() {
		return _node.getSiblingFunc();
	}

	/**
	 * @see IHgraphNode#getValueFunc()
	 */
	public ValueFunc getValueFunc() {
		return _node.getValueFunc();
	}

	/**
	 * @see IHgraphNode#getFuncFunc()
	 */
	public FuncFunc getFuncFunc() {
		return _node.getFuncFunc();
	}

	/**
     * Get the parent of this node.
     */
	public IHgraphNode getNodeParent() {
		return _node.getNodeParent();
	}
	
	/**
     * Get an Iterator for this nodes children.
     *
     * @return the Iterator for the children
     */
	public Iterator getChildIterator() {
		// Iterates _node's children, not any routing state.
		return _node.getChildIterator();
	}
    
}
