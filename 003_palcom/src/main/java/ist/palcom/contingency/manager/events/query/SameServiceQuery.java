/*
 * Queries about a service on a given hosting device, deriving the service URN from the device URN
 * before the superclass is built.
 */
package ist.palcom.contingency.manager.events.query;

import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.SingleServiceDecl;
import ist.palcom.resource.descriptor.URN;

public class SameServiceQuery extends SameResourceQuery {
	
	/**
	 * @param requester
	 * @param hostingDevice
	 * @param service
	 * @param isMonitorRequest
	 * @param shouldBeKept
	 */
	public SameServiceQuery(PalcomThread requester, URN hostingDevice,
			ServiceDecl service, boolean isMonitorRequest, boolean shouldBeKept) {
		// getServiceURN is static because no instance method can run inside the call to super.
		super(requester, getServiceURN (hostingDevice,service), service, isMonitorRequest, shouldBeKept);
	}

	private static URN getServiceURN (URN deviceURN, ServiceDecl service) {
		if (service.getDecl() instanceof SingleServiceDecl) {
			SingleServiceDecl decl = (SingleServiceDecl)service.getDecl();
			// A device URN string D and a suffix S give D/S; the result is printed to standard
			// output before being wrapped in a URN.
			String serviceURN = deviceURN.getString() + '/' + decl.getURNSuffix();
			System.out.println(serviceURN);
			return new URN (serviceURN);
		} else {
			// only single services are supported
			return null;
		}
	} 
	
	/**
	 * @see ist.palcom.contingency.manager.events.query.SameResourceQuery#getDecl()
	 */
	@Override
	public ServiceDecl getDecl() {
		return (ServiceDecl) decl;
	}

}
