package ist.palcom.contingency.manager.events;

import ist.palcom.resource.descriptor.URN;

/**
 * A query within the context of a contingency resolution process
 *
 */
public class ContingencyQuery extends Query {
	
	/**
	 * This names the contingency event the query belongs to, not the resource being asked about.
	 * SameResourceQuery holds that URN separately.
	 */
	private URN eventURN;
	
	/**
	 * Creates a query from a requester for a resource
	 * @param requester requester of the query
	 * @param eventURN URN of the contingency event related to this query
	 */
	public ContingencyQuery(Object requester, URN eventURN) {
		super(requester);
		this.eventURN=eventURN;
	}
	
	/**
	 * Retrieves the URN of the contingency event related to this query
	 * @return URN of the contingency event related to this query
	 */
	public URN getEventURN() {
		return eventURN;
	}
}
