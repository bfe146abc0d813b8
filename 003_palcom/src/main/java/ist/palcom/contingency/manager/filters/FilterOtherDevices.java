package ist.palcom.contingency.manager.filters;

import ist.palcom.contingency.manager.utils.AbstractFilter;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.PRDData;

/**
 * Keeps device declarations other than the one whose URN string equals the given value.
 */
public class FilterOtherDevices extends AbstractFilter<PRDData> {
	private String urn;
	
	public FilterOtherDevices(String urn) {
		this.urn = urn;
	}
	
	@Override
	public boolean satisfies(PRDData item) {
		// Filter out anything that is not a DeviceDecl
		if (item instanceof DeviceDecl) {
			// If it is a DeviceDecl then keep it only if its URN differs from the given one.
			DeviceDecl device = (DeviceDecl)item;
			// A null urn never equals, so in that case every DeviceDecl is kept.
			return !device.getURN().getString().equals(urn);
		}
		else return false;
	}

}
