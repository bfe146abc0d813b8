/*
 * Keeps service entries that a pluggable SameResourceTypeRelation judges to be the same resource
 * type as a reference declaration.
 */
package ist.palcom.contingency.manager.filters.decl;

import ist.palcom.contingency.manager.measures.SameResourceTypeRelation;
import ist.palcom.resource.descriptor.AbstractServiceDecl;
import ist.palcom.resource.descriptor.SingleServiceDecl;

public class SameServiceDeclTypeFilter extends AbstractServiceDeclFilter {
	
	private SameResourceTypeRelation equiv;
	private SingleServiceDecl decl;
	
	public SameServiceDeclTypeFilter(SingleServiceDecl decl, SameResourceTypeRelation equiv) {
		this.decl  = decl;
		this.equiv = equiv;
	}
	
	@Override
	public boolean satisfies(AbstractServiceDecl service) {
		// The reference goes first and the candidate second; the candidate must be a
		// SingleServiceDecl or the cast throws.
		return equiv.isSameResource(decl, (SingleServiceDecl) service);
	}

	/**
	 * Swapping the reference lets one instance be reused to filter for another declaration.
	 */
	public void setDecl(SingleServiceDecl decl) {
		this.decl = decl;
	}

	public void setEquivalenceRelation(SameResourceTypeRelation equiv) {
		this.equiv = equiv;
	}

}
