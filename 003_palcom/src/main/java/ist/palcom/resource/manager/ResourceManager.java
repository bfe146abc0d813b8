/*
 * Keeps a local cache of what remote devices describe about themselves through discovery, and
 * tells registered threads when entries appear, change or go away. Heartbeats reach the inner
 * thread, which remembers each device, asks for its device description when the device is new or
 * its device cache string changes, and resends pending requests after a number of non-ack
 * heartbeats. Replies arrive as messages, are parsed by the discovery XML factory, stamped with
 * the sender's device ID, stored in linked lists of notices and fired to the receivers kept by
 * per-kind handlers, keyed by LocalSID or ServiceInstanceID. A heart attack drops the device's
 * heartbeat, pending requests and cached entries. The local selector is only set by start, so
 * requests sent before it pass a null local selector.
 */
package ist.palcom.resource.manager;

import ist.palcom.collections.Link;
import ist.palcom.collections.LinkedList;
import ist.palcom.communication.CommunicationManager;
import ist.palcom.discovery.DiscoveryInfoXMLFactory;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.discovery.SelectorEvent;
import ist.palcom.discovery.ServiceInstanceIDEvent;
import ist.palcom.discovery.ServiceStatusEvent;
import ist.palcom.mal.HeartAttackEvent;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.HeartBeat;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.LocalServiceIDReply;
import ist.palcom.resource.descriptor.LocalServiceIDRequest;
import ist.palcom.resource.descriptor.PRDBroadcastConnection;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDConnectionList;
import ist.palcom.resource.descriptor.PRDConnectionListReply;
import ist.palcom.resource.descriptor.PRDConnectionListRequest;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDDeviceReply;
import ist.palcom.resource.descriptor.PRDDeviceRequest;
import ist.palcom.resource.descriptor.PRDGroupcastConnection;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionReply;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionRequest;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.PRDServiceListItem;
import ist.palcom.resource.descriptor.PRDServiceListReply;
import ist.palcom.resource.descriptor.PRDServiceListRequest;
import ist.palcom.resource.descriptor.PRDServiceRequest;
import ist.palcom.resource.descriptor.PRDSubList;
import ist.palcom.resource.descriptor.PRDUnicastConnection;
import ist.palcom.resource.descriptor.Request;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.SelectorReply;
import ist.palcom.resource.descriptor.SelectorRequest;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceInstanceIDReply;
import ist.palcom.resource.descriptor.ServiceInstanceIDRequest;
import ist.palcom.resource.descriptor.ServiceStatusReply;
import ist.palcom.resource.descriptor.ServiceStatusRequest;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLFactory;
import ist.palcom.xml.XMLRepresentable;

import java.util.ArrayList;

/**
 * Provides services for the automatic discovery.<br>
 * Looks for all discovery messages send to this device.<br>
 * Remembers remote devices:<br>
 * By their <code>HeartBeat</code>s,<br>
 * <code>PRDDevice</code>s,<br>
 * <code>PRDServiceList</code>s,<br>
 * <code>PRDConnectionList</code>s, and<br>
 * <code>Selector</code>s.<p>
 * Offers access to Palcom Resource Descriptions through discovery notifications.<br>
 * Send requests for updated or new descriptions to remote devices, to keep the local copy synchronized
 * with the real resource descriptions of the remote devices.<br>
 * For example, will actively do requests to remote devices, when they get online,<br>
 * or a description is changed.<p>
 * As well as the above description, this <code>ResourceManager</code> does the following:
 * <ul>
 * <li>Keeps a list of event-receivers, and sends events to them, when PRD's are updated</li>
 * <li>Handles <code>HeartAttack</code> message, by pretending, that the remote device does not exist anymore, and simulating remote removal</li>
 * </ul>
 * <code>ResourceManager</code> uses a <code>PointToPointManager</code>, and a <code>CommunicationManager</code>
 * to do the initial discovery, and receive Discovery messages from remote devices.<p>
 * Parameters of a <code>ResourceManager</code>:
 * <ul>
 * <li><code>requestMessageTimeout</code>: Is the number of <code>HeartBeat</code>s before a lost request will be resent</li>
 * </ul>
 */

public class ResourceManager {
	/**
	 * Counted in non-ack heartbeats: each pending request's counter grows by one per such
	 * heartbeat and the request is resent when it reaches this value. With 10, a resend happens on
	 * the tenth heartbeat after sending, then the counter restarts at zero; a value of zero or
	 * less resends on every heartbeat.
	 */
	private int requestMessageTimeout = 10;

	private PalcomScheduler scheduler;
	private PointToPointManager pointToPointManager;
	private CommunicationManager communicationManager;
	private PRDDevice localPRDDevice;
	/**
	 * Returned by startReceiving2 in start and passed as the sender selector on every request this
	 * class sends.
	 */
	private Selector localSelector;

	/**
	 * Each list holds Link notices in arrival order: PRDDataNotice, HeartBeatNotice,
	 * PRDDeviceReplyNotice, SelectorNotice, ServiceInstanceIDNotice and ServiceStatusNotice
	 * respectively. The references are final, so initiateDiscovery clears them rather than
	 * replacing them.
	 */
	private final LinkedList remotePRDDatas, remoteDevices, PRDDeviceReplys, remoteSelectors, remoteServiceInstanceIDs, remoteServiceStatusList;
	/**
	 * A notice leaves this list when a matching reply arrives, when its target device has a heart
	 * attack, or when a resend fails.
	 */
	private LinkedList requestMessages; //of RequestMessageNotice

	/**
	 * PRDDevice events go to every receiver here whatever the device, so no key is kept.
	 */
	private ArrayList PRDDeviceReceivers;//of PalcomThreads
	/**
	 * Typed as the base class, so the fire*Event and overridden requestAllNeeded methods are
	 * reached through casts to the subclass.
	 */
	private ReceiversHandler
		PRDServiceListReceiversHandler,
		PRDServiceReceiversHandler,
		PRDServiceFMDescriptionReceiversHandler,
		PRDConnectionReceiversHandler,
		selectorReceiversHandler,
		serviceInstanceIDReceiversHandler;
	/**
	 * Not a ReceiversHandler: it keys receivers by ServiceInstanceID instead of LocalSID.
	 */
	private LocalSIDReceiversHandler localSIDReceiversHandler;
	private ServiceStatusReceiversHandler serviceStatusReceiversHandler;

	/**
	 * Runs the event loop that handles incoming messages, heartbeats and heart attacks.
	 */
	private ResourceManagerThread resourceManagerThread;

	/**
	 * Turns message payloads into reply objects; the run loop tells the reply kinds apart with
	 * instanceof.
	 */
	private XMLFactory factory;

	/**
	 * Saves the needed variables and creates the receiver handlers.
	 */
	public ResourceManager(PalcomScheduler scheduler, PointToPointManager pointToPointManager, CommunicationManager communicationManager, PRDDevice localPRDDevice) {
		// Nothing is scheduled, registered or sent here; that waits for start.
		this.scheduler = scheduler;
		this.pointToPointManager = pointToPointManager;
		this.communicationManager = communicationManager;
		this.localPRDDevice = localPRDDevice;
		remotePRDDatas = new LinkedList();
		remoteDevices = new LinkedList();
		PRDDeviceReplys = new LinkedList();
		remoteSelectors = new LinkedList();
		remoteServiceInstanceIDs = new LinkedList();
		remoteServiceStatusList = new LinkedList();
		requestMessages = new LinkedList();
		PRDDeviceReceivers = new ArrayList();
		PRDServiceListReceiversHandler = new PRDServiceListReceiversHandler();
		PRDServiceReceiversHandler = new PRDServiceReceiversHandler();
		PRDServiceFMDescriptionReceiversHandler = new PRDServiceFMDescriptionReceiversHandler();
		PRDConnectionReceiversHandler = new PRDConnectionReceiversHandler();
		selectorReceiversHandler = new SelectorReceiversHandler();
		serviceInstanceIDReceiversHandler = new ServiceInstanceIDReceiversHandler();
		localSIDReceiversHandler = new LocalSIDReceiversHandler();
		serviceStatusReceiversHandler = new ServiceStatusReceiversHandler();
		resourceManagerThread = new ResourceManagerThread();
		factory = new DiscoveryInfoXMLFactory();
	}

	public void start() {
		// Order matters: the thread is scheduled, then registered for heartbeats, then set as the
		// point-to-point receiver, whose returned selector becomes localSelector for all later
		// sends.
		scheduler.scheduleThread(resourceManagerThread);
		communicationManager.registerForHeartBeats(resourceManagerThread);
		localSelector = pointToPointManager.startReceiving2(resourceManagerThread);
	}

	public void stop() {
		resourceManagerThread.terminate();
	}

	/**
	 * Sets the number of <code>HeartBeat</code>s before a lost request will be resent.
	 */
	public void setRequestMessageTimeout(int requestMessageTimeout) {
		// No check on the value; see the field for how zero or negative values behave.
		this.requestMessageTimeout = requestMessageTimeout;
	}

	/**
	 * Initializes a discovery process.
	 */
	public void initiateDiscovery() {
		// Only caches and pending requests are cleared; receiver registrations stay, and no
		// removal events are fired for the dropped entries. Because remoteDevices is empty
		// afterwards, the next heartbeat of each device counts as new and triggers a fresh
		// PRDDevice request.
		remotePRDDatas.clear();
		remoteDevices.clear();
		PRDDeviceReplys.clear();
		remoteSelectors.clear();
		remoteServiceInstanceIDs.clear();
		remoteServiceStatusList.clear();
		requestMessages.clear();

		communicationManager.sendHeartBeat(false);
	}

	/**
	 * Adds the receiver to the above mentioned list. Will send notification to the receiver for every
	 * discovered PRDDevice at the moments.
	 */
	public void updatePRDDeviceReceiver(PalcomThread receiver) {
		// A repeated registration is ignored with no replay. A new receiver gets an InfoEvent with
		// the keep flag true for every cached PRDDevice, in the order the replies arrived.
		if (PRDDeviceReceivers.contains(receiver) == false) {
			PRDDeviceReceivers.add(receiver);
			for (PRDDeviceReplyNotice n = (PRDDeviceReplyNotice)PRDDeviceReplys.getFirst();
				n != null;
				n = (PRDDeviceReplyNotice)n.getNext()) {
					
				PRDDevice prdd = n.PRDDeviceReply.getPRDDevice();
				receiver.putEvent(new InfoEvent(prdd, true));
			}
		}
	}
	
	/**
	 * Removes the receiver from PRDDeviceReceivers
	 */
	public void removePRDDeviceReceiver(PalcomThread receiver) {
		PRDDeviceReceivers.remove(receiver);
	}

	/**
	 * Adds the receiver to the above mentioned list. When this <code>ResourceManager</code> now
	 * receives PRDServiceList for the LocalSID, this <code>receiver</code> will be informed.
	 */
	public void updatePRDServiceListReceiver(LocalSID localSID, PalcomThread receiver) {
		// updateReceiver returns true when either the key or the receiver is new, so only an exact
		// repeat skips the replay. The replay sends every cached PRDServiceList whose parent
		// LocalSID equals the key.
		if (PRDServiceListReceiversHandler.updateReceiver(localSID, receiver)) { //will request if the LocalSID is yet unknown. Now, check for ones already known.
			for (PRDDataNotice n = (PRDDataNotice)remotePRDDatas.getFirst();
				 n != null;
				 n = (PRDDataNotice)n.getNext()) {
				PRDData inf = n.PRDData;
				if (inf instanceof PRDServiceList) {
					if (((PRDServiceList)inf).getParentLocalSID().equals(localSID)) {
						receiver.putEvent(new InfoEvent(inf, true));
					}
				}
			}
		}
	}

	/**
	 * A device version of <code>updatePRDServiceListReceiver</code>, using a <code>LocalSID</code> without service part.
	 */
	public void updatePRDServiceListReceiver(DeviceID deviceID, PalcomThread receiver) {
		// A LocalSID with a null service part stands for the device's top-level list, the same key
		// firePRDData derives from a list's parent LocalSID.
		updatePRDServiceListReceiver(new LocalSID(deviceID, null), receiver);
	}

	/**
	 * Removes the receiver registered for the given LocalSID.
	 */
	public void removePRDServiceListReceiver(LocalSID localSID, PalcomThread receiver) {
		PRDServiceListReceiversHandler.removeReceiver(localSID, receiver);
	}

	/**
	 * Equivalent to <code>updatePRDServiceListReceiver()</code>.
	 */
	public void updatePRDServiceReceiver(LocalSID localSID, PalcomThread receiver) {
		// Services are not cached on their own; the replay looks inside every cached service list
		// for an item with this LocalSID and sends it only when that item is a PRDService rather
		// than a sublist.
		if (PRDServiceReceiversHandler.updateReceiver(localSID, receiver)) { //will request if the LocalSID is yet unknown. Now, check for ones already known.
			for (PRDDataNotice n = (PRDDataNotice)remotePRDDatas.getFirst();
								 n != null;
								 n = (PRDDataNotice)n.getNext()) {
				PRDData inf = n.PRDData;
				
				if (inf instanceof PRDServiceList) {
					PRDServiceListItem f = ((PRDServiceList)inf).getPRDServiceListItem(localSID);
					
					if (f != null && f instanceof PRDService) {
						receiver.putEvent(new InfoEvent(f, true));
					}

				}
			}
		}
	}

	/**
	 * Removes the receiver registered for the given LocalSID.
	 */
	public void removePRDServiceReceiver(LocalSID localSID, PalcomThread receiver) {
		PRDServiceReceiversHandler.removeReceiver(localSID, receiver);
	}

	/**
	 * Equivalent to <code>updatePRDServiceListReceiver()</code>.
	 */
	public void updatePRDServiceFMDescriptionReceiver(LocalSID localSID, PalcomThread receiver) {
		// The replay sends each cached FM description whose own LocalSID equals the key.
		if (PRDServiceFMDescriptionReceiversHandler.updateReceiver(localSID, receiver)) { //will request if the LocalSID is yet unknown.
																   //Now, check for ones already known.
			for (PRDDataNotice n = (PRDDataNotice)remotePRDDatas.getFirst();
								 n != null;
								 n = (PRDDataNotice)n.getNext()) {
				PRDData inf = n.PRDData;
				
				if (inf instanceof PRDServiceFMDescription &&
					((PRDServiceFMDescription)inf).getLocalSID().equals(localSID)) {
						receiver.putEvent(new InfoEvent(inf, true));
				}
			}
		}
	}

	/**
	 * Removes the receiver registered for the given LocalSID.
	 */
	public void removePRDServiceFMDescriptionReceiver(LocalSID localSID, PalcomThread receiver) {
		PRDServiceFMDescriptionReceiversHandler.removeReceiver(localSID, receiver);
	}

	/**
	 * Equivalent to <code>updatePRDServiceListReceiver()</code>
	 */
	public void updatePRDConnectionReceiver(DeviceID deviceID, PalcomThread receiver) {
		// Connection receivers are keyed by the device-level LocalSID, matching the key
		// firePRDConnection uses.
		if (PRDConnectionReceiversHandler.updateReceiver(new LocalSID(deviceID, null), receiver)) { //will request if the LocalSID is yet unknown.
																   //Now, check for ones already known.
			for (PRDDataNotice n = (PRDDataNotice)remotePRDDatas.getFirst();
								 n != null;
								 n = (PRDDataNotice)n.getNext()) {
				PRDData prdd = n.PRDData;
				
				if (prdd instanceof PRDConnectionList &&
					((PRDConnectionList)prdd).getDeviceID().equals(deviceID)) {
					
					PRDConnectionList cil = (PRDConnectionList)prdd;
					
					// Each connection of the cached list is replayed as its own event, not the
					// list as a whole.
					for (int i = 0; i < cil.getNumPRDConnection(); i++) {
						receiver.putEvent(new InfoEvent(cil.getPRDConnection(i), true));
					}
				}
			}
		}
	}

	/**
	 * Removes the receiver registered for the given device.
	 */
	public void removePRDConnectionReceiver(DeviceID deviceID, PalcomThread receiver) {
		PRDConnectionReceiversHandler.removeReceiver(new LocalSID(deviceID, null), receiver);
	}

	/**
	 * Equivalent to <code>updatePRDServiceListReceiver()</code>.
	 */
	public void updateSelectorReceiver(LocalSID localSID, PalcomThread receiver) {
		// The return value is ignored here, so every call replays the cached selectors, a repeated
		// registration included.
		selectorReceiversHandler.updateReceiver(localSID, receiver);
			for (SelectorNotice n = (SelectorNotice)remoteSelectors.getFirst();
								 n != null;
								 n = (SelectorNotice)n.getNext()) {
				
				// Only notices with exactly this LocalSID are replayed.
				if (localSID.equals(n.localSID)) {
					receiver.putEvent(new SelectorEvent(n.localSID, n.selector, true));
				}
			}
		
	}

	/**
	 * Removes the receiver registered for the given LocalSID.
	 */
	public void removeSelectorReceiver(LocalSID localSID, PalcomThread receiver) {
		selectorReceiversHandler.removeReceiver(localSID, receiver);
	}

	/**
	 * Equivalent to <code>updatePRDServiceListReceiver()</code>.
	 */
	public void updateServiceInstanceIDReceiver(LocalSID localSID, PalcomThread receiver) {
		// Replays each cached pair whose LocalSID equals the key, even on a repeated registration.
		serviceInstanceIDReceiversHandler.updateReceiver(localSID, receiver);
		for (ServiceInstanceIDNotice n = (ServiceInstanceIDNotice)remoteServiceInstanceIDs.getFirst();
							 n != null;
							 n = (ServiceInstanceIDNotice)n.getNext()) {
			
			if (localSID.equals(n.localSID)) {
				receiver.putEvent(new ServiceInstanceIDEvent(n.localSID, n.instanceID, true));
			}
		}
	}

	/**
	 * Removes the receiver registered for the given LocalSID.
	 */
	public void removeServiceInstanceIDReceiver(LocalSID localSID, PalcomThread receiver) {
		serviceInstanceIDReceiversHandler.removeReceiver(localSID, receiver);
	}

	/**
	 * Equivalent to <code>updatePRDServiceListReceiver()</code>.
	 */
	public void updateLocalSIDReceiver(ServiceInstanceID serviceInstanceID, PalcomThread receiver) {
		// Here the key is the ServiceInstanceID; cached pairs are matched by instance ID and
		// replayed with their LocalSID.
		localSIDReceiversHandler.updateReceiver(serviceInstanceID, receiver);
		for (ServiceInstanceIDNotice n = (ServiceInstanceIDNotice)remoteServiceInstanceIDs.getFirst();
							 n != null;
							 n = (ServiceInstanceIDNotice)n.getNext()) {
			
			if (serviceInstanceID.equals(n.instanceID)) {
				receiver.putEvent(new ServiceInstanceIDEvent(n.localSID, n.instanceID, true));
			}
		}
	}

	/**
	 * Removes the receiver registered for the given ServiceInstanceID.
	 */
	public void removeLocalSIDReceiver(ServiceInstanceID serviceInstanceID, PalcomThread receiver) {
		localSIDReceiversHandler.removeReceiver(serviceInstanceID, receiver);
	}

	/**
	 * Equivalent to <code>updatePRDServiceListReceiver()</code>.
	 */
	public void updateServiceStatusReceiver(LocalSID localSID, PalcomThread receiver) {
		// Status events carry no keep flag, unlike the other replays.
		serviceStatusReceiversHandler.updateReceiver(localSID, receiver);
		for (ServiceStatusNotice n = (ServiceStatusNotice)remoteServiceStatusList.getFirst();
							 n != null;
							 n = (ServiceStatusNotice)n.getNext()) {
			
			if (localSID.equals(n.localSID)) {
				// The replay sends the last status byte and help text stored for this LocalSID.
				receiver.putEvent(new ServiceStatusEvent(n.localSID, n.status, n.helpText));
			}
		}

	}

	/**
	 * Removes the receiver registered for the given LocalSID.
	 */
	public void removeServiceStatusReceiver(LocalSID localSID, PalcomThread receiver) {
		serviceStatusReceiversHandler.removeReceiver(localSID, receiver);
	}

	/**
	 * Removes all occurrences of the receiver, by the above listed arrays.
	 */
	public void removeReceiver(PalcomThread receiver) {
		// Each handler also drops any key whose receiver list becomes empty as a result.
		PRDDeviceReceivers.remove(receiver);
		PRDConnectionReceiversHandler.removeReceiver(receiver);
		PRDServiceListReceiversHandler.removeReceiver(receiver);
		PRDServiceReceiversHandler.removeReceiver(receiver);
		PRDServiceFMDescriptionReceiversHandler.removeReceiver(receiver);
		selectorReceiversHandler.removeReceiver(receiver);
		serviceInstanceIDReceiversHandler.removeReceiver(receiver);
		localSIDReceiversHandler.removeReceiver(receiver);
		serviceStatusReceiversHandler.removeReceiver(receiver);
	}

	/**
	 * Tests run in this order and the first match wins; any other type, PRDDevice included, yields
	 * null, and callers then fire nothing.
	 */
	private ReceiversHandler getReceiversHandler(PRDData inf) {
		if (inf instanceof PRDServiceList)
			return PRDServiceListReceiversHandler;
		if (inf instanceof PRDServiceFMDescription)
			return PRDServiceFMDescriptionReceiversHandler;
		if (inf instanceof PRDConnection)
			return PRDConnectionReceiversHandler;
		if (inf instanceof PRDService)
			return PRDServiceReceiversHandler;
		return null;
	}

	/**
	 * Unlike requestPRDDatas, the pending notice is recorded before sending and whatever send
	 * returns, so a failed first send is still retried on the heartbeat timeout.
	 * handlePRDDeviceReply matches it by receiver device ID and tag name.
	 */
	private void requestRemotePRDDevices(DeviceID deviceID, Selector discoverySelector) {
		Request request = new PRDDeviceRequest();
		Message requestMessage = new Message(request.getXMLData());
		requestMessage.setReceiverSelector(discoverySelector);
		requestMessage.setReceiverDeviceID(deviceID.toString());
		requestMessages.insertLast(new RequestMessageNotice(requestMessage, new LocalSID(deviceID, null), request.getTagName()));
		pointToPointManager.send(requestMessage, localSelector, deviceID, discoverySelector, false);
	}

	/**
	 * PRDDevice data goes to every PRDDevice receiver; other data goes to the handler chosen by
	 * type, under a LocalSID derived from the data itself.
	 */
	private void firePRDData(PRDData inf, boolean keepInfo) {
		if (inf instanceof PRDDevice) {
			for (int i = 0; i < PRDDeviceReceivers.size(); i++) {
				PalcomThread receiver = (PalcomThread)PRDDeviceReceivers.get(i);
				receiver.putEvent(new InfoEvent(inf, keepInfo));
			}
		} else {
			ReceiversHandler particularReceiversHandler = getReceiversHandler(inf);
			LocalSID localSID = null;
			
			if (inf instanceof PRDServiceList) {
				localSID = ((PRDServiceList)inf).getParentLocalSID();
			} else if (inf instanceof PRDServiceFMDescription) {
				localSID = ((PRDServiceFMDescription)inf).getLocalSID();
			} else if (inf instanceof PRDConnection) {
				// A unicast connection only prints a message here and leaves localSID null, so
				// nothing is fired for it; connection lists reach receivers through
				// firePRDConnection instead.
				if (inf instanceof PRDUnicastConnection) {
					System.err
							.println("ResourceManager.firePRDData("+ new String(inf.getXMLData())  +") is not valid anymore, should be firePRDConnection");
				} else {
					// Broadcast and groupcast connections are keyed by their device's device-level
					// LocalSID.
					localSID = new LocalSID(((PRDConnection)inf).getDeviceID(), null);
				}
			} else if (inf instanceof PRDService) {
				localSID = ((PRDService)inf).getLocalSID();
			}
			// Both must be set; for example, a unicast connection or an unmatched type fires
			// nothing.
			if ((particularReceiversHandler != null) &&
				 (localSID != null)) {
				 	//sends event to the receivers in the appropriate particularReceiversHandler
					particularReceiversHandler.firePRDData(localSID, inf, keepInfo);
			}
		}
	}

	/**
	 * The key comes from the fromDevice argument instead of the connection, so every connection
	 * kind, unicast included, reaches the device's connection receivers.
	 */
	private void firePRDConnection(PRDConnection connection, boolean keepInfo, DeviceID fromDevice) {
		ReceiversHandler particularReceiversHandler = getReceiversHandler(connection);
		if (particularReceiversHandler != null) {
		    // sends event to the receivers in the appropriate particularReceiversHandler
			particularReceiversHandler.firePRDData(new LocalSID(fromDevice, null), connection, keepInfo);
		}
	}

	/**
	 * INPUT CANNOT BE <code>PRDServiceListItem</code>.<br>
	 * Creates a notation of the descriptions (if not already) and informs any particular receivers.
	 */
	private void updateRemotePRDData(PRDData inf) {
		// Looks up a cached notice about the same entity, by isAboutTheSameEntityAs, before
		// dispatching by type. Connection lists fire per connection inside their helper; service
		// lists fire their services in the helper and then the list itself.
		PRDDataNotice hitrPRDData = getRemotePRDDataNotice(inf);

		if (inf instanceof PRDConnectionList) {
			updateRemotePRDConnectionList(inf, hitrPRDData);
		} else if (inf instanceof PRDServiceList) {
			updateRemotePRDServiceList(inf, hitrPRDData);
			firePRDData(inf, true);
		} else {
			// For a first sighting a notice is appended; its device ID is set only for FM
			// descriptions and left null otherwise, so such other notices are not found by the
			// device-based lookup used in removeRemotePRDData.
			if (hitrPRDData == null) {
				DeviceID deviceID = null;
				if (inf instanceof PRDServiceFMDescription) {
					deviceID = ((PRDServiceFMDescription)inf).getLocalSID().getDeviceID();
				}
				remotePRDDatas.insertLast(new PRDDataNotice(deviceID, inf));
			} else {
				// The cached data is replaced only when it differs, but the event below fires with
				// the keep flag true in both cases.
				if (hitrPRDData.PRDData.equals(inf) == false) {
					hitrPRDData.PRDData = inf;
				}
			}
			firePRDData(inf, true);
		}
	}

	/**
	 * Three cases: a new list is stored and every connection fired as added; a changed list is
	 * diffed against the cached one; an equal list has every connection fired again as kept.
	 */
	private void updateRemotePRDConnectionList(PRDData inf, PRDDataNotice hitrPRDData) {
		PRDConnectionList cil = (PRDConnectionList)inf;

		if (hitrPRDData == null) {
			remotePRDDatas.insertLast(new PRDDataNotice(cil.getDeviceID(), cil));
			for (int i = 0; i < cil.getNumPRDConnection(); i++) {
				
				firePRDConnection(cil.getPRDConnection(i), true, cil.getDeviceID());

			}
		}
		else {
			if (hitrPRDData.PRDData.equals(inf) == false) {
				
				// find out which old connections that do not exist anymore
				PRDConnectionList oldCIL = (PRDConnectionList)hitrPRDData.PRDData;
				// The walk keeps a cursor into the new list: an old connection equal to the one at
				// the cursor advances it, any other is fired as removed, and new connections from
				// the cursor onward are fired as added. Old [A,B,C] and new [A,C,D] give B removed
				// and D added. Only order-preserving matches count: old [A,B] and new [B,A] give A
				// removed, B matched and A added.
				int cilCounter = 0;
				for (int y = 0; y < oldCIL.getNumPRDConnection(); y++) {
					PRDConnection oldCI = oldCIL.getPRDConnection(y);
					
					if (cilCounter < cil.getNumPRDConnection()) {
						if (oldCI.equals(cil.getPRDConnection(cilCounter))) {
							cilCounter++;
						} else {                                                          // old connections without new
																														  // counterparts
							firePRDConnection(oldCI, false, oldCIL.getDeviceID());
						}
					} else {                                                              // old connections without new
																														  // counterparts
						firePRDConnection(oldCI, false, oldCIL.getDeviceID());
					}
					
				}
				// new connections without old counterparts
				for (; cilCounter < cil.getNumPRDConnection(); cilCounter++) {
					firePRDConnection(cil.getPRDConnection(cilCounter), true, cil.getDeviceID());					
				}

				// Stored after the diff so the next reply is compared with this list.
				hitrPRDData.PRDData = inf;
			} else {
				// An unchanged list fires every connection again with the keep flag true.
				for (int i = 0; i < cil.getNumPRDConnection(); i++) {
					
					firePRDConnection(cil.getPRDConnection(i), true, cil.getDeviceID());
					
				}
			}
		}

	}

	/**
	 * Same three cases as the connection-list helper, but only PRDService items fire events, and a
	 * sublist that vanishes causes its own cached list to be torn down.
	 */
	private void updateRemotePRDServiceList(PRDData inf, PRDDataNotice hitrPRDData) {
		PRDServiceList list = (PRDServiceList)inf;

		if (hitrPRDData == null) {
			// The notice's device ID comes from the parent LocalSID so removeRemotePRDData finds
			// the list by device.
			remotePRDDatas.insertLast(new PRDDataNotice(list.getParentLocalSID().getDeviceID(), list));

			for (int i = 0; i < list.getNumPRDServiceListItem(); i++) {
				if (list.getPRDServiceListItem(i) instanceof PRDService) {
					firePRDData(list.getPRDServiceListItem(i), true);
				}
			}
		}
		else {
			if (hitrPRDData.PRDData.equals(inf) == false) {
				
				// find out which old serviceListItems that do not exist anymore
				PRDServiceList oldList = (PRDServiceList)hitrPRDData.PRDData;
				// Uses the same cursor walk as the connection diff: old items equal to the new
				// item at the cursor advance it, the rest count as removed.
				int listCounter = 0;
				for (int j = 0; j < oldList.getNumPRDServiceListItem(); j++) {
					PRDServiceListItem oldListItem = oldList.getPRDServiceListItem(j);
					
					if (listCounter < list.getNumPRDServiceListItem()) {
						if (oldListItem.equals(list.getPRDServiceListItem(listCounter))) {
							listCounter++;
						} else {                                                          // old serviceListItems without new
																						  // counterparts
							if (oldListItem instanceof PRDService) {
								firePRDData(oldListItem, false);                     	  // for the old serviceListItem
							} else if (oldListItem instanceof PRDSubList) {
								// For a vanished sublist, its cached list is unlinked, then diffed
								// recursively against a list built from the sublist's LocalSID,
								// which fires its services (and nested sublists) as removed, and
								// finally the notice's current data is fired with the keep flag
								// false.
								PRDDataNotice oldSubList = getRemotePRDServiceList(oldListItem.getLocalSID());
								if (oldSubList != null) {
									remotePRDDatas.remove(oldSubList);
									updateRemotePRDServiceList(new PRDServiceList(oldListItem.getLocalSID()), oldSubList);
									firePRDData(oldSubList.PRDData, false);
								}
							}
						}
					} else {                                                              // old serviceListItems without new
						                                                                  // counterparts
						if (oldListItem instanceof PRDService) {
							firePRDData(oldListItem, false);                     	      // for the old serviceListItem
						} else if (oldListItem instanceof PRDSubList) {
							PRDDataNotice oldSubList = getRemotePRDServiceList(oldListItem.getLocalSID());
							if (oldSubList != null) {
								remotePRDDatas.remove(oldSubList);
								updateRemotePRDServiceList(new PRDServiceList(oldListItem.getLocalSID()), oldSubList);
								firePRDData(oldSubList.PRDData, false);
							}
						}
					}

				}            // new serviceListItems without old counterparts
				// New items from the cursor onward are fired as added; new sublists are not
				// requested here, since handlePRDServiceList does that when the reply arrives.
				for (; listCounter < list.getNumPRDServiceListItem(); listCounter++) {
					if (list.getPRDServiceListItem(listCounter) instanceof PRDService) {
						firePRDData(list.getPRDServiceListItem(listCounter), true);
					}
				}

				// Stored after the diff so the next reply is compared with this list.
				hitrPRDData.PRDData = inf;
			} else {
				// An unchanged list fires each of its services again with the keep flag true.
				for (int i = 0; i < list.getNumPRDServiceListItem(); i++) {
					if (list.getPRDServiceListItem(i) instanceof PRDService) {
						firePRDData(list.getPRDServiceListItem(i), true);
					}
				}
			}
		}
	}

	/**
	 * The empty-bodied loop stops at the first notice with this LocalSID; the selector is replaced
	 * or appended and then fired with the keep flag true either way.
	 */
	private void updateRemoteSelector(LocalSID localSID, Selector s) {
		SelectorNotice n;

		// Finds the notice for the given LocalSID.
		for (n = (SelectorNotice)remoteSelectors.getFirst();
			n != null && !(n.localSID.equals(localSID));
			n = (SelectorNotice)n.getNext()){ }

		if (n == null) {
			remoteSelectors.insertLast(new SelectorNotice(localSID, s));
		} else {
			n.selector = s;
		}
		((SelectorReceiversHandler)selectorReceiversHandler).fireSelectorEvent(localSID, s, true);
	}

	/**
	 * Keyed by LocalSID; fires only to the service instance ID receivers, not to the LocalSID
	 * receivers.
	 */
	private void updateRemoteServiceInstanceID(LocalSID localSID, ServiceInstanceID instanceID) {
		ServiceInstanceIDNotice n;

		// Finds the notice for the given LocalSID.
		for (n = (ServiceInstanceIDNotice)remoteServiceInstanceIDs.getFirst();
			n != null && !(n.localSID.equals(localSID));
			n = (ServiceInstanceIDNotice)n.getNext()){ }

		if (n == null) {
			remoteServiceInstanceIDs.insertLast(new ServiceInstanceIDNotice(localSID, instanceID));
		} else {
			n.instanceID = instanceID;
		}
		((ServiceInstanceIDReceiversHandler)serviceInstanceIDReceiversHandler).fireServiceInstanceIDEvent(localSID, instanceID, true);
	}

	/**
	 * Shares remoteServiceInstanceIDs with the method above but looks pairs up by instance ID and
	 * replaces the LocalSID, so both reply kinds keep the same set of pairs; fires only to the
	 * LocalSID receivers.
	 */
	private void updateRemoteLocalSID(LocalSID localSID, ServiceInstanceID instanceID) {
		ServiceInstanceIDNotice n;

		// Finds the notice for the given ServiceInstanceID.
		for (n = (ServiceInstanceIDNotice)remoteServiceInstanceIDs.getFirst();
			n != null && !(n.instanceID.equals(instanceID));
			n = (ServiceInstanceIDNotice)n.getNext()){ }

		if (n == null) {
			remoteServiceInstanceIDs.insertLast(new ServiceInstanceIDNotice(localSID, instanceID));
		} else {
			n.localSID = localSID;
		}
		localSIDReceiversHandler.fireServiceInstanceIDEvent(localSID, instanceID, true);
	}

	/**
	 * Replaces the status byte and help text of an existing notice or appends a new one, then
	 * fires to the receivers of this LocalSID.
	 */
	private void updateRemoteServiceStatus(LocalSID localSID, byte status, String statusHelpText) {
		ServiceStatusNotice n;

		// Finds the notice for the given LocalSID.
		for (n = (ServiceStatusNotice)remoteServiceStatusList.getFirst();
			n != null && !(n.localSID.equals(localSID));
			n = (ServiceStatusNotice)n.getNext()){ }

		if (n == null) {
			remoteServiceStatusList.insertLast(new ServiceStatusNotice(localSID, status, statusHelpText));
		} else {
			n.status = status;
			n.helpText = statusHelpText;
		}
		serviceStatusReceiversHandler.fireServiceStatusEvent(localSID, status, statusHelpText);
	}

	/**
	 * Each pass unlinks the first notice whose stored device ID equals this one, so the loop ends
	 * when none is left. Connection lists fire each connection as removed at once, other data
	 * fires at once, and service lists are collected to fire after the loop.
	 */
	private void removeRemotePRDData(DeviceID deviceID) {
		PRDDataNotice n;
		PRDData inf;
		ArrayList removedServiceLists = new ArrayList();

		n = getRemotePRDDataNotice(deviceID);
		while(n != null) {
			inf = n.PRDData;
			remotePRDDatas.remove(n);

			if (inf instanceof PRDConnectionList) {
				PRDConnectionList cil = (PRDConnectionList)inf;

				for (int i = 0; i < cil.getNumPRDConnection(); i++) {
					firePRDConnection(cil.getPRDConnection(i), false, cil.getDeviceID());
				}
			} else if (inf instanceof PRDServiceList) {
				removedServiceLists.add(inf);											//Make a FIFO.
			} else {
				firePRDData(inf, false);												//Fire other PRDData
			}
			n = getRemotePRDDataNotice(deviceID);
		}
		// Lists fire in the order they were unlinked, each one's services as removed first and
		// then the list itself.
		for (int k = 0; k < removedServiceLists.size(); k++) {
			PRDServiceList list = (PRDServiceList)removedServiceLists.get(k);
			for (int i = 0; i < list.getNumPRDServiceListItem(); i++) {
				if (list.getPRDServiceListItem(i) instanceof PRDService) {
					firePRDData(list.getPRDServiceListItem(i), false);
				}
			}
			firePRDData(list, false);													//Fire PRDServiceLists
		}
	}

	/**
	 * Fires the removal with the cached PRDDevice before unlinking; only the first notice for the
	 * device is handled.
	 */
	private void removeRemotePRDDevice(DeviceID deviceID) {
		PRDDeviceReplyNotice n;
		PRDDevice inf;

		n = getPRDDeviceReplyNotice(deviceID);
		if (n != null) {
			inf = n.PRDDeviceReply.getPRDDevice();
			firePRDData(inf, false);
			PRDDeviceReplys.remove(n);
		}
	}

	private void removeRemoteSelectors(DeviceID deviceID) {
		SelectorNotice n, next;

		// The next link is saved before a possible unlink so removal does not end the walk early.
		n = (SelectorNotice)remoteSelectors.getFirst();
		while(n != null) {
			next = (SelectorNotice)n.getNext();
			if (n.localSID.getDeviceID().equals(deviceID)) {
				((SelectorReceiversHandler)selectorReceiversHandler).fireSelectorEvent(n.localSID, n.selector, false);
				remoteSelectors.remove(n);
			}
			n = next;
		}
	}

	private void removeRemoteServiceInstanceIDs(DeviceID deviceID) {
		ServiceInstanceIDNotice n, next;

		n = (ServiceInstanceIDNotice)remoteServiceInstanceIDs.getFirst();
		while(n != null) {
			next = (ServiceInstanceIDNotice)n.getNext();
			if (n.localSID.getDeviceID().equals(deviceID)) {
				((ServiceInstanceIDReceiversHandler)serviceInstanceIDReceiversHandler).fireServiceInstanceIDEvent(n.localSID, n.instanceID, false);
				localSIDReceiversHandler.fireServiceInstanceIDEvent(n.localSID, n.instanceID, false);
				remoteServiceInstanceIDs.remove(n);
			}
			n = next;
		}
	}

	private void removeRemoteServiceStatus(DeviceID deviceID) {
		ServiceStatusNotice n, next;

		// Status notices of the device are unlinked without firing any event.
		n = (ServiceStatusNotice)remoteServiceStatusList.getFirst();
		while(n != null) {
			next = (ServiceStatusNotice)n.getNext();
			if (n.localSID.getDeviceID().equals(deviceID)) {
				remoteServiceStatusList.remove(n);
			}
			n = next;
		}
	}

	/**
	 * Returns the first notice for the device or null; deviceID must not be null because equals is
	 * called on it.
	 */
	private HeartBeatNotice getHeartBeatNotice(DeviceID deviceID) {
		HeartBeatNotice n;

		n = (HeartBeatNotice)remoteDevices.getFirst();
		while(n != null && !deviceID.equals(n.deviceID))
			n = (HeartBeatNotice)n.getNext();

		return n;
	}

	private PRDDeviceReplyNotice getPRDDeviceReplyNotice(DeviceID deviceID) {
		PRDDeviceReplyNotice n;

		// Returns the first notice for the device or null; deviceID must not be null.
		n = (PRDDeviceReplyNotice)PRDDeviceReplys.getFirst();
		while(n != null && !deviceID.equals(n.deviceID))
			n = (PRDDeviceReplyNotice)n.getNext();

		return n;
	}

	/**
	 * Returns the first PRDDataNotice that has the specified device id.
	 */
	private PRDDataNotice getRemotePRDDataNotice(DeviceID deviceID) {
		PRDDataNotice n;

		// Notices whose device ID is null never match.
		n = (PRDDataNotice)remotePRDDatas.getFirst();
		while(n != null && !deviceID.equals(n.deviceID))
			n = (PRDDataNotice)n.getNext();

		return n;
	}

	private PRDDataNotice getRemotePRDServiceList(LocalSID localSID) {
		PRDDataNotice n;

		// Stops at the first notice whose data has this LocalSID; if that data is not a
		// PRDServiceList the result is null and later notices are not examined.
		n = (PRDDataNotice)remotePRDDatas.getFirst();
		while(n != null && !localSID.equals(n.PRDData.getLocalSID()))
			n = (PRDDataNotice)n.getNext();

		if (n != null && !(n.PRDData instanceof PRDServiceList)) {
			return null;
		}

		return n;
	}

	/**
	 * Returns the first PRDDataNotice whose data is about the same entity as this.
	 */
	private PRDDataNotice getRemotePRDDataNotice(PRDData inf) {
		PRDDataNotice n;

		// isAboutTheSameEntityAs is called on the new data with the cached data as argument; the
		// first match is returned, or null.
		n = (PRDDataNotice)remotePRDDatas.getFirst();
		while(n != null && !inf.isAboutTheSameEntityAs(n.PRDData))
			n = (PRDDataNotice)n.getNext();

		return n;
	}
	
	//------------------------------------------------------------------------------
	
	private class ReceiverNotice extends Link{
	    URN urn;
	    ArrayList receiverThreads;
	    
	    ReceiverNotice(URN urn) {
			super();
			this.urn = urn;
			receiverThreads = new ArrayList();
		}
	}

	//------------------------------------------------------------------------------

	/**
     * Handles the received Discovery messages.
     */
	private class ResourceManagerThread extends PalcomPriorityThread {
		/**
		 * Waits for events forever; message, heartbeat and heart attack events are handled, any
		 * other kind is ignored.
		 */
		public void run() {
			Event e;
			while(true) {
				e = waitEvent();
				if (e instanceof MessageEvent) {
					MessageEvent me = (MessageEvent)e;
					Message message = me.getMessage();

					try {
						// The whole payload, from offset 0 to the data length, is parsed; an
						// XMLException drops the message after logging and the loop goes on.
						XMLRepresentable inf = factory.createFromXMLData(message.getData(), 0, message.getDataLength());
						// The sender's device ID from the message header is written into the IDs
						// inside each reply, so cached keys name the device that actually sent it.
						DeviceID senderDeviceID = new DeviceID(message.getSenderDeviceID());
						LocalSID localSID;
						Request requestTranslation = null;
						ServiceInstanceID instanceID = null;

						// Remember the received PRD*-Reply
						if (inf instanceof PRDDeviceReply) {
							// Device replies clear their own pending request inside the handler,
							// so the matching below is skipped.
							handlePRDDeviceReply(inf, senderDeviceID);
							continue;
						} else {
							// The default key is device-level; branches below replace it with the
							// reply's own LocalSID. requestTranslation is a blank request of the
							// matching kind used only for its tag name when matching pending
							// requests.
							localSID = new LocalSID(senderDeviceID, null);    // LocalSID cannot be the localSID of a service due to
						}                                                     // hierarchy. Will be changed in certain cases.

						if (inf instanceof PRDConnectionListReply) {
							// The key stays device-level, matching the key recorded when the
							// connection list was requested.
							requestTranslation = handlePRDConnectionListReply(inf, senderDeviceID);
						} else if (inf instanceof PRDServiceListReply) {
							// The list is stamped and follow-up requests are sent before it is
							// stored and fired.
							PRDServiceList list = handlePRDServiceList(inf, senderDeviceID);
							localSID = list.getParentLocalSID();         // localSID is the one of the list
							requestTranslation = new PRDServiceListRequest();
							updateRemotePRDData(list);
						} else if (inf instanceof PRDServiceFMDescriptionReply) {
							PRDServiceFMDescription desc = ((PRDServiceFMDescriptionReply)inf).getPRDServiceFMDescription();

							// A description without a LocalSID gets a device-level one, so it can
							// still be cached and matched.
							if (desc.getLocalSID() != null) {
								desc.getLocalSID().setDeviceID(senderDeviceID);
							} else {
								desc.setLocalSID(new LocalSID(senderDeviceID, null));
							}

							localSID = desc.getLocalSID();
							requestTranslation = new PRDServiceFMDescriptionRequest();
							updateRemotePRDData(desc);
						} else if (inf instanceof SelectorReply) {
							SelectorReply replyInfo = (SelectorReply)inf;
							// Stamped before storing so the cached key carries the sender's device
							// ID.
							replyInfo.getLocalSID().setDeviceID(senderDeviceID);

							updateRemoteSelector(replyInfo.getLocalSID(), replyInfo.getSelector());

							localSID = replyInfo.getLocalSID();
							requestTranslation = new SelectorRequest();
						} else if (inf instanceof ServiceInstanceIDReply) {
							ServiceInstanceIDReply replyInfo = (ServiceInstanceIDReply)inf;
							replyInfo.getLocalSID().setDeviceID(senderDeviceID);
							replyInfo.getServiceInstanceID().setDeviceID(senderDeviceID);

							updateRemoteServiceInstanceID(replyInfo.getLocalSID(), replyInfo.getServiceInstanceID());

							localSID = replyInfo.getLocalSID();
							requestTranslation = new ServiceInstanceIDRequest();
						} else if (inf instanceof LocalServiceIDReply) {
							LocalServiceIDReply replyInfo = (LocalServiceIDReply)inf;
							replyInfo.getLocalSID().setDeviceID(senderDeviceID);
							replyInfo.getServiceInstanceID().setDeviceID(senderDeviceID);

							// The pending request is matched by the instance ID, so localSID stays
							// device-level in this branch.
							updateRemoteLocalSID(replyInfo.getLocalSID(), replyInfo.getServiceInstanceID());

							instanceID = replyInfo.getServiceInstanceID();
							requestTranslation = new LocalServiceIDRequest();
						} else if (inf instanceof ServiceStatusReply) {
							ServiceStatusReply replyInfo = (ServiceStatusReply)inf;
							replyInfo.getLocalSID().setDeviceID(senderDeviceID);

							updateRemoteServiceStatus(replyInfo.getLocalSID(), replyInfo.getServiceStatus(), replyInfo.getStatusHelpText());

							localSID = replyInfo.getLocalSID();
							requestTranslation = new ServiceStatusRequest();
						}

						// At most one pending request is removed: the first whose tag name matches
						// and whose key matches, by instance ID for LocalServiceIDRequest and by
						// LocalSID for the rest. An unrecognised reply leaves requestTranslation
						// null and skips the loop.
						RequestMessageNotice n, next; 																// Removes the request that has now been answered.
						n = (RequestMessageNotice)requestMessages.getFirst();
						while (n != null && requestTranslation != null) {
							next = (RequestMessageNotice)n.getNext();

							if (requestTranslation instanceof LocalServiceIDRequest) {//Matched by the service instance ID instead of the LocalSID.
								if (n.serviceInstanceID != null &&
								    n.serviceInstanceID.equals(instanceID) &&
								    n.requestName.equals(requestTranslation.getTagName())) {

									requestMessages.remove(n);
									break;
								}
							} else if (n.localSID != null &&
									   n.localSID.equals(localSID) &&
									   n.requestName.equals(requestTranslation.getTagName())) {

								requestMessages.remove(n);
								break;
							}
							n = next;
						}
						// A service list reply also answers at most one pending PRDServiceRequest,
						// the first one whose LocalSID is an item of the received list.
						if (inf instanceof PRDServiceListReply) {
							for (n = (RequestMessageNotice)requestMessages.getFirst(); n != null; n = next) {
								next = (RequestMessageNotice)n.getNext();

								if (n.requestName.equals((new PRDServiceRequest()).getTagName()) &&
									n.localSID != null && 
									((PRDServiceListReply)inf).getPRDServiceList().getPRDServiceListItem(n.localSID) != null) {

									requestMessages.remove(n);
									break;
								}
							}
						}

					} catch (XMLException ex) {
						// The stack trace and message are printed and the loop continues with the
						// next event.
						ex.printStackTrace();
						System.err.println("Error in discovery XML data: " + ex);
					}
					// Keeps message events from reaching the heartbeat checks below.
					continue;
				}

				//For Heart Beats
				if (e instanceof HeartBeatEvent) {
					HeartBeatEvent ce = (HeartBeatEvent)e;
					HeartBeat hb = ce.getHeartBeat();

					handleHeartBeat(hb);
				} else if (e instanceof HeartAttackEvent) {
					DeviceID deviceID = new DeviceID(((HeartAttackEvent)e).getDeviceID());

					handleHeartAttack(deviceID);
				}
			}
		}

		/**
		 * Order: the heartbeat notice goes first, so later registrations send no requests to this
		 * device since requestPRDDatas needs it; then pending requests to it are dropped, the
		 * device is unregistered, and cached data is removed with removal events, the PRDDevice
		 * last.
		 */
		private void handleHeartAttack(DeviceID deviceID) {
			HeartBeatNotice duo;
			RequestMessageNotice n, next;                                                  // Updates the HeartBeats.

			// The empty-bodied loop stops at the first heartbeat notice for the device, or null.
			for (duo = (HeartBeatNotice)remoteDevices.getFirst(); duo != null && !duo.deviceID.equals(deviceID); duo = (HeartBeatNotice)duo.getNext()){ }

			if (duo != null) {
				remoteDevices.remove(duo);
			}

			// After an unlink the walk steps back to the previous notice and then forward; with no
			// previous notice it restarts at the head. For [X to this device, Y]: X is removed,
			// the walk restarts at Y, Y does not match, and the walk ends.
			n = (RequestMessageNotice)requestMessages.getFirst();
			while (n != null) {
				if (n.requestMessage.getReceiverDeviceID().equals(deviceID.toString())) {
					next = (RequestMessageNotice)n.getPrev();
					requestMessages.remove(n);
					n = next;
				}
				if (n != null) {
					n = (RequestMessageNotice)n.getNext();
				} else {
					n = (RequestMessageNotice)requestMessages.getFirst();
				}
			}

			// The communication manager is told to forget the device before its cached data is
			// removed.
			communicationManager.unregisterDevice(deviceID);

			// Removing all PRD information that is registered to this HeartAttack
			removeRemotePRDData(deviceID);

			// Removing all Selectors that is registered to this HeartAttack
			removeRemoteSelectors(deviceID);

			removeRemoteServiceInstanceIDs(deviceID);

			removeRemoteServiceStatus(deviceID);

			// Removes the PRDDevice
			removeRemotePRDDevice(deviceID);

		}

		/**
		 * A null heartbeat is ignored.
		 */
		private void handleHeartBeat(HeartBeat hb) {
			if (hb != null) {
				HeartBeatNotice duo;
				RequestMessageNotice requestMessageNotice, next;                                                  // Updates the HeartBeats.

				// The empty-bodied loop stops at the first notice for this device, or null.
				for (duo = (HeartBeatNotice)remoteDevices.getFirst(); duo != null && !duo.deviceID.equals(hb.getDeviceID()); duo = (HeartBeatNotice)duo.getNext()){ }

				DeviceID deviceID = hb.getDeviceID();
				Selector discoverySelector = hb.getDiscoverySelector();

				// A new device is always remembered, but its PRDDevice is requested only when its
				// discovery version equals the string this code accepts; otherwise a message is
				// printed. Later heartbeats from it take the else branch.
				if (duo == null) {
					remoteDevices.insertLast(new HeartBeatNotice(deviceID, hb));

					// request for the PRDDevice if this is a device we do not know
					// but only if in same Discovery
					if (hb.getDiscoveryVersion().equals("D2b")) {
						requestRemotePRDDevices(deviceID, discoverySelector);
					} else {
						System.out.println("ResourceManager: Device " + hb.getDeviceID().toString() + " is not"
								+ " using a compatible discovery version. It is using: " + hb.getDiscoveryVersion() + " and not: " + "D2b");
					}
				} else {
					// For every new HeartBeat we check for new changes in the deviceCache
					// and automatically if new changes is found
					// send a request for a new PRDDevice
					String deviceCache = hb.getDeviceCache();
					// only if in same Discovery
					if (!deviceCache.equals(duo.heartBeat.getDeviceCache())) {
						if (hb.getDiscoveryVersion().equals("D2b")) {
							requestRemotePRDDevices(deviceID, discoverySelector);
						}
					}
					// Always replaced, so requestPRDDatas uses the latest discovery selector.
					duo.heartBeat = hb;
				}

				// Heartbeats from any device count, not only from a request's target, so the
				// timeout is measured in heartbeats received overall.
				if (hb.getIsHeartBeatAck() == false) {            // Resends messages that are not yet acknowledged.
					requestMessageNotice = (RequestMessageNotice)requestMessages.getFirst();
					while (requestMessageNotice != null) {

						// With the timeout at 10, a request sent now is resent on the tenth
						// non-ack heartbeat that follows, and the counter goes back to zero.
						requestMessageNotice.heartBeatCounter++;						//Acts like a timeout.

						if (requestMessageNotice.heartBeatCounter >= requestMessageTimeout) {	// If the Message has been sent requestMessageTimeout HeartBeats ago
							requestMessageNotice.heartBeatCounter = 0;                 		// timeout
							Message message = requestMessageNotice.requestMessage;
							// A copy with fresh empty header nodes is sent, while the notice keeps
							// the stored message for later resends.
							Message requestMessage = message.getCopy();
							requestMessage.setHeaderNodes(new LinkedList());              	// resend the Message
							// When send returns false the notice is dropped, stepping back to the
							// previous notice as in handleHeartAttack.
							if (pointToPointManager.send(requestMessage, localSelector, new DeviceID(message.getReceiverDeviceID()), message.getReceiverSelector(), false)) {
							} else {
								next = (RequestMessageNotice)requestMessageNotice.getPrev();
								requestMessages.remove(requestMessageNotice);
								requestMessageNotice = next;
							}
						}

						// With no previous notice after a removal, the walk restarts at the head;
						// otherwise it advances.
						if (requestMessageNotice != null) {//Goes for the next.
							requestMessageNotice = (RequestMessageNotice)requestMessageNotice.getNext();
						} else {
							requestMessageNotice = (RequestMessageNotice)requestMessages.getFirst();
						}
					}
				}
			}
		}

		/**
		 * Finds the receivers of the PRDServiceList, that are registered by this instance.<br>
		 * For those interested, requests the appropriate data (the PRDServiceList now includes).
		 */
		private PRDServiceList handlePRDServiceList(XMLRepresentable inf, DeviceID senderDeviceID) {
			// Stamps the sender's device ID into the parent LocalSID, or creates a device-level
			// one, and into every item. For each service, handlers with receivers on its LocalSID
			// request their data, FM descriptions only when getHasDesc is true; for each sublist,
			// its list is requested if someone registered for it. Deeper lists are requested when
			// their own replies arrive.
			PRDServiceList list = ((PRDServiceListReply)inf).getPRDServiceList();
			if (list.getParentLocalSID() != null) {
				list.getParentLocalSID().setDeviceID(senderDeviceID);
			} else {
				list.setParentLocalSID(new LocalSID(senderDeviceID, null));
			}
			for (int i = 0; i < list.getNumPRDServiceListItem(); i++) {
				PRDServiceListItem item = list.getPRDServiceListItem(i);
				if (item instanceof PRDService) {
					PRDService service = ((PRDService)item);
					service.getLocalSID().setDeviceID(senderDeviceID);
					
					if (PRDServiceFMDescriptionReceiversHandler.receiversInterested(service.getLocalSID()) && 
						service.getHasDesc()) {
							PRDServiceFMDescriptionReceiversHandler.requestAllNeeded(service.getLocalSID());
					}
					if (serviceInstanceIDReceiversHandler.receiversInterested(service.getLocalSID())) {
						serviceInstanceIDReceiversHandler.requestAllNeeded(service.getLocalSID());
					}
					if (serviceStatusReceiversHandler.receiversInterested(service.getLocalSID())) {
						serviceStatusReceiversHandler.requestAllNeeded(service.getLocalSID());
					}
					if (selectorReceiversHandler.receiversInterested(service.getLocalSID())) {
						selectorReceiversHandler.requestAllNeeded(service.getLocalSID());
					}
				} else if (item instanceof PRDSubList) {
					((PRDSubList)item).getListLocalSID().setDeviceID(senderDeviceID);
					
					if (PRDServiceListReceiversHandler.receiversInterested(((PRDSubList)item).getListLocalSID())) {
						PRDServiceListReceiversHandler.requestAllNeeded(((PRDSubList)item).getListLocalSID());
					}
				}
			}

			return list;
		}

		private Request handlePRDConnectionListReply(XMLRepresentable inf, DeviceID senderDeviceID) {
			// The list, and the LocalSIDs of broadcast and groupcast connections, are stamped with
			// the sender; other connections are left as they are.
			PRDConnectionList connectionlist = ((PRDConnectionListReply)inf).getPRDConnectionList();
			connectionlist.setDeviceID(senderDeviceID);
			Request request = new PRDConnectionListRequest();

			for (int i = 0; i < connectionlist.getNumPRDConnection(); i++) {
				
				PRDConnection connection = connectionlist.getPRDConnection(i);
				if (connection instanceof PRDBroadcastConnection) {
					((PRDBroadcastConnection)connection).getLocalSID().setDeviceID(senderDeviceID);
				} else if (connection instanceof PRDGroupcastConnection) {
					((PRDGroupcastConnection)connection).getLocalSID().setDeviceID(senderDeviceID);
				}
			}
			// Stored and fired before the blank request is handed back for pending-request
			// matching.
			updateRemotePRDData(connectionlist);

			return request;
		}

		/**
		 * Updates the PRDDevice.
		 */
		private void handlePRDDeviceReply(XMLRepresentable inf, DeviceID senderDeviceID) {
			// Order: stamp the device ID, drop the first pending device request to this sender,
			// compare with the cached reply, then fire the device.
			PRDDeviceReply reply = (PRDDeviceReply)inf;
			PRDDevice prdDevice = reply.getPRDDevice();
			prdDevice.setDeviceID(senderDeviceID);

			RequestMessageNotice n;

			// Updates PRDDevice requests, if exists, removed that request
			for (n = (RequestMessageNotice)requestMessages.getFirst(); n != null; n = (RequestMessageNotice)n.getNext()) {
				if (n.requestMessage.getReceiverDeviceID().equals(senderDeviceID.toString())) {
					if (n.requestName.equals((new PRDDeviceRequest()).getTagName())) {
						requestMessages.remove(n);
						break;
					}
				}
			}

			PRDDeviceReplyNotice hitrPRDDeviceReplyNotice = getPRDDeviceReplyNotice(senderDeviceID);
			
			// On a first reply the reply is stored and each non-empty handler requests what its
			// receivers want from the device. The base-class requestAllNeeded only matches the
			// device-level key, while the cast overrides request every registered key on the
			// device. FM descriptions are not requested here; handlePRDServiceList does that.
			if (hitrPRDDeviceReplyNotice == null) {
				PRDDeviceReplys.insertLast(new PRDDeviceReplyNotice(senderDeviceID, reply));

				if (!PRDServiceListReceiversHandler.isEmpty()) {
					PRDServiceListReceiversHandler.requestAllNeeded(new LocalSID(senderDeviceID, null));
				}
				if (!PRDServiceReceiversHandler.isEmpty()) {
					((PRDServiceReceiversHandler)PRDServiceReceiversHandler).requestAllNeeded(new LocalSID(senderDeviceID, null));
				}
				if (!PRDConnectionReceiversHandler.isEmpty()) {
					PRDConnectionReceiversHandler.requestAllNeeded(new LocalSID(senderDeviceID, null));
				}
				if (!selectorReceiversHandler.isEmpty()) {
					((SelectorReceiversHandler)selectorReceiversHandler).requestAllNeeded(new LocalSID(senderDeviceID, null));
				}
				if (!serviceInstanceIDReceiversHandler.isEmpty()) {
					((ServiceInstanceIDReceiversHandler)serviceInstanceIDReceiversHandler).requestAllNeeded(new LocalSID(senderDeviceID, null));
				}
				if (!serviceStatusReceiversHandler.isEmpty()) {
					serviceStatusReceiversHandler.requestAllNeeded(new LocalSID(senderDeviceID, null));
				}
			} else {
				PRDDeviceReply inPRDDeviceReply = hitrPRDDeviceReplyNotice.PRDDeviceReply;
			
				// When the service cache string changes, lists and services are requested again,
				// cached FM descriptions of this device are dropped while its service lists stay,
				// and its service instance ID pairs are dropped, all without events.
				if (!inPRDDeviceReply.getServiceCache().equals(reply.getServiceCache())) {

					// service cache changed: request the service lists and services anew and
					// forget the stored FM descriptions and service instance IDs of the device

					if (!PRDServiceListReceiversHandler.isEmpty()) {
						PRDServiceListReceiversHandler.requestAllNeeded(new LocalSID(senderDeviceID, null));
					}
					if (!PRDServiceReceiversHandler.isEmpty()) {
						((PRDServiceReceiversHandler)PRDServiceReceiversHandler).requestAllNeeded(new LocalSID(senderDeviceID, null));
					}
					PRDDataNotice d, next;
					d = (PRDDataNotice)remotePRDDatas.getFirst();
					while(d != null) {
						next = (PRDDataNotice)d.getNext();
						PRDData inf1 = d.PRDData;
						// Service lists of this sender are skipped; only FM descriptions whose
						// LocalSID names the sender are unlinked.
						if (!(inf1 instanceof PRDServiceList && (senderDeviceID.equals(((PRDServiceList)inf1).getParentLocalSID().getDeviceID())))) {
							if (inf1 instanceof PRDServiceFMDescription &&
								(senderDeviceID.equals(((PRDServiceFMDescription)inf1).getLocalSID().getDeviceID()))) {
									remotePRDDatas.remove(d);
							}
						}
						d = next;
					}
					
					ServiceInstanceIDNotice s, nextt;
					s = (ServiceInstanceIDNotice)remoteServiceInstanceIDs.getFirst();
					while(s != null) {
						nextt = (ServiceInstanceIDNotice)s.getNext();
						if (s.localSID.getDeviceID().equals(senderDeviceID)) {
							remoteServiceInstanceIDs.remove(s);
						}
						s = nextt;
					}
				}
				// connection cache changed: request the connections anew, or forget the stored connection lists
				if (!PRDConnectionReceiversHandler.isEmpty()) {
					if (!inPRDDeviceReply.getConnectionCache().equals(reply.getConnectionCache())) {
						PRDConnectionReceiversHandler.requestAllNeeded(new LocalSID(senderDeviceID, null));
					}
				} else if (!inPRDDeviceReply.getConnectionCache().equals(reply.getConnectionCache())) {
					PRDDataNotice d, next;
					d = (PRDDataNotice)remotePRDDatas.getFirst();
					while(d != null) {
						next = (PRDDataNotice)d.getNext();
						PRDData inf2 = d.PRDData;
						if (inf2 instanceof PRDConnectionList &&
							(senderDeviceID.equals(((PRDConnectionList)inf2).getDeviceID()))) {
								remotePRDDatas.remove(d);
							}
						d = next;
					}
					
				}
				// selector cache changed: request the selectors anew, or forget the stored ones
				if (!selectorReceiversHandler.isEmpty()) {
					if (!inPRDDeviceReply.getSelectorCache().equals(reply.getSelectorCache())) {
						((SelectorReceiversHandler)selectorReceiversHandler).requestAllNeeded(new LocalSID(senderDeviceID, null));
					}
				} else if (!inPRDDeviceReply.getSelectorCache().equals(reply.getSelectorCache())) {
					SelectorNotice s, nextt;
					s = (SelectorNotice)remoteSelectors.getFirst();
					while(s != null) {
						nextt = (SelectorNotice)s.getNext();
						if (s.localSID.getDeviceID().equals(senderDeviceID)) {
							remoteSelectors.remove(s);
						}
						s = nextt;
					}
				}

				// service status cache changed: request the statuses anew, or forget the stored ones
				if (!serviceStatusReceiversHandler.isEmpty()) {
					if (!inPRDDeviceReply.getServiceStatusCache().equals(reply.getServiceStatusCache())) {
						serviceStatusReceiversHandler.requestAllNeeded(new LocalSID(senderDeviceID, null));
					}
				} else if (!inPRDDeviceReply.getServiceStatusCache().equals(reply.getServiceStatusCache())) {
					ServiceStatusNotice s, nextt;
					s = (ServiceStatusNotice)remoteServiceStatusList.getFirst();
					while(s != null) {
						nextt = (ServiceStatusNotice)s.getNext();
						if (s.localSID.getDeviceID().equals(senderDeviceID)) {
							remoteServiceStatusList.remove(s);
						}
						s = nextt;
					}
				}
				// Stored after all cache strings are compared so the next reply is compared with
				// this one.
				hitrPRDDeviceReplyNotice.PRDDeviceReply = reply;
			}
			// fire appropriate PRDDeviceEvents
			HeartBeatNotice heartBeatNotice = getHeartBeatNotice(senderDeviceID);
			if (heartBeatNotice != null) {
				prdDevice.setDeviceStatus(heartBeatNotice.heartBeat.getDeviceStatus());
				prdDevice.setDiscoverySelector(heartBeatNotice.heartBeat.getDiscoverySelector());
			}

			firePRDData(prdDevice, true);
		}
	}

	//------------------------------------------------------------------------------

	private abstract class ReceiversHandler {

		/**
		 * One ReceiverByLocalSIDNotice per distinct key, each holding its receiver threads; an
		 * entry is removed when its last receiver goes.
		 */
		protected LinkedList receiverLists;

		ReceiversHandler() {
			super();
			receiverLists = new LinkedList();
		}

		/**
		 * Subclasses choose the kind of request sent for a key.
		 */
		abstract Request createRequest(LocalSID localSID);

		/**
		 * Returns the entry with exactly this key, or null.
		 */
		ReceiverByLocalSIDNotice getReceivers(LocalSID localSID) {
			ReceiverByLocalSIDNotice n;

			n = (ReceiverByLocalSIDNotice)receiverLists.getFirst();
			while (n != null) {
				if (n.localSID.equals(localSID)) {
					break;
				}

				n = (ReceiverByLocalSIDNotice)n.getNext();
			}

			return n;
		}
		
		boolean isEmpty() {
			return receiverLists.isEmpty();
		}

		/**
		 * Are there any receivers registered for a notication on this <code>LocalSID</code>?
		 * @return true, if there are receivers interested.
		 */
		boolean receiversInterested(LocalSID localSID) {
			// True exactly when getReceivers would find an entry for the key.
			ReceiverByLocalSIDNotice n;

			n = (ReceiverByLocalSIDNotice)receiverLists.getFirst();
			while (n != null) {
				if (localSID.equals(n.localSID)) {
					return true;
				}

				n = (ReceiverByLocalSIDNotice)n.getNext();
			}

			return false;
		}

		/**
		 * Registers the receiver for the LocalSID, and requests the data if the LocalSID was not yet registered.
		 *
		 * @return true, if the receiver was not yet registered for this LocalSID.
		 */
		boolean updateReceiver(LocalSID localSID, PalcomThread receiver) {
			// A request is sent only when the key is new, not when another receiver joins an
			// existing key. The result is true when either the key or the receiver was new; a
			// repeated registration returns false.
			ReceiverByLocalSIDNotice n;
			boolean requestedDatas = false;

			n = getReceivers(localSID);
			if (n == null) {																																	//If the LocalSID is not yet registered
				n = new ReceiverByLocalSIDNotice(localSID);																										//Create an entry.
				receiverLists.insertLast(n);
				requestPRDDatas(localSID);																										//...request the data.
				requestedDatas = true;
			}
			if (n.receiverThreads.contains(receiver) == false) {
				n.receiverThreads.add(receiver);																														//And, add the receiver to the entry.
				requestedDatas = true;
			}

			return requestedDatas;
		}

		void removeReceiver(PalcomThread receiver) {
			// The next link is saved first because the current entry may be unlinked when it
			// empties.
			ReceiverByLocalSIDNotice n, next;

			n = (ReceiverByLocalSIDNotice)receiverLists.getFirst();
			while (n != null) {
				next = (ReceiverByLocalSIDNotice)n.getNext();

				n.receiverThreads.remove(receiver);

				if (n.receiverThreads.isEmpty()) {
					receiverLists.remove(n);
				}

				n = next;
			}
		}

		void removeReceiver(LocalSID localSID, PalcomThread receiver) {
			ReceiverByLocalSIDNotice n;

			n = getReceivers(localSID);
			if (n != null) {
				n.receiverThreads.remove(receiver);

				if (n.receiverThreads.isEmpty()) {
					receiverLists.remove(n);
				}
			}
		}

		/**
		 * Sends only when a heartbeat from the target device has been seen and carries a discovery
		 * selector; otherwise nothing is sent or recorded, and the request waits for
		 * requestAllNeeded after the device reply arrives. The pending notice is recorded only
		 * when send returns true, so a failed first send is not retried by the timeout.
		 */
		void requestPRDDatas(LocalSID localSID) {
			HeartBeatNotice mst;

			mst = getHeartBeatNotice(localSID.getDeviceID());
			if (mst != null) {
				Selector oposite = mst.heartBeat.getDiscoverySelector();
				if (oposite != null) {
					Request request = createRequest(localSID);
					Message requestMessage = new Message(request.getXMLData());
					requestMessage.setReceiverDeviceID(localSID.getDeviceID().toString());
					requestMessage.setReceiverSelector(oposite);
					if (pointToPointManager.send(requestMessage, localSelector, localSID.getDeviceID(), oposite, false)) {
						requestMessages.insertLast(new RequestMessageNotice(requestMessage, localSID, request.getTagName()));
					}
				}
			}
		}

		/**
		 * Requests only the entry whose key equals the argument; updateReceiver keeps keys unique,
		 * so at most one request goes out.
		 */
		void requestAllNeeded(LocalSID localSID) {
			ReceiverByLocalSIDNotice n;

			n = (ReceiverByLocalSIDNotice)receiverLists.getFirst();
			while(n != null) {
				if (localSID.equals(n.localSID)) {
					requestPRDDatas(n.localSID);
				}
				n = (ReceiverByLocalSIDNotice)n.getNext();
			}
		}

		/**
		 * Only receivers of the exact key are told.
		 */
		void firePRDData(LocalSID localSID, PRDData inf, boolean keepInfo) {
			ReceiverByLocalSIDNotice receivers = getReceivers(localSID);
			if (receivers != null) {
				for (int i = 0; i < receivers.receiverThreads.size(); i++) {
					PalcomThread receiver = (PalcomThread)receivers.receiverThreads.get(i);
					receiver.putEvent(new InfoEvent(inf, keepInfo));
				}
			}
		}
	}

	//------------------------------------------------------------------------------

	/**
	 *
	 * Provides means for registering as a receiver of PRDServiceList.
	 */
	private class PRDServiceListReceiversHandler extends ReceiversHandler {

		// Will ask for the PRDData for the given SID at the remote device.
		Request createRequest(LocalSID localSID) {
			return new PRDServiceListRequest(localSID);
		}
	}

	//------------------------------------------------------------------------------

	/**
	 *
	 * Provides means for registering as a receiver of PRDService.
	 */

	private class PRDServiceReceiversHandler extends ReceiversHandler {
		Request createRequest(LocalSID localSID) {
			return new PRDServiceRequest(localSID);
		}

		/**
		 * A device-level key (null service part) requests every registered key on that device:
		 * receivers on services s1 and s2 of device d mean two requests for (d, null). A
		 * service-level key is requested directly, whether or not it is registered.
		 */
		void requestAllNeeded(LocalSID localSID) {
			ReceiverByLocalSIDNotice n;

			if (localSID.getServicePartID() == null) {

				n = (ReceiverByLocalSIDNotice)receiverLists.getFirst();
				while(n != null) {
					if ((n.localSID.getDeviceID()).equals(localSID.getDeviceID())) {
						requestPRDDatas(n.localSID);
					}
					n = (ReceiverByLocalSIDNotice)n.getNext();
				}
			} else {
				requestPRDDatas(localSID);
			}
		}
	}

	//------------------------------------------------------------------------------

	/**
	 *
	 * Provides means for registering as a receiver of PRDServiceFMDescription.
	 */
	private class PRDServiceFMDescriptionReceiversHandler extends ReceiversHandler {
		Request createRequest(LocalSID localSID) {
			return new PRDServiceFMDescriptionRequest(localSID);
		}
	}

	//------------------------------------------------------------------------------

	/**
	 *
	 * Provides means for registering as a receiver of PRDConnection.
	 */
	private class PRDConnectionReceiversHandler extends ReceiversHandler {
		Request createRequest(LocalSID localSID) {
			// The LocalSID is ignored: the request always asks for the device's whole connection
			// list, while the pending notice is still keyed by the LocalSID passed in.
			return new PRDConnectionListRequest();
		}
	}

	//------------------------------------------------------------------------------

	/**
	 *
	 * Provides means for registering as a receiver of Selectors.
	 */
	private class SelectorReceiversHandler extends ReceiversHandler {
		Request createRequest(LocalSID localSID) {
			return new SelectorRequest(localSID);
		}

		/**
		 * Sends the selector to the receivers of exactly this LocalSID.
		 */
		void fireSelectorEvent(LocalSID localSID, Selector selector, boolean keepInfo) {
			ReceiverByLocalSIDNotice receivers = getReceivers(localSID);
			if (receivers != null) {
				for (int i = 0; i < receivers.receiverThreads.size(); i++) {
					PalcomThread receiver = (PalcomThread)receivers.receiverThreads.get(i);
					receiver.putEvent(new SelectorEvent(localSID, selector, keepInfo));
				}
			}
		}

		/**
		 * Same device-wide expansion as in the PRDService handler.
		 */
		void requestAllNeeded(LocalSID localSID) {
			ReceiverByLocalSIDNotice n;

			if (localSID.getServicePartID() == null) {

				n = (ReceiverByLocalSIDNotice)receiverLists.getFirst();
				while(n != null) {
					if ((n.localSID.getDeviceID()).equals(localSID.getDeviceID())) {
						requestPRDDatas(n.localSID);
					}
					n = (ReceiverByLocalSIDNotice)n.getNext();
				}
			} else {
				requestPRDDatas(localSID);
			}
		}
	}

	//------------------------------------------------------------------------------

	/**
	 *
	 * Provides means for registering as a receiver of service statuses.
	 */
	private class ServiceStatusReceiversHandler extends ReceiversHandler {
		Request createRequest(LocalSID localSID) {
			return new ServiceStatusRequest(localSID);
		}

		/**
		 * Sends the status and help text to the receivers of exactly this LocalSID.
		 */
		void fireServiceStatusEvent(LocalSID localSID, byte status, String statusHelpText) {
			ReceiverByLocalSIDNotice receivers = getReceivers(localSID);

			if (receivers != null) {
				for (int i = 0; i < receivers.receiverThreads.size(); i++) {
					PalcomThread receiver = (PalcomThread)receivers.receiverThreads.get(i);
					receiver.putEvent(new ServiceStatusEvent(localSID, status, statusHelpText));
				}
			}

		}
		/**
		 * Same device-wide expansion as in the PRDService handler.
		 */
		void requestAllNeeded(LocalSID localSID) {
			ReceiverByLocalSIDNotice n;

			if (localSID.getServicePartID() == null) {
				n = (ReceiverByLocalSIDNotice)receiverLists.getFirst();
				while(n != null) {
					if ((n.localSID.getDeviceID()).equals(localSID.getDeviceID())) {
						requestPRDDatas(n.localSID);
					}
					n = (ReceiverByLocalSIDNotice)n.getNext();
				}
			} else {
				requestPRDDatas(localSID);
			}
		}
	}

	//------------------------------------------------------------------------------

	/**
	 *
	 * Provides means for registering as a receiver of service instance IDs.
	 */
	private class ServiceInstanceIDReceiversHandler extends ReceiversHandler {
		Request createRequest(LocalSID localSID) {
			return new ServiceInstanceIDRequest(localSID);
		}

		/**
		 * Sends the pair to the receivers of exactly this LocalSID.
		 */
		void fireServiceInstanceIDEvent(LocalSID localSID, ServiceInstanceID instanceID, boolean keepInfo) {
			ReceiverByLocalSIDNotice receivers = getReceivers(localSID);

			if (receivers != null) {
				for (int i = 0; i < receivers.receiverThreads.size(); i++) {
					PalcomThread receiver = (PalcomThread)receivers.receiverThreads.get(i);
					receiver.putEvent(new ServiceInstanceIDEvent(localSID, instanceID, keepInfo));
				}
			}

		}
		/**
		 * Same device-wide expansion as in the PRDService handler.
		 */
		void requestAllNeeded(LocalSID localSID) {
			ReceiverByLocalSIDNotice n;

			if (localSID.getServicePartID() == null) {
				n = (ReceiverByLocalSIDNotice)receiverLists.getFirst();
				while(n != null) {
					if ((n.localSID.getDeviceID()).equals(localSID.getDeviceID())) {
						requestPRDDatas(n.localSID);
					}
					n = (ReceiverByLocalSIDNotice)n.getNext();
				}
			} else {
				requestPRDDatas(localSID);
			}
		}
	}

	//------------------------------------------------------------------------------

	/**
	 *
	 * Maintains a FIFO list of ReceiverByServiceInstanceID.
	 */
	private class LocalSIDReceiversHandler {
		/**
		 * One ReceiverByServiceInstanceIDNotice per distinct instance ID, each holding its
		 * receiver threads.
		 */
		private LinkedList receiverLists;

		LocalSIDReceiversHandler() {
			super();
			receiverLists = new LinkedList();
		}

		Request createRequest(ServiceInstanceID serviceInstanceID) {
			return new LocalServiceIDRequest(serviceInstanceID);
		}

		ReceiverByServiceInstanceIDNotice getReceivers(ServiceInstanceID serviceInstanceID) {
			ReceiverByServiceInstanceIDNotice n;

			n = (ReceiverByServiceInstanceIDNotice)receiverLists.getFirst();
			while (n != null) {
				if (n.serviceInstanceID.equals(serviceInstanceID)) {
					break;
				}

				n = (ReceiverByServiceInstanceIDNotice)n.getNext();
			}

			return n;
		}

		boolean isEmpty() {
			return receiverLists.isEmpty();
		}

		/**
		 * Are there any receivers registered for a notication on this <code>ServiceInstanceID</code>?
		 * @return true, if there are receivers interested.
		 */
		boolean receiversInterested(ServiceInstanceID serviceInstanceID) {
			ReceiverByServiceInstanceIDNotice n;

			n = (ReceiverByServiceInstanceIDNotice)receiverLists.getFirst();
			while (n != null) {
				if (serviceInstanceID.equals(n.serviceInstanceID)) {
					return true;
				}

				n = (ReceiverByServiceInstanceIDNotice)n.getNext();
			}

			return false;
		}

		/**
		 * Registers the receiver for the ServiceInstanceID, and requests the data if it was not yet registered.
		 *
		 * @return true, if the receiver was not yet registered for this ServiceInstanceID.
		 */
		boolean updateReceiver(ServiceInstanceID serviceInstanceID, PalcomThread receiver) {
			// Same rules as ReceiversHandler.updateReceiver: request only for a new key, true when
			// the key or the receiver is new.
			ReceiverByServiceInstanceIDNotice n;
			boolean requestedDatas = false;

			n = getReceivers(serviceInstanceID);
			if (n == null) {																																	//If the ServiceInstanceID is not yet registered
				n = new ReceiverByServiceInstanceIDNotice(serviceInstanceID);																										//Create an entry.
				receiverLists.insertLast(n);
				requestPRDDatas(serviceInstanceID);																										//...request the LocalSID.
				requestedDatas = true;
			}
			if (n.receiverThreads.contains(receiver) == false) {
				n.receiverThreads.add(receiver);																														//And, add the receiver to the entry.
				requestedDatas = true;
			}

			return requestedDatas;
		}

		void removeReceiver(PalcomThread receiver) {
			// The next link is saved first because the current entry may be unlinked when it
			// empties.
			ReceiverByServiceInstanceIDNotice n, next;

			n = (ReceiverByServiceInstanceIDNotice)receiverLists.getFirst();
			while (n != null) {
				next = (ReceiverByServiceInstanceIDNotice)n.getNext();

				n.receiverThreads.remove(receiver);

				if (n.receiverThreads.isEmpty()) {
					receiverLists.remove(n);
				}

				n = next;
			}
		}

		void removeReceiver(ServiceInstanceID serviceInstanceID, PalcomThread receiver) {
			ReceiverByServiceInstanceIDNotice n;

			n = getReceivers(serviceInstanceID);
			if (n != null) {
				n.receiverThreads.remove(receiver);

				if (n.receiverThreads.isEmpty()) {
					receiverLists.remove(n);
				}
			}
		}

		/**
		 * The target device comes from the instance ID's device ID and must have a heartbeat with
		 * a discovery selector. The pending notice uses the instance-ID constructor, so its
		 * localSID is null and the run loop matches it by instance ID.
		 */
		void requestPRDDatas(ServiceInstanceID serviceInstanceID) {
			HeartBeatNotice mst;

			mst = getHeartBeatNotice(serviceInstanceID.getDeviceID());
			if (mst != null) {
				Selector oposite = mst.heartBeat.getDiscoverySelector();
				if (oposite != null) {
					Request request = createRequest(serviceInstanceID);
					Message requestMessage = new Message(request.getXMLData());
					requestMessage.setReceiverDeviceID(serviceInstanceID.getDeviceID().toString());
					requestMessage.setReceiverSelector(oposite);
					if (pointToPointManager.send(requestMessage, localSelector, serviceInstanceID.getDeviceID(), oposite, false)) {
						requestMessages.insertLast(new RequestMessageNotice(requestMessage, serviceInstanceID, request.getTagName()));
					}
				}
			}
		}

		/**
		 * Requests only the entry with exactly this instance ID.
		 */
		void requestAllNeeded(ServiceInstanceID serviceInstanceID) {
			ReceiverByServiceInstanceIDNotice n;

			n = (ReceiverByServiceInstanceIDNotice)receiverLists.getFirst();
			while(n != null) {
				if (serviceInstanceID.equals(n.serviceInstanceID)) {
					requestPRDDatas(n.serviceInstanceID);
				}
				n = (ReceiverByServiceInstanceIDNotice)n.getNext();
			}
		}

		/**
		 * Looks receivers up by the instance ID, not the LocalSID, and sends them the pair.
		 */
		void fireServiceInstanceIDEvent(LocalSID localSID, ServiceInstanceID instanceID, boolean keepInfo) {
			ReceiverByServiceInstanceIDNotice receivers = getReceivers(instanceID);

			if (receivers != null) {
				for (int i = 0; i < receivers.receiverThreads.size(); i++) {
					PalcomThread receiver = (PalcomThread)receivers.receiverThreads.get(i);
					receiver.putEvent(new ServiceInstanceIDEvent(localSID, instanceID, keepInfo));
				}
			}
		}
	}

	//------------------------------------------------------------------------------

	private class RequestMessageNotice extends Link{									// Holds a Request message that was sent to a remote device.
		/**
		 * Counts non-ack heartbeats since the last send; compared with requestMessageTimeout.
		 */
		int heartBeatCounter;
		Message requestMessage;
		/**
		 * Exactly one of localSID and serviceInstanceID is set, depending on the constructor used;
		 * the other stays null.
		 */
		LocalSID localSID;
		/**
		 * Tag name of the request, compared with a blank request's tag name when replies arrive.
		 */
		String requestName;
		ServiceInstanceID serviceInstanceID;

		RequestMessageNotice(Message requestMessage, LocalSID localSID, String requestName) {
			super();
			this.requestMessage = requestMessage;
			this.heartBeatCounter = 0;
			this.requestName = requestName;
			this.localSID = localSID;
		}

		RequestMessageNotice(Message requestMessage, ServiceInstanceID serviceInstanceID, String requestName) {
			super();
			this.requestMessage = requestMessage;
			this.heartBeatCounter = 0;
			this.requestName = requestName;
			this.serviceInstanceID = serviceInstanceID;
		}
	}

	//------------------------------------------------------------------------------

	private class PRDDataNotice extends Link{
		/**
		 * Null for cached kinds other than service lists, connection lists and FM descriptions,
		 * which keeps them out of device-based lookups.
		 */
		DeviceID deviceID;
		/**
		 * Replaced in place when a newer version of the same entity arrives.
		 */
		PRDData PRDData;

		PRDDataNotice(DeviceID deviceID, PRDData PRDData) {
			super();
			this.deviceID = deviceID;
			this.PRDData = PRDData;
		}
	}

	//------------------------------------------------------------------------------

	private class SelectorNotice extends Link{
		LocalSID localSID;
		Selector selector;

		SelectorNotice(LocalSID localSID, Selector selector) {
			super();
			this.localSID = localSID;
			this.selector = selector;
		}
	}

	//------------------------------------------------------------------------------

	private class PRDDeviceReplyNotice extends Link{
		DeviceID deviceID;
		/**
		 * Holds the latest reply; its cache strings are compared with the next reply from the same
		 * device.
		 */
		PRDDeviceReply PRDDeviceReply;

		PRDDeviceReplyNotice(DeviceID deviceID, PRDDeviceReply reply) {
			super();
			this.deviceID = deviceID;
			this.PRDDeviceReply = reply;
		}
	}

	//------------------------------------------------------------------------------

	private class ServiceInstanceIDNotice extends Link{
		/**
		 * One notice per pair; looked up by LocalSID or by instance ID depending on the reply
		 * kind.
		 */
		LocalSID localSID;
		ServiceInstanceID instanceID;

		ServiceInstanceIDNotice(LocalSID localSID, ServiceInstanceID instanceID) {
			super();
			this.localSID = localSID;
			this.instanceID = instanceID;
		}
	}

	//------------------------------------------------------------------------------
	// Used to hold information about a device that sent a HeartBeat
	private class HeartBeatNotice extends Link{
		DeviceID deviceID;
		/**
		 * Replaced by every heartbeat from the device, so the discovery selector and device cache
		 * are always the latest.
		 */
		HeartBeat heartBeat;

		HeartBeatNotice(DeviceID deviceID, HeartBeat heartBeat) {
			super();
			this.deviceID = deviceID;
			this.heartBeat = heartBeat;
		}
	}

	/**
	 *
	 * Identifies a single receiver by the requested LocalSID.
	 */
	private class ReceiverByLocalSIDNotice extends Link {
		LocalSID localSID;
		/**
		 * updateReceiver keeps the threads free of duplicates; the entry is removed when this list
		 * empties.
		 */
		ArrayList receiverThreads;

		ReceiverByLocalSIDNotice(LocalSID localSID) {
			super();
			this.localSID = localSID;
			receiverThreads = new ArrayList();
		}
	}

	//------------------------------------------------------------------------------

	/**
	 *
	 * Identifies a single receiver by the requested ServiceInstanceID.
	 */
	private class ReceiverByServiceInstanceIDNotice extends Link {
		ServiceInstanceID serviceInstanceID;
		/**
		 * updateReceiver keeps the threads free of duplicates; the entry is removed when this list
		 * empties.
		 */
		ArrayList receiverThreads;

		ReceiverByServiceInstanceIDNotice(ServiceInstanceID serviceInstanceID) {
			super();
			this.serviceInstanceID = serviceInstanceID;
			receiverThreads = new ArrayList();
		}
	}

	//------------------------------------------------------------------------------

	private class ServiceStatusNotice extends Link{
		LocalSID localSID;
		/**
		 * The status byte is stored and passed on to receivers unchanged.
		 */
		byte status;
		String helpText;

		ServiceStatusNotice(LocalSID localSID, byte status, String statusHelpText) {
			super();
			this.localSID = localSID;
			this.status = status;
			this.helpText = statusHelpText;
		}
	}
}
