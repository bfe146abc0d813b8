/*
 * Accepts services whose URN device part differs from that of the hosting device URN given at
 * construction.
 */
package ist.palcom.contingency.manager.filters.info;

import ist.palcom.contingency.manager.utils.AbstractFilter;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.URN;

public class RemoteServiceFilter extends AbstractFilter<Service> {
	private URN deviceURN;
	
	public RemoteServiceFilter(URN hostingDeviceURN) {
		deviceURN = hostingDeviceURN;
	}
	
	@Override
	public boolean satisfies(Service service) {
		// deviceURN must not be null here, since unlike LocalServiceFilter this class has no null
		// check.
		return !service.getInfo().getURN().getDevicePart().equals(deviceURN.getDevicePart());
	}

}
