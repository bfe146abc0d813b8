/*
 * Keeps only service entries whose inner declaration is a SingleServiceDecl and drops other
 * declaration kinds; a null declaration is also dropped.
 */
package ist.palcom.contingency.manager.filters.decl;

import ist.palcom.resource.descriptor.AbstractServiceDecl;
import ist.palcom.resource.descriptor.SingleServiceDecl;

public class SingleServiceDeclFilter extends AbstractServiceDeclFilter {
	
	@Override
	public boolean satisfies(AbstractServiceDecl service) {
		// Filter out anything that is not a SingleServiceDecl
		if (service instanceof SingleServiceDecl) {
			return true;
		}
		else return false;
	}

}
