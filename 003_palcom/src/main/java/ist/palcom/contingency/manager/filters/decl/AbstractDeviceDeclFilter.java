/*
 * Builds a new device list that holds, in their original order, the entries that pass satisfies.
 * The default satisfies accepts everything, so subclasses only override the test.
 */
package ist.palcom.contingency.manager.filters.decl;

import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.DeviceDeclList;

public abstract class AbstractDeviceDeclFilter implements IDeviceDeclFilter {
	
	public DeviceDeclList filter(DeviceDeclList devices) {
		// A null list gives null rather than an empty list.
		if (devices != null) {
			DeviceDeclList filteredDevices = new DeviceDeclList();
			for (int i = 0; i < devices.getNumDeviceDecl(); i++) {
				DeviceDecl device = devices.getDeviceDecl(i);
				if (satisfies(device)) {
					filteredDevices.addDeviceDecl(device);
				}
			}
			return filteredDevices;
		}
		else return null;
	}

	public boolean satisfies(DeviceDecl device) {
		return true;
	}
	
}
