/*
 * Matches devices whose full URN equals a stored URN, and reuses that test as a comparator that
 * places matching devices before others.
 */
package ist.palcom.contingency.manager.filters.info;

import ist.palcom.contingency.manager.utils.AbstractFilter;
import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.URN;

import java.util.Comparator;

public class SameDeviceFilter extends AbstractFilter<Device> implements Comparator<Device> {

	private URN deviceURN;
	
	/**
	 * Until setDeviceURN supplies a URN, satisfies returns false for every device.
	 */
	public SameDeviceFilter() {
		deviceURN = null;
	}
	
	public SameDeviceFilter(URN deviceURN) {
		this.deviceURN = deviceURN;
	}
	
	/**
	 * Setter method used to set the device URN to compare against.
	 * @param deviceURN URN of the device to compare against
	 */
	public void setDeviceURN(URN deviceURN) {
		this.deviceURN = deviceURN;
	}
	
	@Override
	public boolean satisfies(Device device) {
		if (deviceURN != null) {
			return device.getURN().equals(deviceURN);
		}
		return false;
	}

	/**
	 * Null devices sort after non-null ones. Among non-null devices, a match precedes a non-match,
	 * so sorting with this comparator brings the device with the stored URN to the front.
	 */
	public int compare(Device device1, Device device2) {
		if (device1 != null) {
			if (device2 != null) {
				if (satisfies(device1)) {
					if (satisfies(device2)) {
						return 0;
					}
					else {
						return -1;
					}
				}
				else if (satisfies(device2)) {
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
			if (device2 != null) {
				return 1;
			}
			else {
				return 0;
			}
		}
	}
	
	public boolean equals(Device device) {
		return satisfies(device);
	}

}
