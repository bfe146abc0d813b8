/*
 * Accepts an abstract service declaration only when it is a SingleServiceDecl. Other declaration
 * kinds and null are rejected, since instanceof is false for null.
 */
package ist.palcom.contingency.manager.filters.decl;

import ist.palcom.contingency.manager.utils.AbstractFilter;
import ist.palcom.resource.descriptor.AbstractServiceDecl;
import ist.palcom.resource.descriptor.SingleServiceDecl;

public class FilterSingleServiceDecl extends AbstractFilter<AbstractServiceDecl> {
	
	@Override
	public boolean satisfies(AbstractServiceDecl service) {
		// Filter out anything that is not a SingleServiceDecl
		if (service instanceof SingleServiceDecl) {
			return true;
		}
		else return false;
	}

}
