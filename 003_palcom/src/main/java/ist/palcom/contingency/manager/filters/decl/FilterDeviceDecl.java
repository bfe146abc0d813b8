/*
 * Keeps only items that are DeviceDecl instances and rejects every other kind of descriptor data,
 * including null, since instanceof is false for null.
 */
package ist.palcom.contingency.manager.filters.decl;

import ist.palcom.contingency.manager.utils.AbstractFilter;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.PRDData;

public class FilterDeviceDecl extends AbstractFilter<PRDData> {
	
	@Override
	public boolean satisfies(PRDData item) {
		// Filter out anything that is not a DeviceDecl
		if (item instanceof DeviceDecl) {
			return true;
		}
		else return false;
	}

}
