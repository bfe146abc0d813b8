package ist.palcom.contingency.manager.events;

import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.URN;

/**
 * Contingency manager B to A query
 *
 */
public abstract class SameResourceQuery extends ContingencyQuery {
	
	/**
	 * These fields are protected and not final, so subclasses may replace them. resourceURN is the
	 * resource being checked, which is distinct from the eventURN kept by ContingencyQuery.
	 */
	protected PRDData decl;
	protected URN resourceURN; 
	/**
	 * Creates a new query to be sent from B to A
	 * @param requester thread that requested the resource
	 * @param eventURN event URN query is associated with
	 * @param decl resource declaration
	 * @param resourceURN resource URN
	 */
	public SameResourceQuery(Object requester, URN eventURN, PRDData decl, URN resourceURN) {
		super(requester,eventURN);
		this.decl=decl;
		this.resourceURN=resourceURN;
	}

	/**
	 * @return the decl
	 */
	public PRDData getDecl() {
		return decl;
	}

	/**
	 * @return the resourceURN
	 */
	public URN getResourceURN() {
		return resourceURN;
	}	
}
