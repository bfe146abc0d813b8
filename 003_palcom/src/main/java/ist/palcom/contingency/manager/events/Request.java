/*
 * Carries an action and its requester as an event; both are stored as given and returned unchanged
 * by the getters.
 */
package ist.palcom.contingency.manager.events;

import ist.palcom.palcomthreads.Event;

/**
 * A request
 *
 */
public class Request extends Event {
	private Object action;
	private Object requester;
	
	public Request (Object action,Object requester) {
		this.action = action;
		this.requester = requester;
	}
	
	public Object getRequester() {
		return this.requester;
	}
	
	public Object getAction () {
		return this.action;
	}

}
