/*
 * Accepts a service when the relation given at construction judges it the same type as the fixed
 * reference description.
 */
package ist.palcom.contingency.manager.filters.info;

import ist.palcom.contingency.manager.measures.SameResourceTypeRelation;
import ist.palcom.contingency.manager.utils.AbstractFilter;
import ist.palcom.resource.descriptor.Service;

public class SameServiceTypeFilter extends AbstractFilter<Service> {

	private final SameResourceTypeRelation serviceEquivRelation;
	private final Object serviceDesc;
	
	public SameServiceTypeFilter(SameResourceTypeRelation serviceEquivRelation, Object serviceDesc) {
		this.serviceEquivRelation = serviceEquivRelation;
		this.serviceDesc = serviceDesc;
	}
	
	@Override
	public boolean satisfies(Service alternate) {
		// The fields are final, so one instance always compares against the same reference; the
		// reference is passed first and the candidate second.
		return serviceEquivRelation.isSameResource(serviceDesc, alternate);
	}

}
