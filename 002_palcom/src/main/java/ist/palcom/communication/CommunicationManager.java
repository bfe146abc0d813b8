package ist.palcom.communication;

import ist.palcom.collections.LinearMap;
import ist.palcom.collections.Link;
import ist.palcom.collections.LinkedList;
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
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.routing.RoutingManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The communication manager is responsible for the communication within PalCom.
 * It supplies connectivity with heart beats as well as sending and receiving
 * information to and from other devices and applications. It provides
 * broadcast and unicast transmissions, optionally with reliable transport.
 * These functionalities are supported with methods presented later.
 * 
 * Following methods are used to discover other devices:
 * 
 * <pre>
 *    * - public void setDiscoverySelector(Selector selector) 
 *      - public void setDistributorThreadAsListener()
 *      - public void setLocalDeviceID(String localDeviceID) 
 *      - public void setLocalDeviceCache(String localDeviceCache)
 *      - public void setLocalStatusFlag(byte statusFlag)
 *      - public void setLocalDiscoveryVersion(String discoveryVersion)
 * </pre>
 * 
 * 
 * The method <code>setDiscoverySelector</code> define a resource used to
 * contact other devices. The methods above are used to set local properties
 * about the device.
 * <p>
 * The system's own resource registry distribution protocol uses the following
 * methods:
 * 
 * <pre>
 *     - public Selector startReceiving2(PalcomThread receiver) 
 *     - public void startReceivingBroadcast(String deviceID, Selector selector, PalcomThread receiver)  
 *     - public void startReceivingBroadcast(String topic, PalcomThread receiver)
 * </pre>
 * 
 * 
 * When starting receiving for a PalcomThread a <code>Selector</code> is
 * automatically assigned for unicast. Broadcast receiving is passed by the
 * caller.
 * <p>
 * Methods for sending messages are as follows:
 * 
 * <pre>
 *     - public void sendBroadcast(Message message) 
 *     - public boolean sendSingleShot(Message message, String receiverDeviceID, Selector receiverSelector, Selector senderSelector, boolean reliableTransport)
 *     - public boolean send(Message message, String receiverDeviceID, boolean reliableTransport)
 * </pre>
 * 
 * 
 * <code>sendBroadcast</code> send the specified message without specifying a
 * receiver. <code>sendSingleShot</code> adds the receiver and sender selectors
 * to the message before sending it to the receiving device.
 * <code>send</code> is used for normal sending of a message from a sender to a
 * receiver. Using <code>reliableTransport</code> as <code>true</code> ensures
 * reliable delivery of the message.
 * <p>
 * Miscellaneous methods: <br>
 * <code>sendHeartAttack</code> sends a heart attack to other devices, declaring
 * the sending device dead.<br>
 * <code>stopReceivingBroadcast</code> removes all broadcast listeners.<br>
 * <code>unregisterDevice</code> removes the information about a device.<br>
 * <code>sendHeartBeat</code> sends a heart beat.<br>
 * <code>registerForHeartBeats</code> containers must register for heart beats,
 * which uses this method.<br>
 * <code>addErrorHandler</code> adds a the sender as an error receiver,
 * slightly the same as <code>registerForHeartBeats</code>.<br>
 * <code>stop</code> clears all distributors.<br>
 * 
 */
public class CommunicationManager implements IHgraphNode {
	/**
	 * The IHgraphNode methods below all delegate to this node.
	 */
	protected HgraphNode _node;
	
    /**
     * Selector "0" is reserved. Unicast selectors start one above it.
     */
    private final static ist.palcom.resource.descriptor.Selector BROADCAST_SELECTOR = new Selector( "0" );
    private final static long DEFAULT_PERIOD = 2000;
    
    /**
     * Together with timeoutDelay and RESENDS_BEFORE_GIVING_UP, this sets how long a reliable
     * message is retried before its timeout notice is dropped.
     */
    private final static int TIMEOUTS_BEFORE_RESENDING = 2;
    private long timeoutDelay;
    private final static int RESENDS_BEFORE_GIVING_UP = 10;
    /**
     * The limit counts the whole timeout list, which spans all devices. It does not apply per
     * device.
     */
    private final static int MAX_UN_ACKED_SENT_MESSAGES = 100;
    
    private UnicastDistributor unicastDistributor;
    private BroadcastDistributor broadcastDistributor;
    private DistributorThread distributor;
    private ReliableMessageHandler reliableHandler;
    private RoutingManager routingManager;
    
    // Used with reliable transport
    private LinkedList timeouts;
    
    /**
     * Creates a communication manager with a routing manager. It also creates
     * inner classes for different distribution maners used when sending and
     * receiving (Unicast, Broadcast, Reliable).
     * 
     * @param scheduler schedules the distributor thread
     * @param routingManager is the routing manager used for sending
     */
    public CommunicationManager( PalcomScheduler scheduler, RoutingManager routingManager ) {
        this.routingManager = routingManager;
        distributor = new DistributorThread();
        scheduler.scheduleThread( distributor );
        routingManager.registerAsListener( distributor );
        unicastDistributor=new UnicastDistributor();
        broadcastDistributor = new BroadcastDistributor();
        reliableHandler = new ReliableMessageHandler();
        timeouts = new LinkedList();
        // Example: 2 * 2000 = 4000 between timeout checks of a reliable message. A resend then
        // comes after TIMEOUTS_BEFORE_RESENDING such timeouts.
        timeoutDelay = 2*DEFAULT_PERIOD;
        
     // Register Hgraph name
    	_node = new HgraphNode("communication manager");
    	
    	
    }
    
    /**
     * Register as a listener to the routing manager.
     * 
     */
    public void setDistributorThreadAsListener(){
            routingManager.registerAsListener( distributor );
    }
    
    /**
     * Set the localDeviceCache
     * 
     * @param localDeviceCache
     */
    public void setLocalDeviceCache(String localDeviceCache){
        routingManager.setLocalDeviceCache( localDeviceCache );
    }
    
    /**
     * Retrieves the local DeviceCache
     * @return the local device cache
     */
    public String getLocalDeviceCache(){
        return routingManager.getLocalDeviceCache();
    }
    
    /**
     * Set the LocalDeviceID
     * 
     * @param localDeviceID
     */
    public void setLocalDeviceID(String localDeviceID){
        routingManager.setLocalDeviceID( localDeviceID );
    }
    public void setLocalDeviceID(DeviceID localDeviceID) { setLocalDeviceID(localDeviceID.toString()); }
    
    /**
     * Set the LocalStatusFlag
     * 
     * @param statusFlag
     */
    public void setLocalStatusFlag(byte statusFlag){
        routingManager.setLocalStatusFlag( statusFlag );
    }
    
    /**
     * Set the LocalDiscoveryVersion
     * 
     * @param discoveryVersion
     */
    public void setLocalDiscoveryVersion(String discoveryVersion){
        routingManager.setLocalDiscoveryVersion( discoveryVersion );
    }
    
    /**
     * Sets the DiscoverySelector
     * 
     * @param selector
     */
    public void setDiscoverySelector(Selector selector){
        routingManager.setDiscoverySelector( selector );
    }
    
    /**
     * Send a message to a receiver containers
     * 
     * @param message is the message to send
     * @param receiverDeviceID is the id of the receiving device
     * @param reliableTransport whether reliable transport is used
     * @return boolean 
     */
    public boolean send( Message message, String receiverDeviceID, boolean reliableTransport ){
        // The reliable path always returns true because the message may only be queued. Delivery
        // is tracked by acks and timeouts instead.
        if (reliableTransport) {
        	reliableHandler.addReliableNodeAndSend(receiverDeviceID, message);
            return true;
        }
        return this.routingManager.send( message, receiverDeviceID );
    }
    public boolean send(Message m, DeviceID receiver, boolean reliable) { return send(m, receiver.toString(), reliable); }

    /**
     * This method sends a message to a device, with the receiver and sender selectors added to the message.
     * 
     * @param message is the message to send
     * @param receiverDeviceID is the id of the receiving device
     * @param receiverSelector is the selector of the receiver
     * @param senderSelector is the selector of the sender
     * @param reliableTransport whether reliable transport is used
     * @return boolean
     */
    public boolean sendSingleShot(Message message,
            String receiverDeviceID,
            Selector receiverSelector,
            Selector senderSelector, 
            boolean reliableTransport ) {
    	// Format 83 carries the receiver selector first and the sender selector second, which is
    	// the order extractData reads them in. Both selectors must be non-null because toString is
    	// called on them.
    	MessageHeaderNode hNode = new MessageHeaderNode((byte) 83,new String[]{receiverSelector.toString(),senderSelector.toString()});
        message.insertHeaderNodeFirst(hNode);
        if (reliableTransport) {
        	// The node is inserted before the reliable path adds its sequence node, which always
        	// goes last.
        	reliableHandler.addReliableNodeAndSend(receiverDeviceID, message);
            return true;
        }
        return this.routingManager.send( message, receiverDeviceID );
        
    }
    public boolean sendSingleShot(Message m, DeviceID r, Selector rs, Selector ss, boolean reliable) { return sendSingleShot(m, r.toString(), rs, ss, reliable); }

    /**
     * A message is send to all the devices that are listening for broadcast messages.
     * 
     * @param b is the message to send
     */
    public void sendBroadcast(Message b) {
        this.routingManager.sendBroadcast( b );
    }

    /**
     * An heart attack - a termination message declaring this device dead.
     */
    public void sendHeartAttack() {
        this.routingManager.sendHeartAttack();
    }    
    
    /**
     * Starts a new receiver, and assigns it with an automatically picked Selector.
     * 
     * @param receiver a thread to recieve messages
     * @return A new selector
     */
    public Selector startReceiving2(PalcomThread receiver) {
    	// Each call hands out a fresh selector, so calling it twice with one thread registers that
    	// thread under two selectors.
    	Selector newSelector = unicastDistributor.getNextSelector();
        unicastDistributor.setReceiver(newSelector,receiver);    
        return newSelector;
    }    
     
    /**
     * Removes all message receivers in all distributors. Stops the distributor thread.
     *  
     */
    public void stop() {
        // Receivers are cleared before the thread is terminated.
        this.unicastDistributor.clear();
        this.broadcastDistributor.clear();
        reliableHandler.clear();
        distributor.terminate();
    }
    
	
	public class DistributorThread extends PalcomPriorityThread {
        public void run() {
            // The periodic tick is DEFAULT_PERIOD/20, which is 100 in the same time unit, so
            // timeout checks are at most about one tick late.
            long threadPeriod=DEFAULT_PERIOD/20;
            enablePeriodicEvents((int)threadPeriod);
            while(true){
                    Event event = waitEvent();
                    // 1: if periodic event
                    if( event instanceof PeriodicEvent ) {
                        // 1.1. Check for unacked reliable sent messages
                        long now = ist.palcom.base.System.instance().time();
                        // Walks every pending reliable send on each periodic tick. A notice with
                        // timeoutsLeft > 1 only has its deadline pushed by timeoutDelay. At the
                        // last timeout the message is resent and the counters are reset. Example
                        // with defaults: sent at t, timeouts at t+4000 and t+8000, resend at
                        // t+8000, next check at t+10000, then the next resend at t+14000.
                        TimeoutNotice timeout = (TimeoutNotice)timeouts.getFirst();
                        while ( timeout != null ) {
                            // Deadlines are pushed from the old deadline, not from now, so a
                            // thread that falls behind catches up one step per tick.
                            if ( now > timeout.nextTimeout ) {
                                if ( timeout.timeoutsLeft <= 1 ) {
                                    // if no more timouts, check if resends left
                                    if ( timeout.resendsLeft < 1 ) {
                                        // When resendsLeft has run out, the notice is removed and
                                        // no more resends happen for that message.
                                        timeouts.remove( timeout );
                                        //TODO: do something about failure
                                    } else {
                                        // resend message and set timeout for next
                                        Message message = timeout.reliableMessage;
                                        // The resend goes out unreliable on purpose. The message
                                        // already carries its format-82 sequence node, and
                                        // reliable sending would add a new node and a new sequence
                                        // number.
                                        send( message, message.getReceiverDeviceID(), false );
                                        setTimeout( timeout.reliableMessage,
                                                timeout.nextTimeout + DEFAULT_PERIOD,
                                                TIMEOUTS_BEFORE_RESENDING, timeout.resendsLeft - 1 );
                                    }
                                } else {
                                    // update the information
                                    setTimeout( timeout.reliableMessage, timeout.nextTimeout + timeoutDelay,
                                            timeout.timeoutsLeft - 1, timeout.resendsLeft );
                                }
                            }
                            
                            timeout = (TimeoutNotice)timeout.getNext();
                        }
                    } 
                    // 2. if message event
                    else if( event instanceof MessageEvent ) {
                        MessageEvent me=(MessageEvent)event;
                        Message m=me.getMessage();
                        int totalLength=m.getHeaderNodesLength();
                        byte[] rawData=m.getRawData();
                        // Only some header nodes were decoded, but the raw bytes cover the whole
                        // message, so the full message is parsed again. The sender device and
                        // selector are copied over so the reparsed message keeps them.
                        if (totalLength<m.getTotalLength()&&rawData!=null&&rawData.length==m.getTotalLength()){
                            // We have a message in bytes, try to create it as a message
                            Message newM = Message.parse(rawData,0,rawData.length);
                            newM.setSenderDeviceID(m.getSenderDeviceID());
                            newM.setSenderSelector(m.getSenderSelector());
                            m=newM;
                        }
                        LinkedList nodes = m.getHeaderNodes();
                        // First pass: only the first header node decides selectors and broadcast
                        // routing. Setting m to null means the message has been consumed and is
                        // not delivered by unicast.
                        MessageHeaderNode hNode = (MessageHeaderNode)nodes.getFirst();
                        if (hNode!=null) {
                        	byte formatId = hNode.getFormatIdentifier();
                        	if (formatId == 99) {
	                            if (hNode.getFunctionIdentifier() == 98) {
	                            	// Distribute to the broadcast receivers of the sender's device and selector
	                            	String[] data = hNode.getData();
	                            	// With any other data length m stays set and the message falls
	                            	// through to unicast delivery.
	                            	if (data.length == 1) {	
	                            		Selector sel = new Selector(data[0]);
	                            		m.setSenderSelector(sel);
	                     	            // The topic "senderDevice/selector" matches the form built
	                     	            // in startReceivingBroadcast(deviceID, selector,
	                     	            // receiver).
	                     	            broadcastDistributor.distribute(m,(m.getSenderDeviceID()).toString()+"/"+(m.getSenderSelector().toString()), CommunicationManager.this);
	                            		m = null;
	                            	}
	                            } else {
	                                // We have an information message + a group
	                                String[] data = hNode.getData();
	                                extractData(m, data);
	                            }
                        	} else if (formatId == 83) {
                                // We have an information message with information about the receiver's selector and
                                // the sender's selector
                                String[] data = hNode.getData();
                                extractData(m, data);
                            } else if (formatId == 80) {
                                // move the message to the broadcast distributor
                                String[] data = hNode.getData();
                                if (data != null && data.length >= 1) {
                                    broadcastDistributor.distribute(m,data[0], CommunicationManager.this);
                                }
                                // A format-80 message is always consumed, even when it carries no
                                // topic and so reaches nobody.
                                m = null;
                            }
                            
                            // Second pass restarts at the first node so every header node, the
                            // first included, is checked for reliable (82), ack (65) and
                            // resend-request (66) nodes. Selectors were already set on m, so
                            // reliable messages reach the handler with them.
                            hNode = (MessageHeaderNode)nodes.getFirst();
                            while (hNode!=null&&m!=null) {
                                formatId = hNode.getFormatIdentifier();
                                if (formatId == 82) {
                                    // Reliable messages are delivered only by the handler, in
                                    // sequence order. That is why m is consumed here.
                                    reliableHandler.reliableMessageReceived(m);
                                    m = null;
                                } else if (formatId == 65) {
                                	String[] data = hNode.getData();
                                	if (data != null && data.length == 1) {
                                		int sequenceNumber = parseSequenceNumber(data);
                                		if (sequenceNumber >= 0) {
                                			reliableHandler.ackMessageReceived(m.getSenderDeviceID(), sequenceNumber);
                                		}
                                	}
                                } else if (formatId == 66) {
                                	String[] data = hNode.getData();
                                	if (data != null && data.length == 1) {
                                		int sequenceNumber = parseSequenceNumber(data);
                                		if (sequenceNumber >= 0) {
                                			reliableHandler.resendMessageReceived(m.getSenderDeviceID(), sequenceNumber);
                                		}
                                	}
                                }
                                hNode = (MessageHeaderNode)hNode.getNext();
                            }
                        }
                        if ( m != null ) {
                            byte[] b=new byte[m.getTotalLength()];
                            m.write(b,0);
                            // Delivery goes by receiver selector. A message whose selector has no
                            // registered thread is dropped.
                            unicastDistributor.distribute(m,CommunicationManager.this);
                        }
                    }
            }
        }

        /* This metod is used to extract data from the message, that is it extracts the neccessary information.
         * If the data array is of length 2, the variables re are:
         * 
         * re = receiving end specifications = data[0] = selector
         * se = sending end specifications = data[1] = selector
         * 
         *  Updates the receiver selector and sender selector in the message.
         */
        private void extractData(Message m, String[] data) {
            // Two entries set both selectors and one entry sets only the receiver selector. Any
            // other length leaves the message unchanged.
            if (data.length == 2) {
                Selector re = new Selector(data[0]);
                Selector se = new Selector(data[1]);
                m.setReceiverSelector(re);
                m.setSenderSelector(se);
            } else if (data.length == 1) {
                Selector re = new Selector(data[0]);
                m.setReceiverSelector(re);
            }
        }
    }
    
    protected class UnicastDistributor {
        /**
         * Starts at 1, so "0" is never handed out. Numbers are never reused, even after a receiver
         * is removed.
         */
        private int nextSelector = Integer.parseInt( BROADCAST_SELECTOR.getString() ) + 1;
        /**
         * receivers and receiverSelectors are parallel lists. The same index refers to one
         * registration, so every add and remove must touch both.
         */
        private ArrayList receivers = new ArrayList();
        private ArrayList receiverSelectors = new ArrayList();
        
        UnicastDistributor() {
        }
        
        void clear() {
            receiverSelectors.clear();
            receivers.clear();
        }
        
        Selector getNextSelector() {
            Selector s = new Selector(Integer.toString(nextSelector));
            this.nextSelector++;
            return s;
        }
        
        /**
         * Returns -1 when no stored selector equals sel. Matching uses Selector.equals, not
         * identity.
         */
        private int getIndexOfReceiver(Selector sel) {
            int i = 0;
            while (i < receivers.size() && !receiverSelectors.get(i).equals(sel)) {
                i++;
            }
            if (i == receiverSelectors.size()) {
                return -1;
            } else {
                return i;
            }
        }
        
        private int getIndexOfReceiver(PalcomThread receiver) {
            int i = 0;
            while (i < receivers.size() && (receivers.get(i)) != receiver) {
                i++;
            }
            if (i == receiverSelectors.size()) {
                return -1;
            } else {
                return i;
            }
        }
        
        PalcomThread getReceiver(Selector sel) {
            PalcomThread rec = null;
            int i = getIndexOfReceiver(sel);
            if (i != -1) {
                rec = (PalcomThread)receivers.get(i);
            }
            return rec;
        }
        
        /**
         * Re-registering an existing selector replaces its thread and keeps the list position.
         */
        void setReceiver(Selector selector,PalcomThread receiver) {
            int i = getIndexOfReceiver(selector);
            if (i == -1) {
                receiverSelectors.add(selector);
                receivers.add(receiver);
            } else {
                receivers.set(i,receiver);
            }
        }
        
        void removeReceiver(Selector selector) {
            int i = getIndexOfReceiver(selector);
            if (i != -1) {
                receivers.remove(i);
                receiverSelectors.remove(i);
            }
        }
        
        /**
         * Loops because one thread may be registered under several selectors.
         */
        void removeReceiver(PalcomThread receiver) {
            int i = getIndexOfReceiver(receiver);
            while (i != -1) {
                receivers.remove(i);
                receiverSelectors.remove(i);
                i = getIndexOfReceiver(receiver);
            }
        }
        
        void distribute(Message message, Object supplier) {
            Selector receiverSelector= message.getReceiverSelector();
            PalcomThread receiver=getReceiver(receiverSelector);
            //checks if the thread for peer update is finding the receiver
            if(receiver!=null){
              receiver.putEvent(new MessageEvent(message,supplier));
            }
            
        }
    }
    
	protected class BroadcastDistributor   {
        /**
         * Maps a topic to an ArrayList of threads. A thread added twice to one topic receives each
         * message twice.
         */
        private LinearMap topics;
        
        BroadcastDistributor() {
            this.topics = new LinearMap();
        }
        
        void addMessageReceiver(String topic,PalcomThread t){
            
            ArrayList receivers= getReceivers(topic);
            if(receivers!=null){
                receivers.add(t);
            }
            else{
                receivers=new ArrayList();
                receivers.add(t);
            }
            // The put is needed for a newly created list. For an existing list it puts back the
            // same object.
            topics.put(topic,receivers);
        }
        
        void clear(){
            topics.clear();
        }
        
        ArrayList getReceivers( String topic ) {
            ArrayList receivers=(ArrayList)topics.get( topic );
            return receivers;
        }
        
        /**
         * Removes only the first occurrence of the thread. A topic whose list becomes empty is
         * removed from the map.
         */
        void removeMessageReceiver(PalcomThread receiver, String topic) {
            ArrayList receivers = getReceivers(topic);
            if (receivers != null) {
                int i = 0;
                while (i < receivers.size() && receivers.get(i) != receiver) {
                    i++;
                }
                if (i < receivers.size()) {
                    receivers.remove(i);
                    if (receivers.isEmpty()) {
                        topics.remove(topic);
                    }
                }
            }
        }
        
        void distribute(Message message,String topic, Object supplier) {
            ArrayList receivers = getReceivers(topic);

            if (receivers != null) {
            	for (int i = 0; i < receivers.size(); i++ ) {
            		((PalcomThread)receivers.get(i)).putEvent(new MessageEvent(message,supplier));
            	}
            	
            }
        }

    }

    /**
     * Helper class to easy the work of handling reliable sent messages. It keeps track of sequence numbers, sent messages, devices, received messages. It also handles messages that needs to wait in queue while MAX_UN_ACKED_SENT_MESSAGES
     * messages are waiting for acknoledgements.
     * 
     * <pre>
     *     void ackMessageReceived(String senderDevice, int sequence) 
     *     void resendMessageReceived(String senderDevice, int sequence)
     *     void addReliableNodeAndSend(String receiverDevice, Message m)
     *     void reliableMessageReceived(Message m)
     *     void removeDeviceInformation(String deviceID)
     * </pre>
     * 
     * 
     *
     */
    protected class ReliableMessageHandler {
        /**
         * The four per-device lists are parallel with deviceIDs: seqCounters, sentMessages
         * (sequence to unacked Message), and receivedMessages (sequence to message held out of
         * order). messagesToSend is one queue shared by all devices. Adding or removing a device
         * must touch all four at the same index.
         */
        private ArrayList seqCounters;
        private ArrayList deviceIDs;
        private ArrayList sentMessages; //LinearMap
        /**
         * Holds messages that already have a sequence number and receiver but are not yet sent,
         * because the un-acked limit was reached.
         */
        private ArrayList messagesToSend;
        private ArrayList receivedMessages; //LinearMap
        
        
        ReliableMessageHandler() {
            seqCounters = new ArrayList();
            deviceIDs = new ArrayList();
            sentMessages = new ArrayList();
            messagesToSend = new ArrayList();
            receivedMessages = new ArrayList();
        }
        void clear() {
            sentMessages.clear();
            seqCounters.clear();
            deviceIDs.clear();
            messagesToSend.clear();
            receivedMessages.clear();
        }
        
        /**
         * Removes an acked message from the list of wating acks. When removed sends any other messages waiting (in queue).
         * 
         * @param senderDevice is the device that sent the ack
         * @param sequence is the message sequence number
         */
        void ackMessageReceived(String senderDevice, int sequence) {
            int i = deviceIDs.indexOf(senderDevice);
            if (i>=0) {
                // device found
                int lastAcked = ((SequenceNumber)seqCounters.get(i)).lastAck;
                int newAcked = lastAcked+1;
                if (newAcked == Integer.MAX_VALUE) {
                    newAcked = 0;
                }
                // Ignore acks for sequence numbers that are already acknowledged
                if (!(lastAcked>=sequence&&sequence>lastAcked-MAX_UN_ACKED_SENT_MESSAGES)
                        && sequenceDistance(lastAcked, sequence) <= sequenceDistance(lastAcked, ((SequenceNumber)seqCounters.get(i)).lastSent)) {
                    LinearMap messages = (LinearMap)sentMessages.get(i);
                    // Acks are cumulative: every stored message from lastAcked+1 up to the acked
                    // sequence is released. The second test keeps the loop running across the
                    // wrap. Example: lastAcked = MAX_VALUE-2 and sequence = 1 release MAX_VALUE-1,
                    // then 0, then 1, and stop at 2.
                    while (newAcked<=sequence||MAX_UN_ACKED_SENT_MESSAGES<newAcked-sequence) {
                        Message ackedMessage = (Message)messages.remove(new Integer(newAcked));
                        removeTimeout(ackedMessage);
                        newAcked++;
                        if (newAcked == Integer.MAX_VALUE) {
                            newAcked = 0;
                        }
                        // Each released message frees one slot in the timeout list, so at most one
                        // queued message is sent per released message.
                        sendQueuedMessage();
                    }
                    ((SequenceNumber)seqCounters.get(i)).lastAck = sequence;
                    sentMessages.set(i,messages);
                }
            } else {
                System.out.println("Received Ack message from device with no previously known reliable commmunication.");
            }
        }
        
        /**
         * Sends the first waiting message, if MAX_UN_ACKED_SENT_MESSAGES is not exceeded.
         */
        private void sendQueuedMessage() {
            if (timeouts.getSize()<MAX_UN_ACKED_SENT_MESSAGES&&!messagesToSend.isEmpty()) {
                // Remove first message in queue, set timeout and send
                Message m = (Message)messagesToSend.remove(0);
                MessageHeaderNode hNode = (MessageHeaderNode)m.getHeaderNodes().getFirst();
                // Recovers the sequence number given in addReliableNodeAndSend from the message's
                // format-82 node.
                while (hNode!= null && hNode.getFormatIdentifier()!=82) {
                    hNode = (MessageHeaderNode)hNode.getNext();
                }
                if (hNode!=null) {
                    // Get sequence number
                    int sequence = Integer.parseInt(hNode.getData()[0]);
                    // Get the messages sent to this device, add the sent message and set message sent for this device
                    int i = deviceIDs.indexOf(m.getReceiverDeviceID());
                    LinearMap messages = (LinearMap)sentMessages.get(i);
                    messages.put(new Integer(sequence),m);
                    sentMessages.set(i,messages);
                    // Set message timeout
                    setTimeout(m,ist.palcom.base.System.instance().time()+timeoutDelay, TIMEOUTS_BEFORE_RESENDING, RESENDS_BEFORE_GIVING_UP);
                    // Send message
                    send(m,m.getReceiverDeviceID(),false);
                }
            }
    }
        

        /**
         * The receiver was missing messages from the sender and asked for them to be resent. The message is then resent.
         * 
         * @param senderDevice is the device that asked for the resend
         * @param sequence is the message sequence number
         */
        void resendMessageReceived(String senderDevice, int sequence) {
            int i = deviceIDs.indexOf(senderDevice);
            if (i>=0) {
                LinearMap messages = (LinearMap)sentMessages.get(i);
                if (messages.containsKey(new Integer(sequence))) {
                    Message m = (Message)messages.get(new Integer(sequence));
                    // Set message timeout
                    setTimeout(m,ist.palcom.base.System.instance().time()+timeoutDelay, TIMEOUTS_BEFORE_RESENDING, RESENDS_BEFORE_GIVING_UP);
                    send(m,senderDevice,false);
                } else {
                    System.out.println("Could not find message asked to resend: "+senderDevice.toString()+" "+sequence);
                }
            } else {
                System.out.println("Received resend message from device with no previously known reliable commmunication.");
            }
        }
        
        /**
         * Add reliable node to a message and send message. If the max for waiting acks is reached the message is placed in queue to be sent in <code>sendQueuedMessage</code>.
         * <br>The message has it's receiver deviceID set to the given receiver.
         * 
         * @param receiverDevice is the device that will receive the message
         * @param m is the message to be sent
         */
        void addReliableNodeAndSend(String receiverDevice, Message m) {
            // Sequence counter
            if (!deviceIDs.contains(receiverDevice)) {
                deviceIDs.add(receiverDevice);
                seqCounters.add(new SequenceNumber());
                sentMessages.add(new LinearMap());
                receivedMessages.add(new LinearMap());
            }
            int i = deviceIDs.indexOf(receiverDevice);
            // Sequence numbers run from 1 up to MAX_VALUE-1 and then wrap to 0. They never equal
            // Integer.MAX_VALUE.
            if (((SequenceNumber)seqCounters.get(i)).lastSent+1 == Integer.MAX_VALUE) {
                ((SequenceNumber)seqCounters.get(i)).lastSent = 0;
            } else {
                ((SequenceNumber)seqCounters.get(i)).lastSent++;
            }
            int sequence = ((SequenceNumber)seqCounters.get(i)).lastSent;
            MessageHeaderNode lastNode = new MessageHeaderNode((byte) 82,new String[]{""+sequence});
            // The sequence is assigned even when the message is only queued, so queued messages
            // keep their send order.
            m.insertHeaderNodeLast(lastNode);
            // Set receiverdeviceID
            m.setReceiverDeviceID(receiverDevice);
            // Check if message can be sent immediatly
            if (timeouts.getSize() < MAX_UN_ACKED_SENT_MESSAGES) {
                // add to sent messages for this device
                ((LinearMap)sentMessages.get(i)).put(new Integer(sequence),m);
                // set message timeout
                setTimeout(m,ist.palcom.base.System.instance().time()+timeoutDelay, TIMEOUTS_BEFORE_RESENDING, RESENDS_BEFORE_GIVING_UP);
                send(m,m.getReceiverDeviceID(),false);
            } else {
                // The message is not stored in sentMessages or given a timeout until
                // sendQueuedMessage sends it.
                messagesToSend.add(m);
            }
            
        }

        /**
         * Handle incoming messages with reliable transport. If the received sequence number is correct the procedure will try to read and handle all queued messages.
         * 
         * @param m is the reliable message to handle
         */
        void reliableMessageReceived(Message m) {
            // get sequence number of the message
            LinkedList nodes = m.getHeaderNodes();
            MessageHeaderNode hNode = (MessageHeaderNode)nodes.getFirst();
            while (hNode!= null && hNode.getFormatIdentifier()!=82) {
                hNode = (MessageHeaderNode)hNode.getNext();
            }
            // A missing or unreadable sequence node makes the whole message ignored.
            int sequence = hNode != null ? parseSequenceNumber(hNode.getData()) : -1;
            if (sequence >= 0) {
                
                String senderDevice = m.getSenderDeviceID();
                
                // Check if this device is registered here
                if (!deviceIDs.contains(senderDevice)) {
                    deviceIDs.add(senderDevice);
                    seqCounters.add(new SequenceNumber());
                    sentMessages.add(new LinearMap());
                    receivedMessages.add(new LinearMap());
                }
                int i = deviceIDs.indexOf(senderDevice);
                
                int seq = ((SequenceNumber)seqCounters.get(i)).lastReceived;
                // if last received + 1 is as expected the message can be sent to unicast distributor & ack-message can be sent
                if (sequence == seq+1||(sequence == 0&&seq+1 == Integer.MAX_VALUE)) {
                    // Send ack-message
                    Message ack = new Message(new MessageHeaderNode((byte) 65, new String[]{""+sequence}));
                    ((SequenceNumber)seqCounters.get(i)).lastReceived = sequence;
                    send(ack,senderDevice,false);
                    // Deliver message to upper layer
                    LinearMap recMsgs = (LinearMap)receivedMessages.get(i);
                    int recSeq = sequence+1;
                    if (recSeq == Integer.MAX_VALUE) {
                        recSeq = 0;
                    }
                    // Drops any buffered copy of this same sequence so the drain loop below cannot
                    // deliver it twice.
                    recMsgs.remove(new Integer(sequence));
                    unicastDistributor.distribute(m,distributor);
                    
                    // Look for any other messages that have come while the missing message was missing
                    while (recMsgs.get(new Integer(recSeq)) != null) {
                        unicastDistributor.distribute((Message)recMsgs.get(new Integer(recSeq)),distributor);
                        recMsgs.remove(new Integer(recSeq));
                        send(new Message(new MessageHeaderNode((byte) 65, new String[]{""+recSeq})),senderDevice,false);
                        ((SequenceNumber)seqCounters.get(i)).lastReceived = recSeq;
                        recSeq++;
                        if (recSeq == Integer.MAX_VALUE) {
                            recSeq = 0;
                        }
                    }
                    // remove received messages
                    receivedMessages.set(i,recMsgs);
                    
                } else if (sequence<seq+1&&seq+1-sequence<MAX_UN_ACKED_SENT_MESSAGES) {
                    // already received, acknowledge it again
                    Message resend = new Message(new MessageHeaderNode((byte) 65, new String[]{""+sequence}));
                    send(resend,senderDevice,false);
                } else if (sequenceDistance(seq, sequence) > 0 && sequenceDistance(seq, sequence) <= MAX_UN_ACKED_SENT_MESSAGES) {
                    // sequence number isn't delivered, but is a valid sequence number and thus must be enqueued
                    
                    // Send a resend message for missing messages
                    int tmpSeq = seq;
                    tmpSeq++;
                    
                    if (tmpSeq == Integer.MAX_VALUE) {
                        tmpSeq = 0;
                    }
                    LinearMap recMsgs = (LinearMap)receivedMessages.get(i);
                    recMsgs.put(new Integer(sequence),m);
                    receivedMessages.set(i,recMsgs);
                    do {
                        if (!recMsgs.containsKey(new Integer(tmpSeq))) {
                            Message resend = new Message(new MessageHeaderNode((byte) 66, new String[]{""+tmpSeq}));
                            send(resend,senderDevice,false);
                        }
                        tmpSeq++;
                        if (tmpSeq == Integer.MAX_VALUE) {
                            tmpSeq = 0;
                        }
                    } while (tmpSeq<sequence||tmpSeq-sequence>MAX_UN_ACKED_SENT_MESSAGES);
                    
                }
            }
        }
        
        /**
         * Removes any information about a device.
         * 
         * @param deviceID is the device to remove the information about
         */
        void removeDeviceInformation(String deviceID) {
        	
        	int i = deviceIDs.indexOf(deviceID);
        	if ( i >= 0 ) {
        		// Removes all four per-device entries at the same index so the parallel lists stay
        		// aligned.
        		sentMessages.remove(i);
        		deviceIDs.remove(i);
        		seqCounters.remove(i);
        		receivedMessages.remove(i);
        	}
        	for (int j = 0; j < messagesToSend.size(); j++) {
        		Message m = (Message)messagesToSend.get(j);
        		if (m.getReceiverDeviceID().equals(deviceID)) {
        			messagesToSend.remove(j);
        			// Steps back so the element shifted into slot j is also checked.
        			j--;
        		}
        	}
        }
        /**
         * Inner class to handle sequence number for each device.
         *
         */
        private class SequenceNumber {
            /**
             * All counters start at 0, so the first sequence sent and expected is 1. 0 is used
             * only after a wrap.
             */
            int lastAck = 0;
            int lastSent = 0;
            int lastReceived = 0;
            SequenceNumber() {
            }
        }
    }
    
    /**
     * Extends Link so a notice can sit directly in the timeouts LinkedList and be walked with
     * getNext.
     */
    private class TimeoutNotice extends Link {
        Message reliableMessage;
        long nextTimeout;
        int timeoutsLeft;
        int resendsLeft;
        
        TimeoutNotice( Message reliableMessage, long nextTimeout, int timeoutsLeft, int resendsLeft ) {
            this.reliableMessage = reliableMessage;
            this.nextTimeout = nextTimeout;
            this.timeoutsLeft = timeoutsLeft;
            this.resendsLeft = resendsLeft;
        }
    }
    
    /**
     *  Stops receiving messages for all the reocveirs that match a given selector
     * @param selector is the selector of the receiver to remove
     */
    public void stopReceiving(Selector selector) {
        unicastDistributor.removeReceiver(selector);
    }
    
    /**
     *  Stops receiving messages for all the reocveirs given by a thread
     * @param t is the thread of the receiver to stop receiving messages
     */
    public void stopReceiving(PalcomThread t) {
        unicastDistributor.removeReceiver(t);
    }
    
    /**
     *  Stops receiving broadcasted messages for a receiver on a given topic
     * @param t is the thread of the receiver to remove
     * @param topic is the topic of which threads to remove
     */
    public void stopReceivingBroadcast(String topic,PalcomThread t) {
        broadcastDistributor.removeMessageReceiver(t,topic);
    }

    /**
     * Stops all the broadcast receivers
     */
    public void stopReceivingBroadcast() {
        broadcastDistributor.clear();
    }
    
   /**
    * Registers for heart beats. This call is passed to the routing manager.
    * 
    * @param resourceManager is the resource manager to receive the beats
    */
    public void registerForHeartBeats( PalcomThread resourceManager ) {
        routingManager.registerForHeartBeats( resourceManager );
    }
    
    /**
     * Adds an error handler to the routing manager
     * 
     * @param receiver is the error handler
     */
    public void addErrorHandler(PalcomThread receiver){
    	routingManager.addErrorHandler(receiver);
    }

    /**
     * Calls the routing manager to send an heart beat.
     * 
     * @param heartBeatAck is a boolean according to heart beat acked
     */
    public void sendHeartBeat( boolean heartBeatAck ) {
        routingManager.sendHeartBeat( heartBeatAck );
    }        
    
    /**
     * Removes the reliable transport information about a device and unregisters it at the routing manager.
     * 
     * @param deviceID
     */
    public void unregisterDevice( String deviceID ) {
        // Remove information from the reliable message handler
    	reliableHandler.removeDeviceInformation(deviceID);
        // make message, pass on to routing manager
        routingManager.unregisterDevice( deviceID );
    }        
    
    /**
     * Starts all broadcasting receivers. Route messages with a topic.
     * 
     * @param deviceID
     * @param selector
     * @param receiver
     */
    public void startReceivingBroadcast(String deviceID,Selector selector,PalcomThread receiver){
         // Builds the topic as "deviceID/selector", the same form used for format-99/98 broadcasts
         // in DistributorThread.
         this.broadcastDistributor.addMessageReceiver(deviceID+"/"+selector.toString(),receiver);
    }
    
    /**
     * Start all broadcast receivers. Route messages with a specified topic.
     * 
     * @param topic
     * @param receiver
     */
    public void startReceivingBroadcast(String topic,PalcomThread receiver){
         this.broadcastDistributor.addMessageReceiver(topic,receiver);
    }
    
    /**
     * Reads a sequence number from header data, or returns -1 if there is none.
     */
    private static int parseSequenceNumber(String[] data) {
        if (data == null || data.length < 1 || data[0] == null) {
            return -1;
        }
        try {
            int n = Integer.parseInt(data[0]);
            // Negative values and Integer.MAX_VALUE are rejected because no sequence number takes
            // them. Callers skip -1.
            return (n >= 0 && n < Integer.MAX_VALUE) ? n : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
    
    /**
     * Number of steps from one sequence number forward to another, with wrap-around.
     */
    private static int sequenceDistance(int from, int to) {
        // Distance is taken modulo Integer.MAX_VALUE. Example: from MAX_VALUE-2 to 1 gives
        // 1-(MAX_VALUE-2)+MAX_VALUE = 3.
        int d = to - from;
        if (d < 0) {
            d += Integer.MAX_VALUE;
        }
        return d;
    }
    
    /**
     * Finds the timeout notice of a reliable message.
     * @param reliableMessage
     */
    private TimeoutNotice getTimeout( Message reliableMessage ) {
        TimeoutNotice to = (TimeoutNotice)this.timeouts.getFirst();
        while ( to != null && !(to.reliableMessage.equals( reliableMessage ))) {
            to = (TimeoutNotice)to.getNext();
        }
        return to;
    }
    
    /**
     * Adds a message to the timeout queue, or updates its timeout if already queued.
     * 
     * @param m
     * @param nextTimeout
     * @param retries
     * @param resends
     */
    private void setTimeout( Message m, long nextTimeout, int retries, int resends ) {
        // Each message has at most one notice, found by equals. Updating in place keeps its
        // position in the list.
        TimeoutNotice notice = getTimeout( m );
        if (notice == null) {
            timeouts.insertLast( new TimeoutNotice( m, nextTimeout, retries, resends ) );
        } else {
            notice.nextTimeout = nextTimeout;
            notice.timeoutsLeft = retries;
            notice.resendsLeft = resends;
        }
        
    }
    
    /**
     * Stops timeout for a message.
     * 
     * @param message
     */
    private void removeTimeout( Message message ) {
        TimeoutNotice t = getTimeout( message );
        if ( t != null) {
            timeouts.remove( t );
        }
    }
    
    /**
     * Gets a nodeName from hgraph
     */
    public String getNodeName() {
    	return _node.getNodeName();
	}

	/**
	 * Sets a nodeName
	 */
	public int setNodeName(String nodeName) {
		return _node.setNodeName(nodeName);
	}

	/**
	 * Gets the path of a node.
	 */
	public Path getPath() {
		return _node.getPath();
	}

	/**
	 * Updates the path of the node
	 */
	public void updatePath() {
		_node.updatePath();
	}

	/**
	 * Returns true if node has child named name 
	 */
	public boolean hasChildNamed(String name) {
		return _node.hasChildNamed(name);
	}

	/**
	 * Returns true if node is ancestor of otherNode
	 */
	public boolean isAncestorOf(IHgraphNode otherNode) {
		return _node.isAncestorOf(otherNode);
	}

	/**
	 * Removes Child with name 'childName'
	 */
	public int removeNodeChild(String childName) {
		return _node.removeNodeChild(childName);
	}

	/**
	 * Returns a simple string representation of this node.
	 */
	public String toStringSimple() {
		return _node.toStringSimple();
	}

	/**
	 * Returns a full string representation of this node.
	 */
	public String toStringFull() {
		return _node.toStringFull();
	}

	/**
	 * Recursively creates a string representation of this tree
	 */
	public String toStringRecursively(int indent) {
		return _node.toStringRecursively(indent);
	}

	/**
	 * Recursively creates a full string representation of this tree
	 */
	public String toStringFullRecursively(int indent) {
		return _node.toStringFullRecursively(indent);
	}

	/**
	 * Sets the parent of this node
	 */
	public int setNodeParent(IHgraphNode newParent) {
		return _node.setNodeParent(newParent);
	}

	/**
	 * Adds a child
	 */
	public int addNodeChild(IHgraphNode newChild) {
		return _node.addNodeChild(newChild);
	}

	/**
	 * SiblingFunc convenience function to save calling .getSiblingFunc() on
	 * furhter usage of the object
	 */
	public SiblingFunc getSiblingFunc() {
		return _node.getSiblingFunc();
	}

	/**
	 * ValueFunc convenience function to save calling
	 * .getValueFunc().getValue(key) on furhter usage of the object
	 */
	public ValueFunc getValueFunc() {
		return _node.getValueFunc();
	}

	/**
	 * FuncFunc convenience function to save calling
	 * .getValueFunc().getFunction(Functionname) on furhter usage of the object
	 */
	public FuncFunc getFuncFunc() {
		return _node.getFuncFunc();
	}

	/**
	 * Returns the parent node
	 */
	public IHgraphNode getNodeParent() {
		return _node.getNodeParent();
	}

	/**
	 * Get child iterator
	 */
	public Iterator getChildIterator() {
		return _node.getChildIterator();
	}

}
