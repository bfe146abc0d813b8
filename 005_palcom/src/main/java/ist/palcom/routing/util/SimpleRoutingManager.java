package ist.palcom.routing.util;

import ist.palcom.collections.LinearMap;
import ist.palcom.collections.LinearSet;
import ist.palcom.collections.LinkedList;
import ist.palcom.mal.DeviceCacheObject;
import ist.palcom.mal.HeartAttackEvent;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.HeartBeat;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.AbstractRoutingManager2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class implements simple routing for network medias (e.g. replaces 
 * identifiers for devices with shorter versions).<br>
 * <br>
 * To optimize the functionality one must take care of that all 
 * added MediaManagers have similar buffer sizes during sending, since
 * broadcasts are chopped after the smallest buffer.
 *
 */
public class SimpleRoutingManager extends AbstractRoutingManager2 {
	/**
	 * Holds MediaManager objects. The list passed to the constructor is kept, not copied.
	 */
	private ArrayList managers;
	private MessageThread internalThread;
	private PalcomThread communicationHandlerThread;
	/**
	 * Maps short ID to full device ID.
	 */
	private LinearMap deviceIDs;
	private PalcomThread heartBeatReceiver;
	private PalcomScheduler scheduler;
	/**
	 * Next number for a new short ID; starts at 1.
	 */
	private int shortIDCounter;
	private LinearMap groupIDs;		// groupID --> LinearMap( key=deviceID and value=DeviceInGroup )
	
	private final String defaultMark = "<no_Mark>"; // does not constitute a valid mark
	private String markID;
	
	private static final String ROUTING_MARK = "<R>";
	
	/**
	 * Creates a simple network manager for multiple devices. Converts ids to a more compact version to save bandwidth
	 * and optimizes some of the more common message types for a more efficient communication.
	 * @param mediaManagers A list of network managers the RoutingManager is responsible for, containing {@link MediaManager} objects.
	 * @param scheduler The {@link PalcomScheduler} that runs the RoutingManagers {@link PalcomThread}
	 * @param mark The mark appended on all messages sent by this RoutingManager to make it not redo all requests made to it.
	 */
	public SimpleRoutingManager(ArrayList mediaManagers,PalcomScheduler scheduler, String mark){

		managers=mediaManagers;
		internalThread= new MessageThread();
		communicationHandlerThread = null;
		deviceIDs = new LinearMap();
		this.scheduler= scheduler;
		this.shortIDCounter=1;
		if (mark != null) {
			markID = mark;
		} else {
			markID = defaultMark;
		}
		groupIDs = new LinearMap();
	}
	
public void stop(){
	super.stop();
	for (int i = 0; i < managers.size(); i++) {
		 ((MediaManager)managers.get(i)).stop();
	}
	internalThread.terminate();
}
	
	public void addErrorHandler(PalcomThread handler){
		for (int i = 0; i < this.managers.size(); i++) {
			((MediaManager)this.managers.get(i)).addErrorHandler(handler);
		}
	}
	
	/**
	 * Adds a media manager routing and translations will be done for
	 * 
	 * @param manager MediaManager
	 */
	public void addMediaManager(MediaManager manager){
		// Heartbeats and messages from the new manager pass through internalThread before reaching
		// the registered listeners.
		manager.registerForHeartBeats(internalThread);
		manager.registerAsListener(internalThread);
		managers.add(manager);
	}
	
	public boolean removeMediaManager(MediaManager manager){
		// The manager is stopped even if it was not in the list.
		manager.stop();
		return managers.remove(manager);
	}
	
	/**
	 * Sets a local device cache for devices managed by this RoutingManager instance.
	 * @param localDeviceCache The cache to be set.
	 */
	public void setLocalDeviceCache(String localDeviceCache) {
		for (int i = 0; i < this.managers.size(); i++) {
			((MediaManager)this.managers.get(i)).setLocalDeviceCache(localDeviceCache);
		}
	}
	
	/**
	 * Returns the cache this RoutingManager is responsible for, if there are no MediaManagers the 
	 * method returns null (essentially no device) the first one's will always be returned!
	 * @return the local device cache of the first MediaManager, or null
	 */
	public String getLocalDeviceCache(){
		if(!this.managers.isEmpty()){
			return ((MediaManager)this.managers.get(0)).getLocalDeviceCache();
		} else {
			return null;
		}
	}

	/**
	 * Sets a local device id for all devices managed by this RoutingManager.
	 * @param localDeviceID
	 */
	public void setLocalDeviceID(String localDeviceID) {
		for (int i = 0; i < this.managers.size(); i++) {
			((MediaManager)this.managers.get(i)).setLocalDeviceID(localDeviceID);
		}
	}

	/**
	 * Set a local status flag for all devices managed by this RoutingManager.
	 * @param statusFlag
	 */
	public void setLocalStatusFlag(byte statusFlag) {
		for (int i = 0; i < this.managers.size(); i++) {
			((MediaManager)this.managers.get(i)).setLocalStatusFlag(statusFlag);
		}	
	}
	
	/**
	 * Cast to byte, so values above 127 wrap: 200 becomes -56.
	 */
	public void setLocalStatusFlag(int statusFlag) {
		for (int i = 0; i < this.managers.size(); i++) {
			((MediaManager)this.managers.get(i)).setLocalStatusFlag((byte)statusFlag);
		}	
	}

	/**
	 * Sets a local discovery version for all devices managed by this RoutingManager.
	 * @param discoveryVersion
	 */
	public void setLocalDiscoveryVersion(String discoveryVersion) {
		for (int i = 0; i < this.managers.size(); i++) {
			((MediaManager)this.managers.get(i)).setLocalDiscoveryVersion(discoveryVersion);
		}
	}
	
	/**
	 * Changes the {@link Selector} used for discovery of devices.
	 */
	public void setDiscoverySelector(Selector selector){
		for (int i = 0; i < this.managers.size(); i++) {
			((MediaManager)this.managers.get(i)).setDiscoverySelector(selector);
		}
	}

	/**
	 * Returns the default group addresses, always null in this RoutingManager.
	 */
	public URL[] getDefaultGroupAddresses() {
		return null;
	}

	public void stopReceiving(URL url, PalcomThread receiver) {
	}

	public URL startReceiving(URL url, PalcomThread receiver) {
		return null;
	}

	/**
	 * Unregisters a device from all MediaManagers and forgets its short id.
	 */
	public void unregisterDevice(String deviceID) {
		super.unregisterDevice(deviceID);
		for (int i = 0; i < this.managers.size(); i++) {
			((MediaManager)this.managers.get(i)).unRegisterDevice(deviceID);
		}
		// getShortID creates an ID if the device had none, and it is removed again at once. The
		// counter still advances, so after "shID3" the next new device gets "shID5".
		unRegisterShortID(getShortID(deviceID));
	}
	
	/**
	 * Registers a PalcomThread as listener for events concerning messages
	 * received from this RoutingManagers MediaManagers.
	 * @param communicationManager
	 */
	public void registerAsListener(PalcomThread communicationManager){
		// Managers report to internalThread, not straight to the handler, so routed messages are
		// unwrapped first. The thread starts running only from here.
		this.communicationHandlerThread = communicationManager;
		
		for (int i = 0; i < this.managers.size(); i++) {
			((MediaManager)this.managers.get(i)).registerAsListener(this.internalThread);
		}
		this.scheduler.scheduleThread(this.internalThread);
	}
	
	/**
	 * Registers this RoutingManager as HeartBeat listener on all MediaManagers it contains
	 * that in turn routes HeartBeat events to the given resource manager.
	 * @param resourceManager
	 */
	public void registerForHeartBeats(PalcomThread resourceManager){
		// Managers added after this call are registered the same way in addMediaManager.
		this.heartBeatReceiver = resourceManager;
		for (int i = 0; i < this.managers.size(); i++) {
			MediaManager manager = (MediaManager)this.managers.get(i);
			manager.registerForHeartBeats(this.internalThread);
		}		
	}
	
	/**
	 * Sends a message to the given device if possible.
	 * @param message
	 * @param receiverDeviceID
	 * @return true if message is successfully sent, false if not.
	 */
	public boolean send(Message message, String receiverDeviceID){
		// Messages are marked only when a mark was given. With the default, other routing managers
		// cannot tell that a message came through here.
		if (!markID.equals(defaultMark)) {
			message = markMessage(message);
		}
		
		Iterator itr = this.managers.iterator();
		while(itr.hasNext()){
			MediaManager manager = (MediaManager)itr.next();
			// Only the first manager that knows the receiver is used. False is returned if none
			// does.
			if(manager.isDeviceRegistered(receiverDeviceID)){
				Message[] messages = {message};
				// A negative buffer size means the message is sent whole.
				if (getSendBufferSize(receiverDeviceID)>= 0) {
					messages = getChoppedMessageHandler().chopMessage(getSendBufferSize(receiverDeviceID), message);
				}
				// Every chunk is still sent after a failure, but one failed chunk makes the result
				// false.
				boolean success = true;
				for (int i = 0;i < messages.length;i++) {
					if (!manager.send(messages[i], receiverDeviceID)) {
						success = false;
					}
				}
				return success;
			}
		}
		return false;
	}
	
	/**
	 * Sends a message to all connected MALs attached to this RoutingManager.
	 * @param message
	 */
	public void sendBroadcast(Message message) {
		if (!markID.equals(defaultMark)) {
			message = markMessage(message);
		}
		Message[] messages = {message}; 
		// Broadcasts are cut to the smallest buffer of all managers, so one small buffer chops
		// messages for every medium.
		if ( getSendBufferSize(null) >= 0) {
			messages = getChoppedMessageHandler().
			    chopMessage(getSendBufferSize(null), message);
		}
		for (int j = 0;j < messages.length;j++) {
			for (int i = 0; i < this.managers.size(); i++) {
				MediaManager manager = (MediaManager)this.managers.get(i);
				manager.sendBroadcast(messages[j]);
			}
		}
	}
	
	/**
	 * Sends a message to all connected MALs attached to this RoutingManager
	 * Excluding the MediaManager specified by source.
	 * @param message
	 * @param source
	 */
	private void sendBroadcast(Message message, MediaManager source) {
		
		if (!markID.equals(defaultMark)) {
			message = markMessage(message);
		}
		Message[] messages = {message};
		if ( getSendBufferSize(null) >= 0) {			
			messages = getChoppedMessageHandler().chopMessage(getSendBufferSize
					(null), message);
		}
		for (int j = 0;j < messages.length;j++) {
			for (int i = 0; i < this.managers.size(); i++) {
				MediaManager manager = (MediaManager)this.managers.get(i);
				if (!manager.equals(source)) {
					manager.sendBroadcast(messages[j]);
				}
			}
		}
	}
	
	private void sendBroadcastToSpecifiedMAL(Message message, MediaManager destination) {

		if (!managers.isEmpty()) {
			int index = 0;
			MediaManager manager = (MediaManager)this.managers.get(index);
			while (index<managers.size() && !manager.equals(destination)) {
				index++;
				if (index < managers.size()) {
					manager = (MediaManager)this.managers.get(index);
				}
			}
			if (index < managers.size()) {
				manager.sendBroadcast(message);
			}
		} 
	}

	/**
	 * Sends a HeartAttack warning on all MediaManagers used by this RoutingManager.
	 */
	public void sendHeartAttack() {
		for (int i = 0; i < this.managers.size(); i++) {
			((MediaManager)this.managers.get(i)).sendHeartAttack();
		}
	}

	/**
	 * HeartBeats sent from this RoutingManager shall be somehow marked so another 
	 * RoutingManager instance can ignore the resending of broadcasted HeartBeats.
	 */
	public void sendHeartBeat(boolean isHeartBeatAck) {
		for (int i = 0; i < this.managers.size(); i++) {
			MediaManager manager = (MediaManager)this.managers.get(i);
			LinkedList headerNodes = new LinkedList();
			if (!markID.equals(defaultMark)) {
				// A fresh header list is built per manager. The mark lets other routing managers
				// ignore this heartbeat when it is broadcast back.
				MessageHeaderNode hNode = new MessageHeaderNode((byte)'M',new String[]{ROUTING_MARK,markID});
				headerNodes.insertFirst(hNode);
			}
			manager.sendHeartBeat(isHeartBeatAck,headerNodes);
		}
	}

	public URL startReceiving(PalcomThread receiver) {
		return null;
	}
    
	public Selector startReceiving2(PalcomThread receiver) {
		return null;
	}	
	
    public void stopReceiving(PalcomThread receiver) {
		
	}
	
    public void stopReceiving(Selector selector) {
		
	}

	public void stopReceiving(URL url) {
		
	}

	/**
	 * Unlike send(Message, String), this sends without marking and without chopping.
	 */
	public boolean send(Message msg, URN senderURN, Selector senderSelector, URN receiverURN, Selector receiverSelector) {
        // senderURN and senderSelector are not used
		
		Iterator itr = this.managers.iterator();
		while(itr.hasNext()){
			MediaManager manager = (MediaManager)itr.next();
			if(manager.isDeviceRegistered(receiverURN.getDeviceURN().toString())){
				return manager.send(msg,receiverURN.getDeviceURN().toString());
			}
		}
		return false;
	}

	/**
	 * Returns the buffer size for sending messages that is max possible for the given Device.
	 * If deviceID equals NULL, or the device is not registered at any MediaManager, the
	 * smallest buffer size of all MediaManagers is returned. A negative number indicates 
	 * that messages are not chopped.
	 * @param deviceID the deviceID or null
	 * @return the send buffer size
	 */
	private int getSendBufferSize(String deviceID){
		if(deviceID != null){
			Iterator itr = this.managers.iterator();
			while(itr.hasNext()){
				MediaManager manager = (MediaManager)itr.next();
				if(manager.isDeviceRegistered(deviceID)){
					return manager.getSendBufferSize();
				}
			}				
		} 
		
		// otherwise buffer size for all devices is used, this is decided by the manager with smallest buffer only
		if (this.managers.isEmpty()) {
			return -1;
		}
		int smallest = ((MediaManager)this.managers.get(0)).getSendBufferSize();
		for (int i = 0; i < this.managers.size(); i++) {
			int size = ((MediaManager)this.managers.get(i)).getSendBufferSize();
			if(size < smallest){
				smallest = size;
			}
		}
		return smallest;
	}

	/**
	 * All routing state (short IDs, groups) is changed on this one thread, apart from
	 * unregisterDevice.
	 */
	private class MessageThread extends PalcomPriorityThread{
		private Event event = null;
		
		public MessageThread(){
			
		}
		/**
		 * Runs until terminate() is called from stop(). Events of other types are ignored.
		 */
		public void run(){
			while(true){
				event = waitEvent();
				if(event instanceof MessageEvent){
					Message message = ((MessageEvent)event).getMessage();
					handleMessageEvent(message);
				}else if(event instanceof HeartBeatEvent){
					handleHeartBeatEvent();
				} else if(event instanceof HeartAttackEvent){
					handleHeartAttackEvent();
				}
			}
		}
		private void handleHeartAttackEvent() {
			// The resource manager gets the event first, whether or not it is marked.
			if(heartBeatReceiver != null) {
				heartBeatReceiver.putEvent(event);
			}
			
			HeartAttackEvent hEvent = (HeartAttackEvent)event;
			ArrayList marks = hEvent.getMarks();
			
			boolean marked = false;
			for (int j = 0; j < marks.size(); j++) {
				String[] mark = (String[])marks.get(j);
				if (mark[0].equals(ROUTING_MARK)) {
					for (int k = 0; k < mark.length; k++) {
						if (markID.equals(mark[k])) {
							marked = true;
						}
					}
				}
			}
			
			// pass the heart attack on to the other MALs, unless it is marked
			if (!marked) {
				// create nodes
				String shortID = getShortID(hEvent.getDeviceID());
				unRegisterShortID(shortID);
				MessageHeaderNode heartAttackNode = new MessageHeaderNode((byte)'X');
				MessageHeaderNode routingSNode = new MessageHeaderNode((byte)'s',new String[]{shortID});
				Message routedMessage = new Message();
				LinkedList headerNodes = new LinkedList();
				headerNodes.insertFirst(heartAttackNode);
				headerNodes.insertLast(routingSNode);
				
				// copy all marks of the heart attack
				for (int l = 0; l < marks.size(); l++) {
					// All incoming marks are copied, so routing managers that already passed this
					// heart attack on will ignore it when it comes back.
					headerNodes.insertLast(
						new MessageHeaderNode((byte)'M',(String[])marks.get(l)));
				}
				
				// send the message
				routedMessage.setHeaderNodes(headerNodes);
				sendBroadcast(routedMessage,
									(MediaManager)((HeartAttackEvent)event).getSource());
				
				// remove the devices from the list of devices in group if necessary
				ArrayList devices = groupIDs.values();			
				String deviceID = hEvent.getDeviceID();
				for(int i = 0; i < devices.size(); i++) {
					LinearMap devicesInGroup = (LinearMap) devices.get(i);
					if ( devicesInGroup.containsKey(deviceID)) {
						devicesInGroup.remove(deviceID);
						if (devicesInGroup.isEmpty()) {
							String groupID = (String) groupIDs.keySet().toArray()[i];
							groupIDs.remove(groupID);
							devices.remove(i);
							i--;
						}
					}
				}
			}
		}
		
		private void handleHeartBeatEvent() {
			if(heartBeatReceiver != null){
				heartBeatReceiver.putEvent(event);
			}
			
			HeartBeatEvent hEvent = (HeartBeatEvent)event;			
			ArrayList marks = hEvent.getMarks();
			boolean marked = false;
			// check the mark of HeartBeat
			for (int j = 0; j < marks.size(); j++) {
				String[] mark = (String[])marks.get(j);
				if (mark[0].equals(ROUTING_MARK)) {
					// Starts at 1 so that ROUTING_MARK, held at index 0, is not compared with
					// markID.
					for (int k = 1; k < mark.length; k++) {
						if (markID.equals(mark[k])) {
							marked = true;
						}
					}
				}
			}
			
			// if heartbeat is unmarked broadcast to other MALs that isn't source
			if (!marked) {
				HeartBeat heartBeat = hEvent.getHeartBeat();
				// check if it is heartbeat or heartbeatack, otherwise broadcast the heartBeat on other media
				if (!heartBeat.getIsHeartBeatAck()) {
					for (int i = 0; i < managers.size(); i++) {
						MediaManager manager = (MediaManager)managers.get(i);
						// only re-send heartBeat on new managers
						if (!((MediaManager)hEvent.getSource()).equals(manager)) {
							ArrayList registeredDevices = manager.getRegisteredDevices();
							// re-send HeartBeat for all devices
							for (int k = 0; k < registeredDevices.size(); k++) {
								DeviceCacheObject device = 
									(DeviceCacheObject) registeredDevices.get(k);
								// only if is not registered at the source of the heartbeat
								if (!((MediaManager)hEvent.getSource()).isDeviceRegistered(
										device.getDeviceID())) {
									
									String shortID = getShortID(device.getDeviceID());
									MessageHeaderNode heartBeatNode= new MessageHeaderNode((byte)'H',new String[]{device.getDeviceCache(),device.getDeviceStatus()});
									MessageHeaderNode routingSNode = 
										new MessageHeaderNode((byte)'s',new String[]{shortID});
									Message message = new Message();
									LinkedList headerNodes = new LinkedList();
									headerNodes.insertFirst(heartBeatNode);
									headerNodes.insertLast(routingSNode);
									message.setHeaderNodes(headerNodes);
									// now broadcast the HeartBeat on the MAL it came from
									sendBroadcastToSpecifiedMAL(
										message,(MediaManager)hEvent.getSource());
								} // end not registered
							} // end for registeredDevices
						} // end source
					} // end for managers
				} // end HeartBeat not ack
			} // end marked
		}
		
		private void handleMessageEvent(Message message){
			LinkedList headerNodes = message.getHeaderNodes();
			MessageHeaderNode searchNode = (MessageHeaderNode)headerNodes.getFirst();
			// searching if routed and re-adjust address in message...
			while(searchNode != null && searchNode.getFormatIdentifier() != (byte)'s'){
				searchNode = (MessageHeaderNode) searchNode.getNext();				
			}
			
			if(searchNode != null){
				// is routed message
				headerNodes.remove(searchNode);
				Message routedMessage = adjustMessageRawData(message);
				routedMessage.setSenderDeviceID(message.getSenderDeviceID());
				routedMessage.setHeaderNodes(headerNodes);
				message = routedMessage;
			}
			
			// searching for a receiver short id to route to...
			headerNodes = message.getHeaderNodes();
			searchNode = (MessageHeaderNode)headerNodes.getFirst();
			while(searchNode != null && searchNode.getFormatIdentifier() != (byte)'r'){
				searchNode = (MessageHeaderNode) searchNode.getNext();				
			}
			// This call registers the sender under a short ID as a side effect, even when nothing
			// is forwarded.
			String senderShortID = getShortID(message.getSenderDeviceID());
			MessageHeaderNode routingSNode = new MessageHeaderNode((byte)'s',new String[]{senderShortID});
			if(searchNode != null){
				// A message already carrying this manager's markID has passed through here before.
				// It is not routed again, which keeps two routing managers from bouncing it
				// between them.
				if(!isMarked(message)){
					String receiverShortID = searchNode.getData()[0];
					String deviceID = getRegisteredDeviceID(receiverShortID);
					headerNodes.remove(searchNode);			
					headerNodes.insertLast(routingSNode);
					Message routedMessage = adjustMessageRawData(message);
					routedMessage.setHeaderNodes(headerNodes);
					// routes all chopped messages if an "r" is used
					routedMessage = getChoppedMessageHandler().rebuildChopped(routedMessage);	
					if(routedMessage != null) {
						send(routedMessage,deviceID);
					}
				}
			} else { 
				message = getChoppedMessageHandler().rebuildChopped(message);
				if (message != null) {
					// pass the message event on, and forward it unless it is marked
					MessageEvent changedEvent = new MessageEvent(
							message,((MessageEvent)event).getSource());
					// internalThread is only scheduled in registerAsListener, which also sets
					// communicationHandlerThread, so it is set by the time events arrive here. The
					// event goes to the handler before any forwarding.
					communicationHandlerThread.putEvent(changedEvent);
					if (!isMarked(message)) {					
						MessageHeaderNode hNode = (MessageHeaderNode)headerNodes.getFirst();
						if (hNode != null) {
							byte formatIdentifier = hNode.getFormatIdentifier();
							// The 's' node carrying the sender's short ID is added to the result
							// of getCopy(), after the event has been handed on.
							message = message.getCopy();
							headerNodes = message.getHeaderNodes();
							headerNodes.insertLast(routingSNode);
							if(formatIdentifier == 'c'){
								if(hNode.getFunctionIdentifier() == (byte)'b'){
									sendBroadcast(message,(MediaManager)((MessageEvent)event).getSource());
								}
							} else if ( formatIdentifier == 'P' ) {
								// not forwarded
							} else if ( formatIdentifier == 'g' || formatIdentifier == 'q') {
								String groupID = hNode.getData()[0];
								String deviceID = message.getSenderDeviceID();
								
								// check if service registered, otherwise create
								if ( (!groupIDs.containsKey(groupID)) && formatIdentifier == 'g') { 
									LinearMap devicesInGroup = new LinearMap();
									devicesInGroup.put(deviceID, new DeviceInGroup(deviceID));
									groupIDs.put(groupID,devicesInGroup);
								// else increase service counter for this device
								} else if ( groupIDs.containsKey(groupID) ) {
									LinearMap devicesInGroup = (LinearMap)groupIDs.get(groupID);
									if ( devicesInGroup.containsKey(deviceID) ){
										if ( formatIdentifier == 'g' ) {
											((DeviceInGroup)devicesInGroup.get(deviceID)).nbrOfServices++;
										} else {
											// 'q'
											((DeviceInGroup)devicesInGroup.get(deviceID)).nbrOfServices--;
											// Each device counts 'g' minus 'q' announcements. Two
											// 'g' give 2, one 'q' gives 1, a second 'q' removes
											// the device. The group entry itself stays even when
											// no devices are left.
											if ( ((DeviceInGroup)devicesInGroup.get(deviceID)).nbrOfServices <= 0)
												devicesInGroup.remove(deviceID);
										}
									} else if ( formatIdentifier == 'g' ) {
										devicesInGroup.put(deviceID, new DeviceInGroup(deviceID));
									}
								}
								
								sendBroadcast(message,(MediaManager)((MessageEvent)event).getSource());
							} else if ( formatIdentifier == 'G' ) {
								// forward to the MALs of the devices in the group, once per MAL and never back to the source
								String groupID = hNode.getData()[0];
								if ( groupIDs.containsKey(groupID) ) {
									// Several group devices can sit behind one MAL. The set makes
									// each MAL get the message once, and it never goes back to the
									// MAL it came from.
									LinearSet excludedDestinations = new LinearSet();
									excludedDestinations.add(((MessageEvent)event).getSource());
									LinearMap devicesInGroup = (LinearMap)groupIDs.get(groupID);
									LinearSet groupDeviceIDs = devicesInGroup.keySet();
									Iterator deviceIDItr = groupDeviceIDs.iterator();
									while(deviceIDItr.hasNext()){
										String deviceID = (String)deviceIDItr.next();
										Iterator managerItr = managers.iterator();
										while(managerItr.hasNext()){
											MediaManager manager = (MediaManager)managerItr.next();
											if(manager.isDeviceRegistered(deviceID) 
													&& !excludedDestinations.contains(manager)){
												if (!markID.equals(defaultMark)) {
													message = markMessage(message);
												}
												Message[] messages = {message};
												if (getSendBufferSize(deviceID) >= 0) {
													messages = getChoppedMessageHandler().
													    chopMessage(getSendBufferSize(deviceID), message);
												}
												for (int j = 0;j < messages.length;j++) {
													manager.sendBroadcast(messages[j]);
												}
												excludedDestinations.add(manager);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		/**
		 * True only if a 'M' node headed by ROUTING_MARK lists this manager's markID.
		 */
		private boolean isMarked(Message message) {
			 MessageHeaderNode searchNode = (MessageHeaderNode)
			     message.getHeaderNodes().getFirst();
				// loop to search for "routed" header node
				while(searchNode != null && (searchNode.getFormatIdentifier() != (byte)'M' || 
						!searchNode.getData()[0].equals(ROUTING_MARK))){
						searchNode = (MessageHeaderNode)searchNode.getNext();				
				}
				if(searchNode != null){
					// is actually marked
					String[] marks = searchNode.getData();
					for (int i = 0; i < marks.length; i++) {
						if(marks[i].equals(markID)){
							return true;
						}
					}
				}
				return false;
		}
	}
	
	/**
	 * Looks up the short ID for a device, creating one if there is none. The position found in
	 * values() is used to pick the key from keySet(), so both must list entries in the same order.
	 * New IDs come from the counter: the first unseen device gets "shID1", the next "shID2".
	 * Numbers are never reused, so a device that is forgotten and seen again gets a fresh ID.
	 */
	private String getShortID(String deviceID){
		ArrayList devices = deviceIDs.values();
		int index = devices.indexOf(deviceID);
		String shortID = null;
		LinearSet shortIDs = deviceIDs.keySet();
		Object[] shortIDArray = shortIDs.toArray();
		if(index >= 0){
			shortID = (String)shortIDArray[index];
		} else {
			shortID = "shID"+shortIDCounter;
			shortIDCounter++;
			deviceIDs.put(shortID,deviceID);
		}	
		return shortID;
	}
	
	private String getRegisteredDeviceID(String shortID){
		return (String)deviceIDs.get(shortID);
	}
	
	private void unRegisterShortID(String shortID){
		deviceIDs.remove(shortID);
	}
	
	/**
	 * Appends the RoutingManager markID to the routing mark header node of a message,
	 * adding such a node if the message has none.
	 * @param message Message to be marked.
	 * @return The marked message.
	 */
	private Message markMessage(Message message){
		MessageHeaderNode searchNode = (MessageHeaderNode)message.getHeaderNodes().getFirst();
		while(searchNode != null && (searchNode.getFormatIdentifier() != (byte)'M' || 
				!searchNode.getData()[0].equals(ROUTING_MARK))){
				searchNode = (MessageHeaderNode)searchNode.getNext();				
		}
		if(searchNode != null){
			String[] data = searchNode.getData();
			message.getHeaderNodes().remove(searchNode);
			String[] newData = new String[data.length+1];
			for (int i = 0; i < data.length; i++) {
				newData[i] = data[i];
			}
			newData[newData.length-1] = markID;
			message.insertHeaderNodeLast(new MessageHeaderNode((byte)'M',newData));
		} else {
			message.insertHeaderNodeLast(new MessageHeaderNode((byte)'M',new String[]{ROUTING_MARK,markID}));
		}
		return message;
	}
	
	/**
	 * nbrOfServices starts at 1 for the 'g' that created the entry.
	 */
	private class DeviceInGroup {
		String deviceID;
		int nbrOfServices;
		protected DeviceInGroup(String deviceID) {
			this.deviceID = deviceID;
			this.nbrOfServices = 1;
		}
	}
}
