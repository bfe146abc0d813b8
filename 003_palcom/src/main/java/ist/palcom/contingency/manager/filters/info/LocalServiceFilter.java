/*
 * Tests whether a service runs on a given local device by comparing the device part of the
 * service's URN with that of the stored URN. The same test is reused as a comparator that orders
 * local services first.
 */
package ist.palcom.contingency.manager.filters.info;

import ist.palcom.contingency.manager.utils.AbstractFilter;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.URN;

import java.util.Comparator;

public class LocalServiceFilter extends AbstractFilter<Service> implements Comparator<Service> {
	private URN deviceURN;
	
	/**
	 * With no URN set, satisfies rejects everything until setLocalDevice is called.
	 */
	public LocalServiceFilter() {
		deviceURN = null;
	}
	
	public LocalServiceFilter(URN hostingDeviceURN) { 
		this.deviceURN = hostingDeviceURN;
	}
	
	public void setLocalDevice(URN deviceURN) {
		this.deviceURN = deviceURN;
	}
	
	public void setLocalDevice(String deviceURN) {
		this.deviceURN = new URN(deviceURN);
	}
	
	@Override
	public boolean satisfies(Service service) {
		if (deviceURN != null) {
			return service.getInfo().getURN().getDevicePart().equals(deviceURN.getDevicePart());
		}
		return false;
	}

	/**
	 * Non-null sorts before null, and local before non-local. For example, a local and a remote
	 * service give -1, and two remote services give 0.
	 */
	public int compare(Service service1, Service service2) {
		if (service1 != null) {
			if (service2 != null) {
				if (satisfies(service1)) {
					if (satisfies(service2)) {
						return 0;
					}
					else {
						return -1;
					}
				}
				else if (satisfies(service2)) {
					return 1;
				}
				else {
					return 0;
				}
			}
			else {
				return -1;
			}
		}
		else {
			if (service2 != null) {
				return 1;
			}
			else {
				return 0;
			}
		}
	}
	
	public boolean equals(Service service) {
		return satisfies(service);
	}

}
