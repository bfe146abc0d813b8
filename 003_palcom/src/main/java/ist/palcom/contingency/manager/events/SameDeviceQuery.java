package ist.palcom.contingency.manager.events;

import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.ServiceDeclList;
import ist.palcom.resource.descriptor.URN;

/**
 * Contingency manager B to A query
 *
 */
public class SameDeviceQuery extends SameResourceQuery {
	
	/**
	 * The list is stored as given. It is package-visible and not final, so classes in this package
	 * can replace it.
	 */
	ServiceDeclList services;

	/**
	 * Creates a new B to A query
	 * @param requester thread that requested the resource
	 * @param eventURN event URN query is associated with
	 * @param decl resource declaration
	 * @param resourceURN resource URN
	 * @param services services provided by the device
	 */
	public SameDeviceQuery(Object requester, URN eventURN, PRDData decl, URN resourceURN, ServiceDeclList services) {
		// eventURN identifies the contingency event and resourceURN identifies the device being
		// asked about. The two are kept separately.
		super(requester,eventURN,decl,resourceURN);
		this.services=services;
	}

	/**
	 * Gets the services hosted by the device whose URN is the one associated with the query
	 * @return services
	 */
	public ServiceDeclList getHostedServices() {
		return services;
	}
}
