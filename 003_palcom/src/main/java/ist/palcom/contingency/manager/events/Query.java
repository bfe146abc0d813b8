package ist.palcom.contingency.manager.events;

import ist.palcom.palcomthreads.Event;

/**
 * A query
 *
 */
public class Query extends Event {

	private Object requester;
	
	/**
	 * Creates a query from a requester
	 * @param requester requester of the query
	 */
	public Query(Object requester) {
		// The requester is untyped, so subclasses pass through whatever object asked.
		this.requester=requester;
	}
	
	/**
	 * Retrieves the requester
	 * @return requester of the query
	 */
	public Object getRequester() {
		return requester;
	}
}
