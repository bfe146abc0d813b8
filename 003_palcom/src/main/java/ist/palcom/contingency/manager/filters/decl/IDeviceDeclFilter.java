/*
 * Contract for filters that reduce a device declaration list by a per-device satisfies test.
 */
package ist.palcom.contingency.manager.filters.decl;

import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.DeviceDeclList;

public interface IDeviceDeclFilter {
	public DeviceDeclList filter(DeviceDeclList devices);
	public boolean satisfies(DeviceDecl device);
}
