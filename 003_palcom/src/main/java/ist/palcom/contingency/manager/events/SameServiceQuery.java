package ist.palcom.contingency.manager.events;

import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.URN;

/**
 * Contingency manager B to A query
 *
 */
public class SameServiceQuery extends SameResourceQuery {

	/**
	 * Creates a new B to A query
	 * @param requester thread that requested the resource
	 * @param eventURN event URN query is associated with
	 * @param decl resource declaration
	 * @param resourceURN resource URN
	 */
	public SameServiceQuery(Object requester, URN eventURN, PRDData decl, URN resourceURN) {
		// This adds nothing to SameResourceQuery. Receivers tell service queries apart from device
		// queries by class.
		super(requester,eventURN,decl, resourceURN);
	}

}
