/*
 * Runs as a service that watches one assembly at a time and tries to replace devices in it that
 * become unavailable. All incoming events go into a single priority thread. An InfoEvent carrying
 * a PRDAssembly starts or stops monitoring. Starting filters the assembly's resources, builds one
 * "not available" contingency per device or service, and posts each contingency to the registered
 * monitoring thread. When a contingency arrives in state OCCURRED, a query is posted to the
 * registered resource directory thread. When an answered device query returns, the device is
 * rebound, and remove/add declaration commands are posted to the registered edit-command thread.
 * The assembly, the resource list and the state are shared by the outer methods and the inner
 * classes. Each peer thread must be registered before the step that posts to it.
 */
package ist.palcom.contingency.manager;

import ist.palcom.assemblies.AddDeclCommandEvent;
import ist.palcom.assemblies.RemoveDeclCommandEvent;
import ist.palcom.contingency.manager.events.ContingencyEvent;
import ist.palcom.contingency.manager.events.DeviceNAEvent;
import ist.palcom.contingency.manager.events.ServiceNAEvent;
import ist.palcom.contingency.manager.events.query.SameDeviceQuery;
import ist.palcom.contingency.manager.events.query.SameResourceQuery;
import ist.palcom.contingency.manager.events.query.SameServiceQuery;
import ist.palcom.contingency.manager.filters.FilterOtherDevices;
import ist.palcom.contingency.manager.filters.decl.FilterDeviceDecl;
import ist.palcom.contingency.manager.helpers.ResourceHelper;
import ist.palcom.contingency.manager.utils.Logger;
import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceDeclList;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.SingleServiceDecl;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.AbstractService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This service is responsible for handling contingency events.
 */
public class ContingencyManager extends AbstractService implements IContingencyManager {

	/**
	 * Tag passed as the first argument of every Logger.print call in this class.
	 */
	private static final String PREFIX = "[ContingencyManager]";
   
	/**
	 * WAIT_ON_ASSEMBLY is the only state in which monitorAssembly accepts an assembly. Contingency
	 * events and queries are processed only in MONITORING, so exactly one assembly is monitored at
	 * a time.
	 */
	public enum ContingencyManagerState {
		WAIT_ON_ASSEMBLY, MONITORING;
	}

	/** the contingencyThread to handle events */
	private ContingencyThread contingencyThread;
	
	/**
	 * Receives contingency events to start monitoring (shouldBeKept true) or stop monitoring
	 * (false). It must be registered before monitorAssembly runs, since monitorEvent posts to it
	 * directly.
	 */
	private PalcomThread contingencyMonitoringThread;
	
	/**
	 * Receives the RemoveDeclCommandEvent and AddDeclCommandEvent objects posted by
	 * ReconnectionHandler when a resource is swapped.
	 */
	private PalcomThread editCommandReceiverThread;
	
	/**
	 * Receives SameResourceQuery events, both unanswered queries forwarded from the loop and new
	 * ones built by handleContingencyEvent.
	 */
	private PalcomThread resourceDirectoryThread;

	/** the Assembly we are responsible for */
	private PRDAssembly assembly = null; 
	
	// handlers of disconnected resource
	private DeviceReconnectionHandler deviceReconnection;
	/**
	 * Chosen per resource type by getReconnectionHandler: device declarations go to the device
	 * handler, and service declarations go to the service handler.
	 */
	private ServiceReconnectionHandler serviceReconnection;

	/** list of monitored resources */
	private ResourceList monitoredResources;
	
	/** state of the contingency manager */
	private ContingencyManagerState state;

    /**
     * Create a ContingencyManager
     * @param devContext the device context
     * @param urnLeaf a urn
     * @param serviceName the name of the service
     * @throws IOException if an error occurs
     */
    public ContingencyManager(DeviceContext devContext, String urnLeaf,
    		String serviceName) throws IOException {
    	
        // createServiceProxy is static so that it can be evaluated inside the super(...) argument
        // list, before the instance exists.
        super(devContext, urnLeaf,serviceName, createServiceProxy(serviceName));
        // The thread is only created here, and it runs once start() hands it to the scheduler.
        contingencyThread= new ContingencyThread();
        
        deviceReconnection = new DeviceReconnectionHandler();
        serviceReconnection = new ServiceReconnectionHandler();
        
        // Stays null until selectResources runs. Only MONITORING code reads it, which keeps it
        // from being touched while it is null.
        monitoredResources = null;
        state = ContingencyManagerState.WAIT_ON_ASSEMBLY;
    }
      
    public static ServiceProxy createServiceProxy(String serviceName) {
        ServiceProxy proxy= new ServiceProxy(serviceName);
        return proxy;
    }
    
    // methods to handle events
    
	public void putEvent(Event event) {
		// Every event, whatever its type, is queued to the contingency thread, whose run loop
		// handles them one by one.
		contingencyThread.putEvent(event);
	}

	@Override
	public void putContingencyEvent(ContingencyEvent event) {
		contingencyThread.putEvent(event);
	}
	
	// methods to handle registered objects
	
	private void monitorEvent(ContingencyEvent event) {
		contingencyMonitoringThread.putEvent(event);
	}
	
	private void queryResource(SameResourceQuery query) {
		resourceDirectoryThread.putEvent(query);
	}
	
    /**
     * Starts the service and schedules the contingency thread.
     */
    public void start() throws IOException {
        super.start();        
        // Scheduling after super.start() means events are processed only once the service itself
        // has started.
        context.getScheduler().scheduleThread(contingencyThread);
        Logger.print(PREFIX, "started");
    }    
    
    /**
     * Called when the service should stop.
     */
    public void stop() throws IOException {       
        // The contingency thread is terminated before the service stops.
        contingencyThread.terminate();
		super.stop();
    }   
      
    public void registerEditCommandReceiverThread(PalcomThread t) {
    	// A second registration replaces the earlier thread, and only a warning is logged.
    	if (editCommandReceiverThread != null) {
    		Logger.print(PREFIX, "WARNING!", "registerEditCommandReceiverThread: this replaces the previously registered thread.");
    	}
    	this.editCommandReceiverThread = t;
    }
    
    public void unregisterEditCommandReceiverThread(PalcomThread t) {
    	this.editCommandReceiverThread = null;
    }
    
    public void registerContingencyMonitoringThread(PalcomThread t) {
    	if (contingencyMonitoringThread != null) {
    		Logger.print(PREFIX, "WARNING!", "registerResourceMonitoringThread: this replaces the previously registered thread.");
    	}
    	this.contingencyMonitoringThread = t;
    }
 
    public void unregisterContingencyMonitoringThread(PalcomThread t) {
    	this.contingencyMonitoringThread = null;
    }
    
    public void registerResourceDirectoryThread(PalcomThread t) {
    	if (resourceDirectoryThread != null) {
    		Logger.print(PREFIX, "WARNING!", "registerResourceDirectoryThread: this replaces the previously registered thread.");
    	}
    	resourceDirectoryThread = t;
    }
    
    public void unregisterResourceDirectoryThread(PalcomThread t) {
    	resourceDirectoryThread = null;
    }
    
    // methods for inner classes
    
	public ContingencyThread getContingencyThread() {
		return contingencyThread;
	}

	@Override
	public void monitorAssembly(PRDAssembly ai) {
		// The order matters: selectResources fills monitoredResources, selectContingencies
		// attaches events to each entry, and monitorContingencies posts them. While in MONITORING,
		// any further assembly is silently ignored.
		switch (state) {
		case WAIT_ON_ASSEMBLY:
			Logger.print(PREFIX, "monitoring contingencies on", ai.getName());
			assembly = ai;
			selectResources(assembly);
			selectContingencies(monitoredResources);
			monitorContingencies(monitoredResources);
			state = ContingencyManagerState.MONITORING;
			break;
		default:
			break;
		}
	}

	@Override
	public void stopMonitoringAssembly(PRDAssembly ai) {
		switch (state) {
		case MONITORING:
			/* remove resources and related contingencies only if they
			 * pertain to the same assembly
			 */
			if (ResourceHelper.sameURN(ai.getURN(), assembly.getURN())) {
				Logger.print(PREFIX, "stopped monitoring contingencies on", ai.getName());
				Iterator<ResourceNotice> iter = monitoredResources.iterator();
				while (iter.hasNext()) {
					ResourceNotice notice = iter.next();
					Iterator<ContingencyEvent> contIterator = notice.contingencyEvents.iterator();
					while (contIterator.hasNext()) {
						ContingencyEvent contingency = contIterator.next();
						// Each contingency is sent to the monitor with shouldBeKept false and
						// removed from its notice. Afterwards the notice itself is removed, so the
						// list ends up empty.
						unregisterContingency(contingency);
						contIterator.remove();
					}
					iter.remove();
				}
				// Returning to WAIT_ON_ASSEMBLY lets the next assembly InfoEvent be accepted.
				state = ContingencyManagerState.WAIT_ON_ASSEMBLY;
			}
			break;
		default:
			break;
		}
	}
	
    private void unregisterContingency(ContingencyEvent contingency) {
    	// The false flag tells the monitoring thread to drop this contingency rather than keep it.
    	contingency.setShouldBeKept(false);
    	monitorEvent(contingency);
	}
	
	/**
	 * Select the resources of interest for the specified Assembly.
	 * @param ai the Assembly specification of which we want the contingencies to be handled
	 */
	private void selectResources(PRDAssembly ai) {
		// Resources pass FilterDeviceDecl first, then FilterOtherDevices keyed on the URN of the
		// device running the assembly. Each kept resource is indexed by its URN resolved within
		// the assembly.
		List<PRDData> resources = new FilterOtherDevices(context.getDeviceInfo().getURN().getString()).filter(new FilterDeviceDecl().filter(ResourceHelper.getResources(ai)));
		// A fresh ResourceList replaces any list left from an earlier assembly.
		monitoredResources = new ResourceList();
		Iterator<PRDData> iter = resources.iterator();
		while (iter.hasNext()) {
			PRDData resource = iter.next();
			// addResource keeps only ServiceDecl, PRDService, DeviceDecl and PRDDevice entries,
			// and other data types are dropped.
			monitoredResources.addResource(ResourceHelper.getURN(ai, resource), resource);
		}
	}

	/**
	 * Select the contingencies of interests for each monitored resource. 
	 * @param monitoredResources the list of monitored resources
	 */
	private void selectContingencies(ResourceList monitoredResources) {
		Iterator<ResourceNotice> iter = monitoredResources.iterator();
		while (iter.hasNext()) {
			ResourceNotice resource = iter.next();
			// Contingencies are built from the declaration taken from the assembly (defaultInfo),
			// not from any later-bound device.
			resource.addContingencies(createContingencies(resource.getDefaultInfo()));
		}
	}
	
	/**
	 * Create contingency events for the specified resource.
	 * @param info a resource declaration in an Assembly ({@link DeviceDecl} or {@link ServiceDecl})
	 * @return a list of contingency events pertaining to the specified resource
	 */
	private List<ContingencyEvent> createContingencies(PRDData info) {
		// A resource of any other type gets an empty list, so it is tracked without any
		// contingency.
		if (info instanceof DeviceDecl)
			return createContingencies((DeviceDecl) info);
		if (info instanceof ServiceDecl)
			return createContingencies((ServiceDecl) info);
		return new ArrayList<ContingencyEvent>();
	}
	
	private List<ContingencyEvent> createContingencies(DeviceDecl device) {
		List<ContingencyEvent> contingencies = new ArrayList<ContingencyEvent>();
		// A device gets exactly one DeviceNAEvent. It carries the services the assembly hosts on
		// that device, starts in state OK and is flagged to be kept.
		contingencies.add(
				new DeviceNAEvent(
						contingencyThread, 
						device, 
						ResourceHelper.getHostedServices(assembly, device), 
						true, 
						ContingencyEvent.ContingencyState.OK));
		return contingencies;
	}

	private List<ContingencyEvent> createContingencies(ServiceDecl service) {
		List<ContingencyEvent> contingencies = new ArrayList<ContingencyEvent>();
		URN serviceURN = ResourceHelper.getURN(assembly, service);
		// A service whose URN cannot be resolved in the assembly gets no contingency at all.
		if (serviceURN != null)
			contingencies.add(new ServiceNAEvent(contingencyThread, serviceURN, service, true, ContingencyEvent.ContingencyState.OK));
		return contingencies;
	}
	
	/**
	 * Monitor the previously specified contingency events for each resource in the list. 
	 * @param monitoredResources the list of monitored resources
	 */
	private void monitorContingencies(ResourceList monitoredResources) {
		Iterator<ResourceNotice> resIter = monitoredResources.iterator();
		while (resIter.hasNext()) {
			ResourceNotice resource = resIter.next();
			Iterator<ContingencyEvent> contIter = resource.contingencyIterator();
			while (contIter.hasNext()) {
				monitorContingency(contIter.next());
			}
		}
	}
	
	/**
	 * Logs the contingency event for further monitoring on a specified resource.
	 * @param contingency the contingency event to monitor
	 */
	private void monitorContingency(ContingencyEvent contingency) {
		contingency.setShouldBeKept(true);	// the contingency should be kept in the list of handleable contingency events
		monitorEvent(contingency);
	}
	
	// inner classes

	private class ContingencyThread extends PalcomPriorityThread {
		
		/** 
		 * Run forever.
		 * The contingencyThread waits for events in a blocking manner
		 * and processes each one it receives.
		 */
		public void run() {
			Logger.print(PREFIX, "running");
			// The loop has no exit condition of its own, and each pass blocks in waitEvent until
			// an event arrives.
			while (true) {
				Event event = waitEvent();
				
				/* if the information declared by the event should be monitored (not stopped) or not */
				if (event instanceof InfoEvent) {
					InfoEvent ie = (InfoEvent) event;
					PRDData info = ie.getInfo();
					if (ie.infoShouldBeKept()) {
						if (info instanceof PRDAssembly) {
							// The assembly handed to monitorAssembly is the result of fullCopy,
							// not the object held by the event.
							monitorAssembly((PRDAssembly) ((PRDAssembly) info).fullCopy());
						}
					} else {
						if (info instanceof PRDAssembly) {
							// Only the URN of this assembly is compared in stopMonitoringAssembly.
							stopMonitoringAssembly((PRDAssembly) info);
						}
					}
				}
				
				/* continue process, for events other than InfoEvents */
				switch (state) {
				case MONITORING:
					if (event instanceof ContingencyEvent) {
						ContingencyEvent contingency = (ContingencyEvent) event;
						// Only contingencies in state OCCURRED are acted on; those in state OK or
						// SOLVING are ignored.
						if (contingency.getState().equals(ContingencyEvent.ContingencyState.OCCURRED)) {
							Logger.print(PREFIX, "contingency event occurred on", contingency.getURN() + ", " + contingency.getEventType());
							handleContingencyEvent(contingency);
						}
					} else if (event instanceof SameResourceQuery) {
						SameResourceQuery query = (SameResourceQuery) event;
						// An answered query is handled here. An unanswered one is flagged as a
						// monitor request and forwarded to the resource directory thread.
						if (query.getAnswer() != null) {
							handleResourceQuery(query);
						} else {
							query.setMonitorRequest(true);
							queryResource(query);
						}
					}
					break;
				default:
					break;
				}
			}
		}
		
		private void handleContingencyEvent(ContingencyEvent contingency) {
			if (contingency instanceof DeviceNAEvent || contingency instanceof ServiceNAEvent) {
				// The contingency is marked SOLVING before the query for a replacement resource is
				// posted.
				contingency.setState(ContingencyEvent.ContingencyState.SOLVING);
				queryResource(getResourceQuery(contingency.getDecl()));
			} else {
				Logger.print(PREFIX, "contingency event not supported", contingency.getClass());
			}
		}

		private void handleResourceQuery(SameResourceQuery query) {
			// Only device answers lead to a replacement; an answered SameServiceQuery is just
			// logged.
			if (query instanceof SameDeviceQuery) {
				handleResourceQuery((SameDeviceQuery) query);
			} else {
				Logger.print(PREFIX, "handling of the query not supported", query.getClass());
			}
		}

		private void handleResourceQuery(SameDeviceQuery query) {
			DeviceDecl queried = query.getDecl();
			PRDDevice available = (PRDDevice) query.getAnswer();
			// The notice is found by the URN carried in the query, which is the URN of the missing
			// resource.
			ResourceNotice notice = monitoredResources.getNotice(query.getURN());
			if (notice != null) {
				// The contingency is looked up by the event-type string, and the result is null
				// when the notice holds no device contingency.
				DeviceNAEvent deviceLost = (DeviceNAEvent) notice.getContingency("deviceNAEvent");
				if (deviceLost != null) {
					// The answered device is bound to the notice whether or not the assembly
					// actually changes.
					notice.bind(available);
					// The replacement declaration keeps the old name ID but takes the URN of the
					// answered device.
					DeviceDecl newDeviceDecl = new DeviceDecl(deviceLost.getDecl().getNameID(), query.getAnswer().getURN());
					// Example: a lost device with URN A is answered by URN B. Since A differs from
					// B, a remove and an add are posted, and the event goes to OK, is rebound to
					// B, and the notice is renamed to B so later lookups find it. If B equals A,
					// nothing changes and the event keeps its current state.
					if (reconnectResource(assembly, queried, newDeviceDecl)) {
						Logger.print(PREFIX, "replaced " + query.getURN() + " by", newDeviceDecl.getURN());
						deviceLost.setState(ContingencyEvent.ContingencyState.OK);
						deviceLost.rebind(query.getAnswer().getURN());
						notice.urn = query.getAnswer().getURN();
					}
					// The contingency is posted again with shouldBeKept true in both outcomes, so
					// monitoring of it continues.
					monitorContingency(deviceLost);
				}
			}
		}

		private boolean reconnectResource(PRDAssembly ai, PRDData oldInfo, PRDData newInfo) {
			ReconnectionHandler handler = getReconnectionHandler(oldInfo);
			// Types without a handler are never reconnected and report false.
			if (handler != null)
				return handler.reconnect(ai, oldInfo, newInfo);
			return false;
		}
		
		private SameResourceQuery getResourceQuery(PRDData decl) {
			if (decl instanceof DeviceDecl) {
				return getResourceQuery((DeviceDecl) decl);
			} else if (decl instanceof ServiceDecl) {
				return getResourceQuery((ServiceDecl) decl);
			}
			return null;
		}

		private SameResourceQuery getResourceQuery(DeviceDecl device) {
			// The query receives a fullCopy of the services the assembly hosts on the device.
			ServiceDeclList services = (ServiceDeclList) ResourceHelper.getHostedServices(assembly, device).fullCopy();
			return new SameDeviceQuery(this, device, services, false, true);
		}

		private SameResourceQuery getResourceQuery(ServiceDecl service) {
			// The cast requires the service's inner declaration to be a SingleServiceDecl,
			// otherwise it throws ClassCastException.
			SingleServiceDecl singleService = (SingleServiceDecl) service.getDecl();
			URN hostingDevice = ResourceHelper.getHostingDevice(assembly, singleService);
			return new SameServiceQuery(this, hostingDevice, service, false, true);
		}
		
		private ReconnectionHandler getReconnectionHandler(PRDData info) {
			if (info instanceof DeviceDecl || info instanceof PRDDevice)
				return deviceReconnection;
			if (info instanceof ServiceDecl || info instanceof PRDService)
				return serviceReconnection;
			return null;
		}
	}
	
	private abstract class ReconnectionHandler {
	
		/**
		 * Replace an old resource with a new one in an Assembly if a reconnection is needed.
		 * @param assembly an Assembly
		 * @param oldInfo a resource present in the Assembly
		 * @param newInfo a new resource that should replace the old one
		 * @return true if the old resource was successfully replaced by the new one in the specified Assembly, false if it was not necessary
		 */
		public boolean reconnect(PRDAssembly assembly, PRDData oldInfo, PRDData newInfo) {
			// The old declaration's remove command is posted before the new declaration's add
			// command.
			if (shouldReconnect(oldInfo, newInfo)) {
				removeDeclFromAssembly(assembly, oldInfo);
				addDeclToAssembly(assembly, newInfo);
				return true;
			}
			return false;
		}

		protected abstract boolean shouldReconnect(PRDData oldInfo, PRDData newInfo);
		
		protected abstract PRDData getResourceDecl(PRDAssembly assembly, URN urn);

		protected abstract PRDData createResourceDecl(PRDAssembly assembly, PRDData oldInfo, URN newURN);
		
		private void removeDeclFromAssembly(PRDAssembly assembly, PRDData decl) {
			// The edit-command thread must be registered, otherwise putEvent is called on null.
			editCommandReceiverThread.putEvent(new RemoveDeclCommandEvent(assembly, decl));
		}
		
		private void addDeclToAssembly(PRDAssembly assembly, PRDData decl) {
			editCommandReceiverThread.putEvent(new AddDeclCommandEvent(assembly, decl));
		}
	}
	
	private class DeviceReconnectionHandler extends ReconnectionHandler {
		
		@Override
		protected boolean shouldReconnect(PRDData oldInfo, PRDData newInfo) {
			// Any difference between the two URN strings triggers a reconnection.
			if (!getURN(oldInfo).equals(getURN(newInfo)))
				return true;
			return false;
		}

		protected String getURN(PRDData desc) {
			if (desc instanceof DeviceDecl)
				return desc.getURN().getString();
			if (desc instanceof PRDDevice)
				return desc.getURN().getString();
			if (desc instanceof ServiceDecl)
				return desc.getURN().getString();
			if (desc instanceof PRDService)
				return desc.getURN().getString();
			return "";
		}
		
		@Override
		protected PRDData getResourceDecl(PRDAssembly assembly, URN urn) {
			// Finds the device declaration that the assembly holds under the given URN.
			return assembly.lookupDevice(urn);
		}
		
		@Override
		protected PRDData createResourceDecl(PRDAssembly assembly, PRDData oldDevice, URN newURN) {
			DeviceDecl oldDeviceDecl = (DeviceDecl) oldDevice;
			// The new declaration keeps the old name ID and takes only the new URN.
			return new DeviceDecl(oldDeviceDecl.getNameID(), newURN);
		}
	}

	private class ServiceReconnectionHandler extends ReconnectionHandler {
		
		@Override
		protected boolean shouldReconnect(PRDData oldInfo, PRDData newInfo) {
			// Reconnection is considered only when both sides are ServiceDecl and their URN
			// strings differ.
			if (oldInfo instanceof ServiceDecl && newInfo instanceof ServiceDecl) {
				if (!oldInfo.getURN().getString().equals(newInfo.getURN().getString())) {
					return true;
				}
			}
			return false;
		}
		
		@Override
		protected PRDData getResourceDecl(PRDAssembly assembly, URN urn) {
			return assembly.lookupService(urn);
		}
		
		@Override
		protected PRDData createResourceDecl(PRDAssembly assembly, PRDData oldService, URN newURN) {
			ServiceDecl oldServiceDecl = (ServiceDecl) oldService;
			// The result is built from the old declaration's local name and inner declaration.
			return new ServiceDecl(oldServiceDecl.getLocalName(), oldServiceDecl.getDecl());
		}
	}

	private class ResourceList {
		
		private List<ResourceNotice> monitoredResources;
		
		public ResourceList() {
			this.monitoredResources = new ArrayList<ResourceNotice>();
		}
		
		/**
		 * Returns whether an entry was added. Each supported type is wrapped in a DeviceNotice or
		 * a ServiceNotice, and other types return false.
		 */
		public boolean addResource(URN urn, PRDData data) {
			if (data instanceof ServiceDecl) {
				return monitoredResources.add(new ServiceNotice(urn, (ServiceDecl) data));
			} else if (data instanceof PRDService) {
				return monitoredResources.add(new ServiceNotice(urn, (PRDService) data));
			} else if (data instanceof DeviceDecl) {
				return monitoredResources.add(new DeviceNotice(urn, (DeviceDecl) data));
			} else if (data instanceof PRDDevice) {
				return monitoredResources.add(new DeviceNotice(urn, (PRDDevice) data));
			}
			return false;
		}
		
		/**
		 * Renames the matching notice and rebinds every contingency it holds; an unknown URN is
		 * ignored.
		 */
		public void reconnectResource(URN oldURN, URN newURN) {
			ResourceNotice resource = getNotice(oldURN);
			if (resource != null)
				resource.reconnect(newURN);
		}
		
		public Iterator<ResourceNotice> iterator() {
			return monitoredResources.iterator();
		}
		
		public ContingencyEvent getContingency(URN urn, String eventType) {
			ResourceNotice resource = getNotice(urn);
			if (resource != null)
				return resource.getContingency(eventType);
			return null;
		}
		
		/**
		 * Linear search that returns the first notice whose URN matches according to
		 * ResourceHelper.sameURN, or null if none does.
		 */
		public ResourceNotice getNotice(URN urnToFind) {
			Iterator<ResourceNotice> iter = monitoredResources.iterator();
			while (iter.hasNext()) {
				ResourceNotice resource = iter.next();
				if (ResourceHelper.sameURN(resource.urn, urnToFind))
					return resource;
			}
			return null;
		}
	}
	
	private abstract class ResourceNotice {
		
		protected URN urn;
		/**
		 * defaultInfo is the declaration taken from the assembly and never changes. myInfo is the
		 * available resource set later by bind.
		 */
		protected final PRDData defaultInfo;
		protected PRDData myInfo;
		protected final List<ContingencyEvent> contingencyEvents;
		
		public ResourceNotice(URN urn, PRDData info) {
			this.urn = urn;
			this.defaultInfo = info;
			this.myInfo = null;
			this.contingencyEvents = new ArrayList<ContingencyEvent>();
		}

		public URN getURN() {
			return urn;
		}
		
		public URN getInfoURN() {
			// Callable only after bind has set myInfo, since myInfo starts as null.
			return myInfo.getURN();
		}

		public PRDData getDefaultInfo() {
			return defaultInfo;
		}

		public PRDData getInfo() {
			return myInfo;
		}

		public boolean addContingency(ContingencyEvent ce) {
			// Duplicates are rejected through contains, which relies on the events' equals method.
			if (!contingencyEvents.contains(ce))
				return contingencyEvents.add(ce);
			return false;
		}

		public boolean addContingencies(List<ContingencyEvent> contingencies) {
			// True if at least one contingency in the list was newly added.
			boolean added = false;
			Iterator<ContingencyEvent> iter = contingencies.iterator();
			while (iter.hasNext()) {
				if (addContingency(iter.next()))
					added = true;
			}
			return added;
		}
		
		public ContingencyEvent getContingency(String eventType) {
			Iterator<ContingencyEvent> iter = contingencyEvents.iterator();
			while (iter.hasNext()) {
				ContingencyEvent contingency = iter.next();
				// Returns the first contingency whose event type matches, or null if none does.
				if (contingency.getEventType().equals(eventType))
					return contingency;
			}
			return null;
		}
		
		public boolean removeContingency(ContingencyEvent ce) {
			return contingencyEvents.remove(ce);
		}
		
		public abstract void bind(PRDData available);
		
		public void reconnect(URN newURN) {
			// The notice's URN and every contingency's binding move to the new URN together.
			urn = newURN;
			Iterator<ContingencyEvent> iter = contingencyEvents.iterator();
			while (iter.hasNext()) {
				iter.next().rebind(newURN);
			}
		}
		
		public Iterator<ContingencyEvent> contingencyIterator() {
			return contingencyEvents.iterator();
		}
	}

	private class DeviceNotice extends ResourceNotice {

		public DeviceNotice(URN urn, PRDDevice info) {
			super(urn, info);
		}
		
		public DeviceNotice(URN urn, DeviceDecl info) {
			super(urn, info);
		}
		
		@Override
		public void bind(PRDData available) {
			// Only a non-null PRDDevice replaces myInfo, and anything else leaves it unchanged.
			if (available != null && available instanceof PRDDevice)
				myInfo = available;
		}
	}
	
	private class ServiceNotice extends ResourceNotice {
		
		public ServiceNotice(URN urn, PRDService info) {
			super(urn, info);
		}
		
		public ServiceNotice(URN urn, ServiceDecl info) {
			super(urn, info);
		}
		
		@Override
		public void bind(PRDData available) {
			// Only a non-null PRDService replaces myInfo, and anything else leaves it unchanged.
			if (available != null && available instanceof PRDService)
				myInfo = available;
		}
	}
}
