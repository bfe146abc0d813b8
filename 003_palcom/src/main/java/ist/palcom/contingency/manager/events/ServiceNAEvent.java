package ist.palcom.contingency.manager.events;

import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.URN;

/**
 * A not available service contingency event
 *
 */
public class ServiceNAEvent extends ContingencyEvent {
	/**
	 * The type of service not available events 
	 */
	public static final String EVENT_TYPE = "serviceNAEvent";

	/**
	 * Creates a new service contingency event
	 * @param requester Thread requesting the event
	 * @param serviceURN URN of the service the event is related to
	 * @param service Declaration of the service
	 * @param shouldKeep boolean indicating if the event should be kept
	 * @param state Contingency event state
	 */
	public ServiceNAEvent(PalcomThread requester, URN serviceURN, ServiceDecl service, boolean shouldKeep, ContingencyState state) {
		// serviceURN is taken as given and is not checked against the URN of the service
		// declaration.
		super(requester,serviceURN,service,shouldKeep, state);
	}
	
	/**
	 * Retrieves the URN of a service given a device URN and a service declaration
	 * @param deviceURN Device URN
	 * @param service Service declaration
	 * @return Service URN (Device URN + leaf of the service URN)
	 */
	private static URN getServiceURN (URN deviceURN, ServiceDecl service) {
		// The leaf is appended directly with no separator. For example, a device URN string D and
		// a leaf string L give the URN string D followed immediately by L.
		return new URN (deviceURN.getString()+service.getURN().getLeaf().getString());
	}
	
	/**
	 * Retrieves the declaration of the service
	 * @return service declaration
	 */
	@Override
	public ServiceDecl getDecl() {
		return (ServiceDecl) decl;
	}	
	
	/**
	 * Sets the service declaration and the URN of the service in contingency 
	 * @param deviceURN Device URN
	 * @param service Service declaration
	 */
	public void setDecl(URN deviceURN, ServiceDecl service) {
		// The inherited setDecl replaces only the declaration. The next line then recomputes urn
		// from the device URN, so both calls are needed to keep the two consistent.
		setDecl(service);
		this.urn=getServiceURN(deviceURN, service);
	}
	
	/**
	 * Retrieves the ontological description of the service
	 * @return ontological description of the service
	 */
	@Override
	public PRDService getInfo() {
		return (PRDService) info;
	}

	/**
	 * @return the event type
	 * @see Event#getEventType()
	 */
	@Override
	public String getEventType() {
		return EVENT_TYPE;
	}

	@Override
	public void rebind(URN newTargetURN) {
		// Only the event URN changes. Unlike DeviceNAEvent.rebind, the service declaration keeps
		// its own URN.
		urn=newTargetURN;
	}
}
