package ist.palcom.resource.manager;

import ist.palcom.collections.Link;
import ist.palcom.collections.LinkedList;
import ist.palcom.communication.CommunicationManager;
import ist.palcom.discovery.DiscoveryInfoXMLFactory;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.HeartAttackEvent;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.HeartBeat;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDConnectionList;
import ist.palcom.resource.descriptor.PRDConnectionListReply;
import ist.palcom.resource.descriptor.PRDConnectionListRequest;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDDeviceReply;
import ist.palcom.resource.descriptor.PRDDeviceRequest;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionReply;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionRequest;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.PRDServiceListReply;
import ist.palcom.resource.descriptor.PRDServiceListRequest;
import ist.palcom.resource.descriptor.Request;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLFactory;
import ist.palcom.xml.XMLRepresentable;

import java.util.ArrayList;

/**
 * This is the class that is used to access remote PRD.
 * It uses the Communication Manager to send and receive heart beats,
 * and the Messaging to send and receive unicast messages.
 * It holds the received remote PRD in memory.
 *
 **/
public class ResourceManager {
   
   
   /** Number of heart beats a request message can remain unanswered. */
   private static final int REQUEST_MESSAGE_TIMEOUT = 2;
   
   private PalcomScheduler scheduler;
   private PointToPointManager pointToPointManager;
   private CommunicationManager communicationManager;
   
   private PRDDevice localPRDDevice;
   private Selector localSelector;
   
   /**
    * Cached remote PRD data, each entry keyed by a URN whose device part identifies the owning
    * device.
    */
   private final LinkedList remotePRDDatas;
   /**
    * One HeartBeatNotice per remote device that has sent a heart beat and not yet had a heart
    * attack.
    */
   private final LinkedList remoteDevices;
   /**
    * One PRDDeviceReplyNotice per device that has answered a device request.
    */
   private final LinkedList PRDDeviceReplys;
   /**
    * Requests sent and still waiting for a reply; they are resent on heart beats and dropped on
    * reply, failed resend or heart attack.
    */
   private LinkedList requestMessages;
   
   private ArrayList PRDDeviceReceivers;
   private ReceiversHandler PRDServiceListReceiversHandler;
   private ReceiversHandler PRDServiceFMDescriptionReceiversHandler;
   private ReceiversHandler PRDConnectionReceiversHandler;
   
   private ResourceManagerThread resourceManagerThread;
   
   private XMLFactory factory;
   
   
   /**
    * Constructs a Resource Manager.
    * @param scheduler The PAlCom scheduler.
    * @param pointToPointManager  The PAlCom point to point manager used
    * to send and receive request messages.
    * @param communicationManager The PAlCom communication manager used
    * to register for heart beats.
    * @param localPRDDevice The PRD of the local device.
    */
   public ResourceManager(
         PalcomScheduler scheduler, PointToPointManager pointToPointManager,
         CommunicationManager communicationManager, PRDDevice localPRDDevice) {
      
      this.scheduler = scheduler;
      this.pointToPointManager = pointToPointManager;
      this.communicationManager = communicationManager;
      this.localPRDDevice = localPRDDevice;
      
      remotePRDDatas = new LinkedList();
      remoteDevices = new LinkedList();
      PRDDeviceReplys = new LinkedList();
      requestMessages = new LinkedList();
      
      PRDDeviceReceivers = new ArrayList();
      PRDServiceListReceiversHandler = new PRDServiceListReceiversHandler();
      PRDServiceFMDescriptionReceiversHandler =
         new PRDServiceFMDescriptionReceiversHandler();
      PRDConnectionReceiversHandler = new PRDConnectionReceiversHandler();
      
      resourceManagerThread = new ResourceManagerThread();
      
      factory = new DiscoveryInfoXMLFactory();
   }
   
   
   /**
    * Starts the Resource Manager.
    */
   public void start() {
      scheduler.scheduleThread(resourceManagerThread);
      communicationManager.registerForHeartBeats(resourceManagerThread);
      localSelector = pointToPointManager.startReceiving2(
            resourceManagerThread);
   }
   
   
   /**
    * Stops the Resource Manager.
    */
   public void stop() {
      resourceManagerThread.terminate();
   }
   
   
   /**
    * Schedules the sending of a new discovery phase. A new heart beat is
    * scheduled. Fake notifies the receivers of the data previously received
    * from remote PRD.
    */
   public void initiateDiscovery() {
      // schedule heart beat
      communicationManager.sendHeartBeat(false);
      
      // fake notify the receivers of remote PRD devices
      PRDDeviceReplyNotice deviceNotice =
         (PRDDeviceReplyNotice) PRDDeviceReplys.getFirst();
      while (deviceNotice != null) {
         PRDDevice PRDData = deviceNotice.PRDDeviceReply.getPRDDevice();
         // Cached devices are re-sent to receivers with keepPRDData true, without waiting for new
         // replies.
         firePRDData(PRDData, true, false);
         deviceNotice = (PRDDeviceReplyNotice) deviceNotice.getNext();
      }
      
      // fake notify the receivers of remote PRD
      PRDDataNotice notice = (PRDDataNotice) remotePRDDatas.getFirst();
      while (notice != null) {
         PRDData PRDData = notice.PRDData;
         // Passing a cached object back finds its own entry, leaves the cache as it is, and
         // re-fires its events.
         updateRemotePRDData(PRDData);
         notice = (PRDDataNotice) notice.getNext();
      }
   }
   
   
   /**
    * Add/update a PRDDevice receiver. The PRD device requests
    * are sent when a heart beat is received, so no updateRequest methods
    * exist for them.
    */
   public void updatePRDDeviceReceiver(PalcomThread receiver) {
      // Registering the same thread twice neither adds it again nor replays cached devices a
      // second time.
      if (!PRDDeviceReceivers.contains(receiver)) {
         PRDDeviceReceivers.add(receiver);
         
         PRDDeviceReplyNotice deviceNotice =
            (PRDDeviceReplyNotice) PRDDeviceReplys.getFirst();
         while (deviceNotice != null) {
            PRDDevice PRDData = deviceNotice.PRDDeviceReply.getPRDDevice();
            receiver.putEvent(new InfoEvent(PRDData, true));
            deviceNotice = (PRDDeviceReplyNotice) deviceNotice.getNext();
         }
      }
   }
   
   
   /**
    * Removes a PRDDevice receiver.
    */
   public void removePRDDeviceReceiver(PalcomThread receiver) {
      PRDDeviceReceivers.remove(receiver);
   }
   
   
   /**
    * Add/update a PRDServiceList receiver. If it has not been requested yet,
    * it will be requested. If it has already been previously requested, the
    * current stored PRDServiceList will be sent to the receiver.
    */
   public void updatePRDServiceListReceiver(URN deviceURN,
         PalcomThread receiver) {
      
      // Cached data is replayed only when this thread was newly added, so repeated updates do not
      // duplicate events.
      if (PRDServiceListReceiversHandler.updateReceiver(deviceURN, receiver)) {
         // Add an event notifying the receiver about previous results
         PRDDataNotice notice = (PRDDataNotice) remotePRDDatas.getFirst();
         while (notice != null) {
            PRDData PRDData = notice.PRDData;
            if (PRDData instanceof PRDServiceList &&
                  PRDData.getDeviceURN().equals(deviceURN)) {
               receiver.putEvent(new InfoEvent(PRDData, true));
            }
            notice = (PRDDataNotice) notice.getNext();
         }
      }
   }
   
   
   /**
    * Removes a PRDServiceList receiver.
    */
   public void removePRDServiceListReceiver(
         URN deviceURN, PalcomThread receiver) {
      
      PRDServiceListReceiversHandler.removeReceiver(deviceURN, receiver);
   }
   
   
   /**
    * Add/update a PRDServiceFMDescription receiver. If it has not been
    * requested yet, it will be requested. If it has already been previously
    * requested, the current stored PRDServiceFMDescription will be sent to the
    * receiver.
    */
   public void updatePRDServiceFMDescriptionReceiver(
         URN serviceURN, PalcomThread receiver) {
      
      if (PRDServiceFMDescriptionReceiversHandler.updateReceiver(
            serviceURN, receiver)) {
         
         // Add an event notifying the receiver about previous results
         PRDDataNotice notice = (PRDDataNotice) remotePRDDatas.getFirst();
         while (notice != null) {
            PRDData PRDData = notice.PRDData;
            if (PRDData instanceof PRDServiceFMDescription &&
                  PRDData.getURN().equals(serviceURN)) {
               receiver.putEvent(new InfoEvent(PRDData, true));
            }
            notice = (PRDDataNotice) notice.getNext();
         }
      }
   }
   
   
   /**
    * Removes a PRDServiceFMDescription receiver.
    */
   public void removePRDServiceFMDescriptionReceiver(
         URN serviceURN, PalcomThread receiver) {
      
      PRDServiceFMDescriptionReceiversHandler.removeReceiver(
            serviceURN, receiver);
   }
   
   
   /**
    * Add/update a PRDConnection receiver. If it has not been requested yet,
    * it will be requested. If it has already been previously requested, the
    * current stored PRDConnection will be sent to the receiver.
    */
   public void updatePRDConnectionReceiver(
         URN deviceURN, PalcomThread receiver) {
      
      if (PRDConnectionReceiversHandler.updateReceiver(deviceURN, receiver)) {
         
         // Add an event notifying the receiver about previous results
         PRDDataNotice notice = (PRDDataNotice) remotePRDDatas.getFirst();
         while (notice != null) {
            PRDData PRDData = notice.PRDData;
            if (PRDData instanceof PRDConnectionList &&
                  PRDData.getDeviceURN().equals(deviceURN)) {
               PRDConnectionList cil = (PRDConnectionList) PRDData;
               // Cached connection lists are replayed as one event per connection, matching what
               // live updates send.
               for (int i = 0; i < cil.getNumPRDConnection(); ++i) {
                  receiver.putEvent(new InfoEvent(
                        cil.getPRDConnection(i), true));
               }
            }
            notice = (PRDDataNotice) notice.getNext();
         }
      }
   }
   
   
   /**
    * Removes a PRDConnection receiver.
    */
   public void removePRDConnectionReceiver(
         URN deviceURN, PalcomThread receiver) {
      
      PRDConnectionReceiversHandler.removeReceiver(deviceURN, receiver);
   }
   
   
   /**
    * Returns the ReceiverHandler for a certain PRDData.
    */
   private ReceiversHandler getReceiversHandler(PRDData PRDData) {
      // Only single PRDConnection objects map to the connection handler; a PRDConnectionList gets
      // null here.
      if (PRDData instanceof PRDServiceList) {
         return PRDServiceListReceiversHandler;
      } else if (PRDData instanceof PRDServiceFMDescription) {
         return PRDServiceFMDescriptionReceiversHandler;
      } else if (PRDData instanceof PRDConnection) {
         return PRDConnectionReceiversHandler;
      } else {
         return null;
      }
   }
   
   
   /**
    * Creates and sends a PRDDevice request message. It is usually followed
    * by many PRD requests that depend on the results of this one.
    */
   private void requestRemotePRDDevices(
         String deviceID, Selector discoverySelector) {
      
      Request request = new PRDDeviceRequest();
      Message requestMessage = new Message(request.getXMLData());
      
      requestMessage.setReceiverSelector(discoverySelector);
      requestMessage.setReceiverDeviceID(deviceID);
      // Device requests are queued before sending and whatever the send result, unlike
      // requestPRDDatas, which queues only after a successful send.
      requestMessages.insertLast(new RequestMessageNotice(
            requestMessage, request.getTagName()));
      pointToPointManager.send(
            requestMessage, localSelector, deviceID, discoverySelector, false);
   }
   
   
   /**
    * Generates and posts an InfoEvent to the receivers interested in
    * THE PRDData.
    */
   private void firePRDData(
         PRDData PRDData, boolean keepPRDData, boolean isRequest) {
      
      URN deviceURN = PRDData.getDeviceURN();
      if (PRDData instanceof PRDDevice) {
         // Notify all receivers of remote Devices
         for (int i = 0; i < PRDDeviceReceivers.size(); ++i) {
            PalcomThread receiver = (PalcomThread) PRDDeviceReceivers.get(i);
            receiver.putEvent(new InfoEvent(PRDData, keepPRDData, isRequest));
         }
         
      } else {
         // Notify appropriate receivers
         ReceiversHandler handler = getReceiversHandler(PRDData);
         // Receivers are keyed by device URN for service lists and connections, and by the
         // description's own URN for FM descriptions. Data of any other type reaches no one.
         URN urn = null;
         if (PRDData instanceof PRDServiceList) {
            urn = deviceURN;
         } else if (PRDData instanceof PRDServiceFMDescription) {
            urn = PRDData.getURN();
         } else if (PRDData instanceof PRDConnection) {
            urn = deviceURN;
         }
         if (handler != null && urn != null) {
            handler.firePRDData(urn, PRDData, keepPRDData, isRequest);
         }
      }
   }
   
   
   /**
    * Updates the internal cached copy of remote PRD.
    */
   private void updateRemotePRDData(PRDData PRDData) {
      PRDDataNotice notice = getRemotePRDDataNotice(PRDData);
      
      // Connection lists are cached whole, but receivers are notified once per contained
      // PRDConnection, never with the list itself.
      if (PRDData instanceof PRDConnectionList) {
         PRDConnectionList cil = (PRDConnectionList) PRDData;
         if (notice == null) {
            // The PRDConnectionsList is new
            // fire new events for each PRDConnection
            remotePRDDatas.insertLast(new PRDDataNotice(
                  cil.getDeviceURN(), cil));
            for (int i = 0; i < cil.getNumPRDConnection(); ++i) {
               firePRDData(cil.getPRDConnection(i), true, false);
            }
         } else {
            if (!notice.PRDData.equals(PRDData)) {
               // The PRDData has changed.
               // Remove the old associated events
               // and add new ones for all PRDConnections
               PRDConnectionList oldList =
                  (PRDConnectionList) notice.PRDData;
               // The change check walks the old list in order with a cursor into the new list. An
               // old connection counts as kept only if it equals the new connection at the cursor,
               // and only a match advances the cursor. Example: old [A,B,C], new [A,C,D]. A
               // matches (cursor 1), B differs from C and is fired as removed, C matches (cursor
               // 2), and D is then fired as new. Order matters: old [A,B], new [B,A] fires A
               // removed, B kept, then A new.
               int cilCounter = 0;
               for (int j = 0; j < oldList.getNumPRDConnection(); ++j) {
                  PRDConnection oldPRDConnection =
                     oldList.getPRDConnection(j);
                  if (cilCounter < cil.getNumPRDConnection()) {
                     if (oldPRDConnection.equals(
                           cil.getPRDConnection(cilCounter))) {
                        // PRDConnection still exists
                        firePRDData(oldPRDConnection, true, false);
                        cilCounter++;
                     } else {
                        // PRDConnection has disappeared
                        firePRDData(oldPRDConnection, false, false);
                     }
                  } else {
                     // PRDConnection has disappeared
                     firePRDData(oldPRDConnection, false, false);
                  }
               }
               // New connections not consumed by the cursor are appended after the old list ends,
               // and each is fired with keepPRDData true.
               for (; cilCounter < cil.getNumPRDConnection(); ++cilCounter) {
                  // These PRDConnections are new
                  firePRDData(
                        cil.getPRDConnection(cilCounter), true, false);
               }
               // The cache is replaced only after the old list has been walked, because the walk
               // reads the old connections from the cached notice.
               notice.PRDData = PRDData;
            } else {
               // The PRDData has not changed.
               // fire new events for each PRDConnection
               for (int i = 0; i < cil.getNumPRDConnection(); ++i) {
                  firePRDData(cil.getPRDConnection(i), true, false);
               }
            }
         }
      } else {
         if (notice == null) {
            URN urn = null;
            if (PRDData instanceof PRDServiceList) {
               urn = ((PRDServiceList) PRDData).getParentURN();
            } else if (
                  PRDData instanceof PRDServiceFMDescription) {
               urn = PRDData.getURN();
            }
            remotePRDDatas.insertLast(
                  new PRDDataNotice(urn, PRDData));
         } else {
            if (!notice.PRDData.equals(PRDData)) {
               notice.PRDData = PRDData;
            }
         }
         // Fired even when the cached value is unchanged, so receivers always get an event for
         // each update.
         firePRDData(PRDData, true, false);
      }
   }
   
   
   /**
    * Removes THE PRDData AND ALL PRDData FROM THE SAME DEVICE from the
    * internal cache.
    */
   private void removeRemotePRDData(URN deviceURN) {
      // The search restarts from the head after every removal until no entry for the device is
      // left. Connection lists fire a removal for each contained connection; other data fires one
      // removal for itself.
      PRDDataNotice notice = getRemotePRDDataNotice(deviceURN);
      
      while (notice != null) {
         PRDData PRDData = notice.PRDData;
         remotePRDDatas.remove(notice);
         if (PRDData instanceof PRDConnectionList) {
            PRDConnectionList cil = (PRDConnectionList) PRDData;
            for (int i = 0; i < cil.getNumPRDConnection(); ++i) {
               firePRDData(cil.getPRDConnection(i), false, false);
            }
         } else {
            firePRDData(PRDData, false, false);
         }
         notice = getRemotePRDDataNotice(deviceURN);
      }
   }
   
   
   /**
    * Removes a remote PRDDevice from the internal cache and fires an event
    * to the receivers for the removed PRDDevice.
    */
   private void removeRemotePRDDevice(String deviceID) {
      PRDDeviceReplyNotice notice = getPRDDeviceReplyNotice(deviceID);
      if (notice != null) {
         PRDDevice PRDDevice = notice.PRDDeviceReply.getPRDDevice();
         firePRDData(PRDDevice, false, false);
         PRDDeviceReplys.remove(notice);
      }
   }
   
   
   /**
    * Gets the first found HeartBeatNotice in remoteDevices for a particular
    * device id or null otherwise.
    */
   private HeartBeatNotice getHeartBeatNotice(String deviceID) {
      
      HeartBeatNotice notice =
         (HeartBeatNotice) remoteDevices.getFirst();
      // deviceID must not be null, since equals is called on it.
      while (notice != null && !deviceID.equals(notice.deviceID)) {
         notice = (HeartBeatNotice) notice.getNext();
      }
      return notice;
   }
   
   
   /**
    * Gets the first found PRDDeviceReplyNotice in PRDDeviceReplys for a
    * particular device id or null otherwise.
    */
   private PRDDeviceReplyNotice getPRDDeviceReplyNotice(String deviceID) {
      PRDDeviceReplyNotice notice =
         (PRDDeviceReplyNotice) PRDDeviceReplys.getFirst();
      while (notice != null && !deviceID.equals(notice.deviceID)) {
         notice = (PRDDeviceReplyNotice) notice.getNext();
      }
      return notice;
   }
   
   
   /**
    * Gets THE PRDData in remotePRDDatas with the URN
    * or null otherwise.
    */
   private PRDDataNotice getRemotePRDDataNotice(URN urn) {
      PRDDataNotice notice = (PRDDataNotice) remotePRDDatas.getFirst();
      // Matches on the device part of each stored URN, so this returns the first entry of any kind
      // belonging to that device.
      while (notice != null && !urn.equals(notice.urn.getDeviceURN())) {
         notice = (PRDDataNotice) notice.getNext();
      }
      return notice;
   }
   
   
   /**
    * Gets THE PRDData in remotePRDDatas that is about the same
    * entity or null otherwise.
    */
   private PRDDataNotice getRemotePRDDataNotice(PRDData PRDData) {
      // Matches with isAboutTheSameEntityAs rather than equals, so an entry whose content has
      // changed is still found and can be replaced in place.
      PRDDataNotice notice = (PRDDataNotice) remotePRDDatas.getFirst();
      while (notice != null &&
            !PRDData.isAboutTheSameEntityAs(notice.PRDData)) {
         notice = (PRDDataNotice) notice.getNext();
      }
      return notice;
   }
   
   
   /**
    * This Thread contains the logic of the Resource Manager.
    * ALL INTERNAL PRIVATE METHODS are executed by this Thread,
    * eliminating the need for synchronization.
    */
   private class ResourceManagerThread extends PalcomPriorityThread {
      
      public void run() {
         while (true) {
            // Wait for new event: Message, Heart Beat or Heart Attack
            Event event = waitEvent();
            
            if (event instanceof MessageEvent) {
               // This is a received message
               // Update local remote stores with remote PRD data
               MessageEvent messageEvent = (MessageEvent) event;
               Message message = messageEvent.getMessage();
               try {
                  XMLRepresentable representable = factory.createFromXMLData(
                        message.getData(), 0, message.getDataLength());
                  String deviceID = message.getSenderDeviceID();
                  Request request = null;
                  
                  if (representable instanceof PRDDeviceReply) {
                     // Store PRDDevice data
                     PRDDeviceReply PRDDeviceReply =
                        (PRDDeviceReply) representable;
                     PRDDevice PRDDevice = PRDDeviceReply.getPRDDevice();
                     // The device URN is always overwritten with the sender's device ID, so the
                     // stored reply is keyed by who sent it.
                     PRDDevice.setURN(new URN(deviceID));
                     
                     // Remove the corresponding request from the
                     // list of unkown requests
                     RequestMessageNotice requestNotice =(
                           RequestMessageNotice) requestMessages.getFirst();
                     while (requestNotice != null) {
                        if (requestNotice.requestMessage
                              .getReceiverDeviceID().equals(deviceID) &&
                              requestNotice.requestName.equals(
                                    (new PRDDeviceRequest()).getTagName())) {
                           requestMessages.remove(requestNotice);
                           break;
                        }
                        requestNotice =
                           (RequestMessageNotice) requestNotice.getNext();
                     }
                     
                     // A device reply from a device not yet stored triggers requests from every
                     // handler that has receivers, but only for receiver URNs on this device.
                     PRDDeviceReplyNotice notice =
                        getPRDDeviceReplyNotice(deviceID);
                     if (notice == null) {
                        // This device does not exist in the local store
                        PRDDeviceReplys.insertLast(
                              new PRDDeviceReplyNotice(
                              deviceID, PRDDeviceReply));
                        
                        // Request PRDServiceList, PRDServiceFMDescription,
                        // and PRDConnects for all receivers interested in
                        // the entity that comes from this device
                        if (!PRDServiceListReceiversHandler.isEmpty()) {
                           PRDServiceListReceiversHandler
                              .requestAllNeeded(deviceID);
                        }
                        if (!PRDServiceFMDescriptionReceiversHandler.isEmpty())
                        {
                           PRDServiceFMDescriptionReceiversHandler
                              .requestAllNeeded(deviceID);
                        }
                        if (!PRDConnectionReceiversHandler.isEmpty()) {
                           PRDConnectionReceiversHandler
                              .requestAllNeeded(deviceID);
                        }
                        
                        
                     } else {
                        // This device already exists in the local store
                        
                        PRDDeviceReply oldReply =
                           notice.PRDDeviceReply;
                        
                        // Compare the device cache and service cache values
                        // in the old and new data to determine if
                        // PRDData requests are necessary
                        if (!oldReply.getServiceCache().equals(
                              PRDDeviceReply.getServiceCache())) {
                           // The old and new service cache differ
                           
                           // Request PRDServiceList...
                           if (!PRDServiceListReceiversHandler.isEmpty()) {
                              PRDServiceListReceiversHandler
                                 .requestAllNeeded(deviceID);
                           } else {
                              // ... or immediatley remove the
                              // information about this device
                              PRDDataNotice inf = (PRDDataNotice)
                                 remotePRDDatas.getFirst();
                              // nextInf is read before any removal so the walk continues even if
                              // this link is unlinked.
                              while (inf != null) {
                                 PRDDataNotice nextInf =
                                    (PRDDataNotice) inf.getNext();
                                 PRDData PRDData = inf.PRDData;
                                 if (PRDData instanceof PRDServiceList &&
                                       deviceID.equals(
                                          PRDData.getDeviceURN().toString())) {
                                    remotePRDDatas.remove(inf);
                                 }
                                 inf = nextInf;
                              }
                           }
                           
                           
                           // Request PRDServiceFMDescription...
                           if ( !PRDServiceFMDescriptionReceiversHandler
                                 .isEmpty()) {
                              PRDServiceFMDescriptionReceiversHandler
                                 .requestAllNeeded(deviceID);
                           } else {
                              // ... or immediatley remove the
                              // information about this device
                              PRDDataNotice inf = (PRDDataNotice)
                                 remotePRDDatas.getFirst();
                              while (inf != null) {
                                 PRDDataNotice nextInf =
                                    (PRDDataNotice) inf.getNext();
                                 PRDData PRDData = inf.PRDData;
                                 if (PRDData instanceof
                                       PRDServiceFMDescription &&
                                       deviceID.equals(PRDData.getDeviceURN()
                                       .toString())) {
                                    remotePRDDatas.remove(inf);
                                 }
                                 inf = nextInf;
                              }
                           }
                        }
                        
                        if (PRDConnectionReceiversHandler.isEmpty()) {
                           // There is no receiver for PRDConnections
                           
                           PRDDataNotice inf = (PRDDataNotice)
                              remotePRDDatas.getFirst();
                           while (inf != null) {
                              PRDDataNotice nextInf =
                                 (PRDDataNotice) inf.getNext();
                              PRDData PRDData = inf.PRDData;
                              if (PRDData instanceof PRDConnectionList &&
                                    deviceID.equals(
                                       PRDData.getDeviceURN().toString())) {
                                 remotePRDDatas.remove(inf);
                              }
                              inf = nextInf;
                           }
                           
                        } else if (!oldReply.getConnectionCache().equals(
                              PRDDeviceReply.getConnectionCache())) {
                           // The old and new connection caches differ and
                           // there are receivers who need Connection info
                           PRDConnectionReceiversHandler
                              .requestAllNeeded(deviceID);
                        }
                        // The new reply is stored only after the cache comparisons, which need the
                        // old one.
                        notice.PRDDeviceReply = PRDDeviceReply;
                     }
                     // Generate an InfoEvent and send it
                     HeartBeatNotice heartBeatNotice = getHeartBeatNotice(
                        deviceID);
                     // Status and discovery selector come from the latest stored heart beat, when
                     // there is one, before the device is fired.
                     if (heartBeatNotice != null) {
                        PRDDevice.setDeviceStatus(
                           heartBeatNotice.heartBeat.getDeviceStatus());
                        PRDDevice.setDiscoverySelector(
                           heartBeatNotice.heartBeat.getDiscoverySelector());
                     }
                     firePRDData(PRDDevice, true, false);
                     
                  } else if (representable instanceof PRDConnectionListReply) {
                     // Store PRDConnection data
                     PRDConnectionList connectionList =
                        ((PRDConnectionListReply) representable)
                        .getPRDConnectionList();
                     // Connection lists are likewise keyed by the sender's device ID.
                     connectionList.setDeviceURN(new URN(deviceID));
                     
                     request = new PRDConnectionListRequest();
                     updateRemotePRDData(connectionList);
                     
                  } else if (representable instanceof PRDServiceListReply) {
                     // Store PRDServiceList data
                     PRDServiceList serviceList =
                        ((PRDServiceListReply) representable)
                        .getPRDServiceList();
                     
                     request = new PRDServiceListRequest();
                     updateRemotePRDData(serviceList);
                     
                  } else if (representable
                        instanceof PRDServiceFMDescriptionReply) {
                     // Store PRDServiceFMDescription data
                     PRDServiceFMDescription serviceFMDescription =
                        ((PRDServiceFMDescriptionReply) representable)
                        .getPRDServiceFMDescription();
                     
                     request = new PRDServiceFMDescriptionRequest();
                     // A service without a description is answered without one.
                     if (serviceFMDescription != null)
                        updateRemotePRDData(serviceFMDescription);
                     
                  }
                  // Remove the corresponding request from the
                  // list of unkown requests
                  RequestMessageNotice requestNotice =
                     (RequestMessageNotice) requestMessages.getFirst();
                  // request is null for device replies and unrecognised messages, and then no
                  // pending request is removed here.
                  while (requestNotice != null &&
                        request != null) {
                     if (requestNotice.requestMessage.getReceiverDeviceID()
                           .equals(deviceID) &&
                           requestNotice.requestName.equals(
                                 request.getTagName())) {
                        requestMessages.remove(requestNotice);
                        break;
                     }
                     requestNotice = (RequestMessageNotice)
                        requestNotice.getNext();
                  }
               } catch (XMLException e) {
                  e.printStackTrace();
                  System.out.println(
                        "Error in discovery XML data: " + e);
               }
            } else if (event instanceof HeartBeatEvent) {
               HeartBeat heartBeat =
                  ((HeartBeatEvent) event).getHeartBeat();
               if (heartBeat != null) {
                  // Store heart beats that are not null (null represents a
                  // heart beat coming from this device)
                  
                  HeartBeatNotice notice = (HeartBeatNotice)
                     remoteDevices.getFirst();
                  while ( notice != null &&
                        !notice.deviceID.equals(heartBeat.getDeviceID())) {
                     notice = (HeartBeatNotice) notice.getNext();
                  }
                  String deviceID = heartBeat.getDeviceID();
                  Selector discoverySelector =
                     heartBeat.getDiscoverySelector();
                  
                  if (notice == null) {
                     remoteDevices.insertLast(new HeartBeatNotice(
                           heartBeat.getDeviceID(), heartBeat));
                     
                     // The device is now REGISTERED
                     // Request the whole device PRD or print out
                     // an incompatible message
                     if ("D2".equals(heartBeat.getDiscoveryVersion())) {
                        requestRemotePRDDevices(deviceID, discoverySelector);
                     } else {
                        System.out.println("Device " +
                              heartBeat.getDeviceID().toString() +
                              " is not using a compatible discovery version.");
                     }
                     
                  } else {
                     // This is an existing device ALREADY STORED
                     
                     String deviceCache = heartBeat.getDeviceCache();
                     // A known device is queried again only when its device cache value changed
                     // and it still announces "D2".
                     if (!java.util.Objects.equals(deviceCache,
                           notice.heartBeat.getDeviceCache()) &&
                           "D2".equals(heartBeat.getDiscoveryVersion())) {
                        // Deivce cache in the heart beat is not the same
                        // as the old one and the discovery version is
                        // compatible, thus the whole device PRD is requested
                        requestRemotePRDDevices(deviceID, discoverySelector);
                     }
                     // The stored heart beat is always replaced, so the next comparison is against
                     // the latest one.
                     notice.heartBeat = heartBeat;
                  }
                  
                  // If it is a new heartBeat, increase the counters of
                  // all pending requests.
                  if (!heartBeat.getIsHeartBeatAck()) {
                     // Mark requests that have reached the timeout
                     RequestMessageNotice requestNotice =
                        (RequestMessageNotice) requestMessages.getFirst();
                     while (requestNotice != null) {
                        // With REQUEST_MESSAGE_TIMEOUT at 2, a fresh request goes 0 to 1 on the
                        // first non-ack heart beat and 1 to 2 on the second. It is then resent and
                        // reset to 0, so resends happen every second heart beat until a reply
                        // arrives or a send fails.
                        requestNotice.heartBeatCounter++;
                        if (requestNotice.heartBeatCounter >=
                              REQUEST_MESSAGE_TIMEOUT) {
                           // Reset the timeout and resend the corresponding
                           // message
                           requestNotice.heartBeatCounter = 0;
                           
                           Message message = requestNotice.requestMessage;
                           Message requestMessage = message.getCopy();
                           // The resent copy starts with an empty header list instead of carrying
                           // the original message's headers.
                           requestMessage.setHeaderNodes(new LinkedList());
                           boolean sent = pointToPointManager.send(
                                 requestMessage, localSelector,
                                 message.getReceiverDeviceID(),
                                 message.getReceiverSelector(), false);
                           
                           // A failed resend drops the request for good. The next link is taken
                           // from the predecessor, or from the list head when the removed link was
                           // first, so the walk never reads the successor of a removed link.
                           if (!sent) {
                              RequestMessageNotice prevNotice = (
                                    RequestMessageNotice)
                                    requestNotice.getPrev();
                              requestMessages.remove(requestNotice);
                              requestNotice = prevNotice;
                              if (requestNotice != null)
                                 requestNotice = (RequestMessageNotice)
                                    requestNotice.getNext();
                              else
                                 requestNotice = (RequestMessageNotice)
                                    requestMessages.getFirst();
                           } else {
                              requestNotice =
                                 (RequestMessageNotice)
                                 requestNotice.getNext();
                           }
                        } else {
                           requestNotice =
                              (RequestMessageNotice)
                              requestNotice.getNext();
                        }
                     }
                  }
               }
            } else if (event instanceof HeartAttackEvent) {
               String deviceID = ((HeartAttackEvent) event).getDeviceID();
               
               // Remove the heart beat notice for this device
               HeartBeatNotice notice = (HeartBeatNotice)
                  remoteDevices.getFirst();
               while (notice != null &&
                     !notice.deviceID.equals(deviceID)) {
                  notice = (HeartBeatNotice) notice.getNext();
               }
               if (notice != null) {
                  remoteDevices.remove(notice);
               }
               // Remove the request message for this device
               RequestMessageNotice requestNotice =
                  (RequestMessageNotice) requestMessages.getFirst();
               while (requestNotice != null) {
                  if (requestNotice.requestMessage.getReceiverDeviceID()
                        .equals(deviceID)) {
                     // Same step-back pattern as the resend loop. After removal the cursor sits on
                     // the predecessor, or on null, and the shared advance below moves it on.
                     // Every request addressed to the dead device is removed, not just the first.
                     RequestMessageNotice prevNotice = (
                           RequestMessageNotice)
                           requestNotice.getPrev();
                     requestMessages.remove(requestNotice);
                     requestNotice = prevNotice;
                  }
                  if (requestNotice != null) {
                     requestNotice = (RequestMessageNotice)
                        requestNotice.getNext();
                  } else {
                     requestNotice = (RequestMessageNotice)
                        requestMessages.getFirst();
                  }
               }
               
               // The device is now UNREGISTERED
               // Remove the device from the list of devices being
               // registered for heart beats
               // Remove PRD for this device
               communicationManager.unregisterDevice(deviceID);
               removeRemotePRDDevice(deviceID);
               removeRemotePRDData(new URN(deviceID));
            }
         } // end current while
      } // end current run
      
   } // end current PalcomThread
   
   
   /**
    * Class that handles the receivers of remote PRD, as well as requests to
    * remote devices. It is abstract, because the request messages depend
    * of the PRD requested (PRDServiceList, PRDServiceFMDescription,
    * etc.).
    */
   private abstract class ReceiversHandler {
      
      /** The list of ReceiverNotices storing the receivers. */
      private LinkedList receiverLists;
      
      
      ReceiversHandler() {
         receiverLists = new LinkedList();
      }
      
      
      /** Creates a request message for the given local SID. */
      abstract Request createRequest(LocalSID lSID);
      
      
      /**
       * Returns the ReceiverNotice that contains the receivers
       * for a certain PRDData.
       */
      ReceiverNotice getReceivers(URN urn) {
         ReceiverNotice notice = (ReceiverNotice) receiverLists.getFirst();
         while (notice != null && !notice.urn.equals(urn)) {
            notice = (ReceiverNotice) notice.getNext();
         }
         return notice;
      }
      
      /** Returns true if there are no receivers stored, false otherwise. */
      boolean isEmpty() {
         return receiverLists.isEmpty();
      }
      
      
      /**
       * Returns true if a receiver is interested in URNs containing the
       * argument URN.
       */
      boolean receiversInterested(URN urn) {
         ReceiverNotice notice = (ReceiverNotice) receiverLists.getFirst();
         while (notice != null) {
            // This is a prefix test on the string forms, not URN equality.
            if (notice.urn.getString().startsWith(urn.getString())) {
               return true;
            }
            notice = (ReceiverNotice) notice.getNext();
         }
         return false;
      }
      
      
      /**
       * Updates the ReceiverNotice for a particular URN. If there are no
       * receivers interested, it inserts a new receiver and generates a
       * request for the remote PRDData.
       * @return true if a new receiver was added.
       */
      boolean updateReceiver(URN urn, PalcomThread thread) {
         boolean threadAdded = false;
         ReceiverNotice notice = getReceivers(urn);
         // A request goes out only when the first receiver registers for a URN. Later receivers
         // for the same URN get cached data, not a new request.
         if (notice == null) {
            notice = new ReceiverNotice(urn);
            receiverLists.insertLast(notice);
            requestPRDDatas(urn);
         }
         if (!notice.receiverThreads.contains(thread)) {
            notice.receiverThreads.add(thread);
            threadAdded = true;
         }
         return threadAdded;
      }
      
      
      void removeReceiver(URN urn, PalcomThread thread) {
         ReceiverNotice notice = getReceivers(urn);
         if (notice != null) {
            // Only the thread is removed; the ReceiverNotice stays. After the last thread leaves,
            // isEmpty() still returns false, and updateReceiver for that URN will not request
            // again.
            notice.receiverThreads.remove(thread);
         }
      }
      
      
      /**
       * Sends the request message to a particular device asking
       * for remote PRDData.
       */
      void requestPRDDatas(URN urn) {
         // Requests are addressed to the device named by the device part of the URN.
         String deviceID = (urn.getDeviceURN()).toString();
         
         HeartBeatNotice heartBeatNotice = getHeartBeatNotice(deviceID);
         // With no stored heart beat or no discovery selector for the device, nothing is sent or
         // queued, so this request is never retried.
         if (heartBeatNotice != null) {
            Selector remoteSelector =
               heartBeatNotice.heartBeat.getDiscoverySelector();
            if (remoteSelector != null) {
               Request request =
                  createRequest(new LocalSID(urn.toString()));
               Message requestMessage = new Message(request.getXMLData());
               requestMessage.setReceiverDeviceID(deviceID);
               requestMessage.setReceiverSelector(remoteSelector);
               
               boolean sent = pointToPointManager.send(
                     requestMessage, localSelector,
                     urn.getDeviceURN().toString(),
                     remoteSelector, false);
               
               // Only sent requests are queued for timeout and resend.
               if (sent) {
                  requestMessages.insertLast(new RequestMessageNotice(
                        requestMessage, request.getTagName()));
               }
            }
         }
      }
      
      
      /**
       * For all the receivers, generates a request message and sends it to
       * the specified device asking for remote PRDData.
       */
      void requestAllNeeded() {
         requestAllNeeded(new String(""));
      }
      
      void requestAllNeeded(String deviceID) {
         ReceiverNotice notice = (ReceiverNotice) receiverLists.getFirst();
         while (notice != null) {
            Request request = createRequest(new LocalSID(""));
            // Only receivers whose URN's device part equals deviceID get a request.
            if (notice.urn.getDeviceURN().toString().equals(deviceID)) {
               requestPRDDatas(notice.urn);
            }
            notice = (ReceiverNotice) notice.getNext();
         }
      }
      
      
      /** Generates and posts an InfoEvent to the threads interested
       * in THE PRDData.*/
      void firePRDData(URN urn, PRDData PRDData, boolean keepPRDData,
            boolean isRequest) {
         
         ReceiverNotice notice = getReceivers(urn);
         if (notice != null) {
            for (int i = 0; i < notice.receiverThreads.size(); ++i) {
               PalcomThread receiver =
                  (PalcomThread) notice.receiverThreads.get(i);
               receiver.putEvent(new InfoEvent(PRDData, keepPRDData,
                     isRequest));
            }
         }
      }
      
   } // end ReceiversHandler
   
   
   /**
    * Class that handles the receivers of remote PRDServiceList. Is used
    * to create PRDServiceList requests.
    */
   private class PRDServiceListReceiversHandler extends ReceiversHandler {
      
      private PRDServiceListReceiversHandler() {
      }
      
      
      Request createRequest(LocalSID lSID) {
         return new PRDServiceListRequest(lSID);
      }
      
   } // end PRDServiceListReceiversHandler
   
   
   /**
    * Class that handles the receivers of remote PRDServiceFMDescription. Is
    * used to create PRDServiceFMDescription requests.
    */
   private class PRDServiceFMDescriptionReceiversHandler
         extends ReceiversHandler {
      
      private PRDServiceFMDescriptionReceiversHandler() {
      }
      
      
      Request createRequest(LocalSID lSID) {
         return new PRDServiceFMDescriptionRequest(lSID);
      }
      
   } // end PRDServiceFMDescriptionReceiversHandler
   
   
   /**
    * Class that handles the receivers of remote PRDConnection. Is used to
    * create PRDConnection requests.
    */
   private class PRDConnectionReceiversHandler extends ReceiversHandler {
      private PRDConnectionReceiversHandler() {
      }
      
      
      Request createRequest(LocalSID lSID) {
         return new PRDConnectionListRequest();
      }
      
   } // end PRDConnectionReceiversHandler
   
   
   /**
    * This class is used to store request messages. Upon receiving a heart beat
    * the request messages are examined: some of them are resent while some
    * others discarded.
    * This class is never externally visible.
    */
   private class RequestMessageNotice extends Link {
      /** Request Message. */
      Message requestMessage = null;
      
      /** Counter of passed heart beats. */
      int heartBeatCounter = 0;
      
      /**
       * The request's tag name. Together with the receiver device ID, it is used to match an
       * incoming reply to this pending request.
       */
      String requestName = null;
      
      RequestMessageNotice(Message requestMessage, String tagName) {
         this.requestMessage = requestMessage;
         heartBeatCounter = 0;
         requestName = tagName;
      }
   }
   
   
   /**
    * This class is used to store PRDData objects, each in a unique Link.
    */
   private class PRDDataNotice extends Link {
      /** Unique URN of the PRDData. */
      URN urn;
      
      /** The PRDData. */
      PRDData PRDData;
      
      
      /** Constructor. */
      PRDDataNotice(URN urn, PRDData PRDData) {
         this.urn = urn;
         this.PRDData = PRDData;
      }
   }
   
   
   /**
    * This class is used to store PRDDeviceReply objects, each in a unique link.
    */
   private class PRDDeviceReplyNotice extends Link {
      /** Unique deviceID of the PRDDeviceReply. */
      String deviceID;
      
      /** The PRDDeviceReply. */
      PRDDeviceReply PRDDeviceReply;
      
      
      /** Constructor. */
      PRDDeviceReplyNotice(String deviceID, PRDDeviceReply PRDDeviceReply) {
         this.deviceID = deviceID;
         this.PRDDeviceReply = PRDDeviceReply;
      }
   }
   
   
   /**
    * This class is used to store devices that have been registered.
    * Heart beats are stored for each device that had not been seen before.
    */
   private class HeartBeatNotice extends Link {
      /** Unique deviceID of the device associated to the heart beat. */
      String deviceID;
      
      /**
       * The heart beat of a device. Is updated
       * each time a new Heart Beat is received for this device.
       */
      HeartBeat heartBeat;
      
      
      /** Constructor. */
      HeartBeatNotice(String deviceID, HeartBeat heartBeat) {
         this.deviceID = deviceID;
         this.heartBeat = heartBeat;
      }
   }
   
   
   /**
    * This class stores receivers interested in a particular PRDData.
    * Each being only requested once the PRD Data and subsequently
    * all receivers are notified about new responses.
    */
   private class ReceiverNotice extends Link {
      /** Unique URN of the PRDData. */
      URN urn;
      
      /** ArrayList of threads interested on the PRDData. */
      ArrayList receiverThreads;
      
      /** Constructor. */
      ReceiverNotice(URN urn) {
         this.urn = urn;
         receiverThreads = new ArrayList();
      }
   }
   
}
