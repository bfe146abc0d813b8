/*
 * Keeps only items that are ServiceDecl instances and rejects every other kind of descriptor data,
 * including null, since instanceof is false for null.
 */
package ist.palcom.contingency.manager.filters.decl;

import ist.palcom.contingency.manager.utils.AbstractFilter;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.ServiceDecl;

public class FilterServiceDecl extends AbstractFilter<PRDData> {
	
	@Override
	public boolean satisfies(PRDData item) {
		// Filter out anything that is not a ServiceDecl
		if (item instanceof ServiceDecl) {
			return true;
		}
		else return false;
	}

}
