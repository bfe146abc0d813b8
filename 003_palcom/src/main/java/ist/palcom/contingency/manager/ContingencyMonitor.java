package ist.palcom.contingency.manager;

import ist.palcom.contingency.manager.events.ContingencyEvent;
import ist.palcom.contingency.manager.events.DeviceNAEvent;
import ist.palcom.contingency.manager.events.ServiceNAEvent;
import ist.palcom.contingency.manager.events.query.DeviceQuery;
import ist.palcom.contingency.manager.events.query.ResourceQuery;
import ist.palcom.contingency.manager.events.query.ServiceQuery;
import ist.palcom.contingency.manager.helpers.ResourceHelper;
import ist.palcom.contingency.manager.utils.Logger;
import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.AbstractService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class looks for any contingency request by checking if the corresponding
 * resource goes down. If it is the case then it sends a contingency event
 * to the requester.
 *  
 */
public class ContingencyMonitor extends AbstractService implements IContingencyMonitor {
	/**
	 * Tag passed to Logger.print so this service's messages can be told apart.
	 */
	private static final String PREFIX = "[ContingencyMonitor]";

	//threads and threads list
	private RequestReceiverThread requestReceiverThread = new RequestReceiverThread();
	private NotifyReceiverThread notifyReceiverThread = new NotifyReceiverThread();
	/**
	 * Where resource queries go; while it is null, queryResource only logs and the query is lost,
	 * with no retry.
	 */
	private PalcomThread resourceDirectoryThread;
	
	//Monitored devices and services.
	private MonitorList monitors = new MonitorList();
	
	/**
	 * constructor
	 * @param context			The device context
	 * @param urnLeaf			The URN leaf
	 * @param serviceName		The service name
	 * @throws IOException		Any error that someway occurs
	 */
	public ContingencyMonitor(DeviceContext context, String urnLeaf,
			String serviceName) throws IOException {
		super(context, urnLeaf, serviceName, createServiceProxy(serviceName));
	}
	
	/**
	 * Creates the service proxy.
	 * @return the service proxy
	 */
	private static ServiceProxy createServiceProxy(String serviceName) {
		// The proxy carries the same name the service registers under.
		ServiceProxy sd = new ServiceProxy(serviceName);	
		return sd;
	}

	@Override
	public void registerResourceDirectoryThread(PalcomThread thread) {
		// Only one directory thread is kept; registering again silently drops the earlier one
		// apart from this log line.
		if(resourceDirectoryThread != null) {
			Logger.print(PREFIX, "WARNING! registerResourceDirectoryThread", "this replaces the previously registered thread.");
		}
		this.resourceDirectoryThread = thread;
	}

	@Override
	public void unregisterResourceDirectoryThread() {
		this.resourceDirectoryThread = null;
	}

	/**
	 * Requesters put ContingencyEvents on this thread to start or stop monitoring.
	 */
	public PalcomThread getContingencyMonitorThread() {
		return this.requestReceiverThread;
	}
	
	@Override
	public void start() throws IOException {
		super.start();
		// Scheduled only after super.start() succeeds, so no request is handled by a service that
		// failed to start.
		context.getScheduler().scheduleThread(requestReceiverThread);
		context.getScheduler().scheduleThread(notifyReceiverThread);
		Logger.print(PREFIX, "started");
	}
	
	@Override
	public void stop() throws IOException {
		// Both receiver loops end before the base service stops.
		requestReceiverThread.terminate();
		notifyReceiverThread.terminate();
		super.stop();
	}

	@Override
	public void handleResourceQuery(ResourceQuery query) {
		// Lookup goes through ResourceHelper.sameURN, not URN.equals.
		MonitorNotice notice = this.monitors.getMonitor(query.getURN()); 
		
		//get contingency request type
		String eventType = "";
		if(query instanceof DeviceQuery) {
			eventType = "deviceNAEvent";
		}
		else if(query instanceof ServiceQuery) {
			eventType = "serviceNAEvent";
		}
		
		//search for the corresponding pending contingency
		ContingencyEvent contingency = notice.getContingency(eventType);
		// Only the first pending contingency of this event type for the resource is answered.
		if(contingency != null) {
			//if pending contingency found
			
			//if answer is not empty then the resource have been found
			if(query.getAnswer() != null) {
				//set state OK
				contingency.setState(ContingencyEvent.ContingencyState.OK);
				//generate query
				query.setMonitorRequest(true);
				// The same query object is sent back as a monitor request with its answer cleared,
				// so the directory keeps watching and a later reply tells whether the resource is
				// still present.
				query.setAnswer(null);
				this.queryResource(query);
			}
			//else the resource was not present in the resource directory
			else {
				//set state OCCURRED
				contingency.setState(ContingencyEvent.ContingencyState.OCCURRED);
				//remove the event from the pending contingencies list
				notice.removeContingency(eventType);
			}
			
			//send the event to the requester
			contingency.getRequester().putEvent(contingency);
		}
		else {
			Logger.print(PREFIX, "corresponding contingency not found");
		}
	}

	@Override
	public void queryResource(ResourceQuery query) {
		// Queries are dropped, not queued, when no directory thread is registered.
		if(this.resourceDirectoryThread != null)
			this.resourceDirectoryThread.putEvent(query);
		else
			Logger.print(PREFIX, "WARNING! queryResource", "resourceDirectoryThread not registered");
	}
	
	/**
	 * Used to check if the resource corresponding to the contingency event is present or not.
	 * @param ce
	 */
	private void checkContingency(ContingencyEvent ce) {
		ResourceQuery query = null;
		
		// Only these two event types map to a resource query; anything else is logged and ignored.
		if( (ce instanceof DeviceNAEvent) || (ce instanceof ServiceNAEvent) ) {
			//create corresponding query
			query = getResourceQuery(ce.getURN(), true);
			
			//query resource directory to check if resource is present.
			if(query != null)
				queryResource(query);
		}
		else {
			Logger.print(PREFIX, "contingency event not supported", ce.getClass());
		}
	}
	
	/**
	 * Creates the corresponding query to check if the specified resource is present.
	 * @param urn				The resource URN.
	 * @param shouldBeKept		specify the mode for the query.
	 * @see ResourceQuery#setMonitorRequest(boolean)
	 * @return
	 */
	private ResourceQuery getResourceQuery(URN urn, boolean shouldBeKept) {
		if(ResourceHelper.isDevice(urn)) {
			// Replies are routed to notifyReceiverThread, so answers arrive in
			// NotifyReceiverThread.run. Returns null for a URN that is neither a device nor a
			// service, and callers then send nothing.
			return new DeviceQuery(urn, this.notifyReceiverThread, 
							false, shouldBeKept);
		}
		else if(ResourceHelper.isService(urn)) {
			return new ServiceQuery(urn, this.notifyReceiverThread, 
					false, shouldBeKept);
		}
		return null;
	}
	
	/**
	 * This thread receives a contingency event and decides whether to monitor a corresponding
	 * resource or not.
	 */
	private class RequestReceiverThread extends PalcomPriorityThread {
		@Override
		public void run() {
			Logger.print(PREFIX, "running");
			// Never returns on its own; stop() ends it through terminate().
			while(true) {
				Event e = waitEvent();
				if(e instanceof ContingencyEvent) {
					ContingencyEvent contingency = (ContingencyEvent) e;
					
					//this is a new request
					if(contingency.eventShouldBeKept())
						handleMonitoringRequest(contingency);
					//this is the request to stop monitoring
					else
						handleStopMonitoringRequest(contingency);
				}
				else {
					Logger.print(PREFIX, "ContingencyMonitor: event not supported", e.getClass());
				}
			}
		}
		
		/**
		 * This handles the new monitoring request. It recognizes the event type that is requested
		 * to monitor and adds it to the monitor list.
		 * @param e		The ContingencyEvent
		 */
		private void handleMonitoringRequest(ContingencyEvent e) {
			//NOTE addEventToMonitor only accept event type specified
			
			if( (e instanceof ServiceNAEvent) || (e instanceof DeviceNAEvent) ) {
				//get the service monitor notice and add the contingency event
				monitors.addEventToMonitor(e);
			}
			else {
				Logger.print(PREFIX, "contingency event type not supported", e.getClass());
			}
		}
		
		/**
		 * Handles the request to stop to monitor a contingency event.
		 * @param ce
		 */
		private void handleStopMonitoringRequest(ContingencyEvent ce) {
			ResourceQuery query = null;
			
			if( (ce instanceof DeviceNAEvent) || (ce instanceof ServiceNAEvent) ) {
				// A query with shouldBeKept false asks the directory to drop its listener for this
				// URN.
				query = getResourceQuery(ce.getURN(), false);
				
				//ask to remove query listener on resource directory
				if(query != null) queryResource(query);
				
				//stop monitor
				MonitorNotice notice = monitors.getMonitor(ce.getURN());
				if(notice != null) {
					// Removes the first contingency of this type for the URN, whichever requester
					// added it. The notice stays in the list even if it becomes empty.
					notice.removeContingency(ce.getEventType());
				}
			}
			else {
				Logger.print(PREFIX, "contingency event type not supported", ce.getClass());
			}
		}
	}
	
	private class NotifyReceiverThread extends PalcomPriorityThread {
		@Override
		public void run() {
			while(true) {
				Event e = waitEvent();
				//an InfoEvent means that a resource went DOWN
				//unless the info should be kept
				if(e instanceof InfoEvent) {
					InfoEvent ie = (InfoEvent) e;
					
					PRDData info = ie.getInfo();
					// A kept info does not fire anything here.
					if(ie.infoShouldBeKept())			continue;
					
					// PRDService is tested before PRDDevice, so an info that is both fires only
					// serviceNAEvent.
					if(info instanceof PRDService)	
						fireContingencyEvent(info.getURN(), "serviceNAEvent");
					else if(info instanceof PRDDevice)
						fireContingencyEvent(info.getURN(), "deviceNAEvent");
				}
				//on device down answer the resource is empty which means that the resource
				//has not been found in the resource directory, and finally a contingency should be
				//fired.
				else if(e instanceof ResourceQuery) {
					handleResourceQuery((ResourceQuery) e);
				}
			}
		}
		
		/**
		 * Fire the contingency event to the requester
		 * @param urn
		 * @param eventToFire
		 */
		private void fireContingencyEvent(URN urn, String eventToFire) {
			//generates/fires the corresponding contingency event
			MonitorNotice notice = monitors.getMonitor(urn);
			// No notice means nobody asked to monitor this URN.
			if(notice == null) return;
			
			//fire the event, only events of the specified type.
			Iterator<ContingencyEvent> iter = notice.contingencyEvents.iterator();
			ContingencyEvent contingency = null;
			// Every matching contingency is sent marked OCCURRED. Unlike handleResourceQuery, it
			// stays in the list, so it fires again on the next DOWN info.
			while(iter.hasNext()) {
				contingency = iter.next();
				
				//check if eventToFire == contingency type
				if(contingency.getEventType().equals(eventToFire)) {
					contingency.setState(ContingencyEvent.ContingencyState.OCCURRED);
					contingency.getRequester().putEvent(contingency);
				}
			}
		}
	}
	
	/**
	 * This class describe a resource which is or was monitored, along with a list
	 * of ContingencyEvents
	 */
	private class MonitorNotice {
		URN urn;
		List<ContingencyEvent> contingencyEvents;
		
		/**
		 * constructor
		 * @param urn		The resource URN which is monitored.
		 */
		MonitorNotice(URN urn) {
			this.urn = urn;
			this.contingencyEvents = new ArrayList<ContingencyEvent>();
		}
		
		/**
		 * Adds the contingency to the event if it is not being monitored yet.
		 * @param ce	The contingency event to add
		 * @return		indicating if the event was added
		 */
		public boolean addContingency(ContingencyEvent ce) {
			// At most one contingency per event type per resource. A second request of the same
			// type, even from another requester, is refused.
			if(!isMonitoring(ce.getEventType()))
				return this.contingencyEvents.add(ce);
			return false;
		}
		
		/**
		 * Remove the contingency event from the resource to monitor.
		 * If it is not present it does nothing and return false, else it
		 * removes the event and return true
		 * @param ce	The contingency event to remove.
		 * @return indicating if the event was removed
		 */
		public boolean removeContingency(ContingencyEvent ce) {
			// Removing null finds nothing and returns false, which is what happens when no
			// contingency of the given type exists.
			if(this.contingencyEvents.contains(ce))
				return this.contingencyEvents.remove(ce);
			return false;
		}
		
		/**
		 * Remove the contingency event from the resource to monitor.
		 * If it is not present it does nothing and return false, else it
		 * removes the event and return true
		 * @param contingencyType	The contingency type event to remove. 
		 * @return	indicating if the event was removed
		 */
		public boolean removeContingency(String contingencyType) {
			return removeContingency(getContingency(contingencyType));
		}
		/**
		 * Is this resource being monitored for that concrete event?
		 * @param ce	The contingency event to search
		 * @return		indicating if that resource is being monitored
		 */
		public boolean isMonitoring(ContingencyEvent ce) {
			return this.contingencyEvents.contains(ce);
		}

		/**
		 * Is this resource being monitored for that concrete event?
		 * @param eventType	The String representing the ContingencyEvent
		 * @return		indicating if that resource is being monitored
		 */
		public boolean isMonitoring(String eventType) {
			Iterator<ContingencyEvent> iter = this.contingencyEvents.iterator();
			while(iter.hasNext()) {
				ContingencyEvent contingency = iter.next();
				if(contingency.getEventType().equals(eventType)) {
					return true;
				}
			}
			return false;	
		}
		
		/**
		 * Returns the contingency saved that answers eventType
		 * @param eventType		The String representing the ContingencyEvent
		 * @return				The ContingencyEvent if it is found, else null
		 */
		public ContingencyEvent getContingency(String eventType) {
			Iterator<ContingencyEvent> iter = this.contingencyEvents.iterator();
			while(iter.hasNext()) {
				ContingencyEvent contingency = iter.next();
				if(contingency.getEventType().equals(eventType)) {
					return contingency;
				}
			}
			return null;
		}
	}
	
	/**
	 * Control the list of resources to monitor
	 */
	private class MonitorList {
		private List<MonitorNotice> monitors;
		
		public MonitorList() {
			monitors = new ArrayList<MonitorNotice>();
		}
		
		/**
		 * Return the corresponding MonitorNotice if it is present
		 * @param urn		The URN to search
		 * @return			The MonitorNotice corresponding. null if it is not present
		 */
		public MonitorNotice getMonitor(URN urn) {
			Iterator<MonitorNotice> iter = this.monitors.iterator();
			while(iter.hasNext()) {
				MonitorNotice notice = iter.next();
				// Linear scan; the first notice whose URN matches is returned.
				if(ResourceHelper.sameURN(urn, notice.urn))
					return notice;
			}
			return null;
		}
		
		/**
		 * Add an event to monitor.
		 * @param e		The ContingencyEvent
		 */
		private void addEventToMonitor(ContingencyEvent e) {
			//get the service monitor notice and add the contingency event
			MonitorNotice monitor = getMonitor(e.getURN());
			//if nothing is being monitored for that urn then create the notice
			if(monitor == null) {
				monitor = new MonitorNotice(e.getURN());
				// MonitorList never removes a notice once it has been created.
				monitors.add(monitor);
			}
			// isMonitoring(e) tests the event itself, and addContingency then refuses another
			// event of the same type. The presence check runs only when the event was actually
			// added.
			if(!monitor.isMonitoring(e)) {
				if(monitor.addContingency(e)) {
					//first request of this type for this resource:
					//check whether the resource is present.
					checkContingency(e);	
				}
			}	
		}
		
	}
	
}
