/*
 * Adds a resource declaration to a ResourceQuery; it is final and fixed at construction, and
 * subclasses narrow getDecl by casting it.
 */
package ist.palcom.contingency.manager.events.query;

import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.URN;

public abstract class SameResourceQuery extends ResourceQuery {

	protected final PRDData decl;

	public SameResourceQuery(PalcomThread requester, URN urn, PRDData decl, boolean isMonitorRequest, boolean shouldBeKept) {
		super(urn, requester, isMonitorRequest, shouldBeKept);
		this.decl = decl;
	}

	/**
	 * @return the decl
	 */
	public PRDData getDecl() {
		return decl;
	}
}
