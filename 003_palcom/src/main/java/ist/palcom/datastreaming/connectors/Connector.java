package ist.palcom.datastreaming.connectors;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.datastreaming.filters.ProducerThread;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.routing.BasicRoutingManager;
import ist.palcom.routing.RoutingManager;
import ist.palcom.routing.util.DSDVRoutingManager;
import ist.palcom.routing.util.RoutingPubSubManager;

/**
 * Class to manage sending and receiving using PointToPoint and Pub/Sub messaging.
 * The Connector is used to transparently send and receive data.
 */
public abstract class Connector {

    //the scheduler
    protected PalcomScheduler scheduler;
    //the communication manager
    protected CommunicationManager communicationManager;
    //the pointToPoint manager
    protected PointToPointManager pointToPointManager;
    //the Pub/Sub manager
    protected RoutingPubSubManager pubSubManager;
    //the ResourceManager
    private ResourceManager resourceManager;
    //the DiscoveryManager
    private DiscoveryManager discoveryManager;
    //the RoutingManager
    private RoutingManager routingManager;
    //the DiscoveryThread
    private DiscoveryThread discoveryThread;
    //The URN of this device
    protected URN myURN;
    //the URN of the communication partner
    protected URN customerURN;
    //the Selector of the communication partner
    protected Selector customerSelector;
    //boolean to check, if there is already a connection
    private boolean isConnected = false;
    //the name of the local deviceService
    private String deviceName;
    //the name of the target service
    private String target;

    /**
     * The constructor creates the PointToPointManager and the
     * PubSubManager. Also, the CommunicationManager and the
     * RoutingManager are initiated.
     * 
     * @param scheduler The PalcomScheduler for the managers.
     * @param mediaManager A MediaManager to send and receive Data
     * @param myURN The URN of the local device
     * @param routing boolean flag, if DSDV Routing is used
     */
    public Connector(PalcomScheduler scheduler, MediaManager mediaManager, URN myURN, boolean routing) {

        this.scheduler = scheduler;
        pubSubManager = new RoutingPubSubManager(scheduler, mediaManager);
        if (routing) {
            routingManager = new DSDVRoutingManager(scheduler, mediaManager,
                    pubSubManager, myURN);
            communicationManager = new CommunicationManager(scheduler, routingManager);
        } else {
            routingManager = new BasicRoutingManager(mediaManager, scheduler);
            communicationManager = new CommunicationManager(scheduler, routingManager);
        }
        pointToPointManager = new PointToPointManager(communicationManager);

        //Set the receive Buffer Size
        if (mediaManager instanceof UDPMediaManager) {
            ((UDPMediaManager) mediaManager).suggestReceiveBufferSize(17000);
        }
        this.myURN = myURN;
    }
    
    /**
     * This method is used to provide a DeviceInfo and a ServiceList.
     * 
     * It creates a thread fir the Discovery tasks.
     * 
     * When the discovery thread has found the target service,
     * it  will directly use the connect method to set up the connection
     * to the other service.
     * 
     * @param deviceInfo The PRDDevice that should be provided
     * @param serviceList The PRDServiceList that should be provided
     * @param target The name of the target service.
     */
    public void startDiscovery(PRDDevice deviceInfo, PRDServiceList serviceList, 
                               String target) {
        this.target = target;
        
        discoveryThread = new DiscoveryThread(deviceInfo, serviceList);
        scheduler.scheduleThread(discoveryThread);
    }

    /**
     * This method is used to provide a DeviceInfo and a single service.
     * 
     * It creates a thread fir the Discovery tasks.
     * 
     * When the discovery thread has found the target service,
     * it  will directly use the connect method to set up the connection
     * to the other service.
     * 
     * @param deviceInfo The PRDDevice that should be provided
     * @param serviceInfo The PRDService that should be provided
     * @param target The name of the target service.
     */
    public void startDiscovery(PRDDevice deviceInfo, PRDService serviceInfo, 
                               String target) {
        this.target = target;
        
        PRDServiceList serviceList = new PRDServiceList(deviceInfo.getURN());
        serviceList.addPRDService(serviceInfo);
        
        discoveryThread = new DiscoveryThread(deviceInfo, serviceList);
        scheduler.scheduleThread(discoveryThread);
    }
    
    /**
     * This method is used to set the customerURN and the customerSelector.
     * The method is used, when the 
     * discovery thread has found the target service.
     *  
     * @param customerURN the URN of the communication partner.
     * @param customerSelector the Selector of the communication partner.
     */
    public void connect(URN customerURN, Selector customerSelector) {
        isConnected = true;
        System.out.println("IS CONNECTED");
        this.customerURN = customerURN;
        this.customerSelector = customerSelector;
    }
    
    /**
     * Method to check, if there is already a connection.
     * 
     * @return boolean
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * The Connector will stop the CommunicationManager and the RoutingManager.
     */
    public void close() {
        communicationManager.stop();
        routingManager.stop();
    }

    /**
     * This method is used to start the receiving of data. It delegates the
     * receiver thread to the PointToPointManager or the PubSubManager,
     * based on what kind of connector it is.
     *
     * @param receiverThread The thread that contains the receiver code
     * @return the Selector for the local device.
     */
    public abstract Selector startReceiving(ProducerThread receiverThread);

    /**
     * This method is used to send a Message. It delegates the sending task
     * to the Point2PointManager or PubSubManager, based on what kind of 
     * connector it is.
     *
     * @param message The Message that needs to be send.
     */
    public abstract void send(Message message);

    /**
     * This Monitor is used to wait for the PRDDevice and the ServiceList to arrive.
     * When a received ServiceList contains the target service,
     * the connection will be initiated.
     */
    private class InfoMonitor extends Monitor {

        //the PRDDevice
        private PRDDevice deviceInfo = null;
        //the ServiceList
        private PRDServiceList serviceList = null;
        //the conditional variable
        private Condition received = new Condition();

        public InfoMonitor(PalcomScheduler scheduler) {
            super(scheduler);
        }

        /**
         * This method is used to notify the waiting thread that one
         * type of info has arrived. If the target was discovered, then
         * the connection to the target is initiated.
         *
         * @param event The InfoEvent that has been received.
         */
        void infoReceived(InfoEvent event) {
            enterMonitor();
            try {
                if (event.getInfo() instanceof PRDDevice) {
                    deviceInfo = (PRDDevice) event.getInfo();
                } else {
                    if (event.getInfo() instanceof PRDServiceList) {
                        serviceList = (PRDServiceList) event.getInfo();
                        for (int i = 0; i < serviceList.getNumPRDService(); i++) {
                            PRDService service = serviceList.getPRDService(i);
                            System.out.println("FOUND SERVICE: "+ service.getName()+" , "+service.getContentType());
                            System.out.println("LOOKING FOR: "+target);
                            if (service.getName().equals(target)) {
                                connect(service.getURN(), service.getSelector());
                            }

                        }
                    }
                }
                received.causeAll();
            } finally {
                exitMonitor();
            }
        }

        PRDDevice waitUntilDeviceInfo() {
            enterMonitor();
            try {
                while (deviceInfo == null) {
                    received.await();
                }
                return deviceInfo;
            } finally {
                exitMonitor();
            }
        }

        PRDServiceList waitUntilServiceList() {
            enterMonitor();
            try {
                while (serviceList == null) {
                    received.await();
                }
                return serviceList;
            } finally {
                exitMonitor();
            }
        }
    }

    /**
     * This Thread is responsible for publishing the local services and
     * discovering the target device.
     */
    private class DiscoveryThread extends PalcomPriorityThread {

        private final PRDDevice deviceInfo;
        private final PRDServiceList serviceList;

        /**
         * The constructor stores the information to be provided.
         * The DiscoveryManager, the ResourceManager and the InfoThread
         * are created when the thread runs.
         * 
         * @param deviceInfo The PRDDevice that should be provided
         * @param serviceList The PRDServiceList that should be provided
         */
        public DiscoveryThread(PRDDevice deviceInfo,
                PRDServiceList serviceList) {
            this.deviceInfo = deviceInfo;
            this.serviceList = serviceList;
            System.out.println("CREATING NEW DISCOVERY THREAD");
        }

        @Override
        public void run() {
            System.out.println("STARTING TO RUN DISCOVERY");
            //creates the DiscoveryManager and the ResourceManager
            discoveryManager = new DiscoveryManager(scheduler, pointToPointManager,
                    communicationManager, deviceInfo);

            resourceManager = new ResourceManager(scheduler, pointToPointManager,
                    communicationManager, deviceInfo);

            //creates an InfoMonitor
            InfoMonitor infoMonitor = new InfoMonitor(scheduler);

            //creates an InfoThread for the InfoMonitor
            PalcomThread infoThread = new InfoThread(resourceManager,
                    infoMonitor);

            //registers the InfoThread at the resource manager
            resourceManager.updatePRDDeviceReceiver(infoThread);
            //starts the InfoThread
            scheduler.scheduleThread(infoThread);

            //publishes the ServiceInfo
            discoveryManager.updateLocalServiceList(serviceList);
            //announces the device and answers discovery requests
            discoveryManager.start();

            //starts the resourceManager
            resourceManager.start();
        }
    }

    /**
     * The InfoThread is responsible for receiving a PRDInfoEvent.
     * The InfoThread is used by a resourceManager to receive InfoEvents.
     * If a InfoEvent arrives, the thread notifies the InfoMonitor.
     *
     */
    private class InfoThread extends PalcomPriorityThread {

        private ResourceManager resourceManager;
        private InfoMonitor infoMonitor;

        /**
         * The constructor creates the InfoThread and sets the
         * ResourceManager and the InfoMonitor.
         * 
         * @param discoveryManager The local ResourceManager
         * @param infoMonitor The local InfoMonitor
         */
        InfoThread(ResourceManager discoveryManager, InfoMonitor infoMonitor) {
            this.resourceManager = discoveryManager;
            this.infoMonitor = infoMonitor;
        }

        @Override
        public void run() {
            while (true) {
                //waits for an InfoEvent
                InfoEvent event = (InfoEvent) waitEvent();

                //gets the deviceURN
                URN deviceURN = event.getInfo().getDeviceURN();

                //registers for the other infos
                resourceManager.updatePRDServiceListReceiver(deviceURN, this);
                //notifies the InfoMonitor that the info has arrived
                infoMonitor.infoReceived(event);
            }
        }
    }
}
