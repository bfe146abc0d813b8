/*
 * Accepts a device when a pluggable SameResourceTypeRelation judges it the same type as a stored
 * reference description, which may be any object.
 */
package ist.palcom.contingency.manager.filters.info;

import ist.palcom.contingency.manager.measures.SameResourceTypeRelation;
import ist.palcom.contingency.manager.utils.AbstractFilter;
import ist.palcom.resource.descriptor.Device;

public class SameDeviceTypeFilter extends AbstractFilter<Device> {

	private SameResourceTypeRelation deviceEquivRelation;
	private Object deviceDesc;
	
	/**
	 * Built without a reference, the filter rejects every device until setDeviceDesc is called.
	 */
	public SameDeviceTypeFilter(SameResourceTypeRelation deviceEquivRelation) {
		this.deviceEquivRelation = deviceEquivRelation;
		this.deviceDesc = null;
	}
	
	public SameDeviceTypeFilter(SameResourceTypeRelation deviceEquivRelation, Object deviceDesc) {
		this.deviceEquivRelation = deviceEquivRelation;
		this.deviceDesc = deviceDesc;
	}
	
	@Override
	public boolean satisfies(Device alternate) {
		// Both the relation and the reference must be set; if either is null, the device is
		// rejected instead of being compared.
		if ((deviceEquivRelation != null) && (deviceDesc != null)) {
			return deviceEquivRelation.isSameResource(deviceDesc, alternate);
		}
		return false;
	}

	public void setDeviceDesc(Object deviceDesc) {
		this.deviceDesc = deviceDesc;
	}

	public void setDeviceEquivRelation(SameResourceTypeRelation deviceEquivRelation) {
		this.deviceEquivRelation = deviceEquivRelation;
	}

}
