package ist.palcom.contingency.manager.events;

/**
 * A request to start monitoring a resource for a contingency
 *
 */
public class MonitorContingencyRequest extends Request {

	private ContingencyEvent contingencyEvent;
	
	/**
	 * Creates a monitor request for the given contingency event
	 * @param action Contingency event 
	 * @param requester requester of the monitoring
	 */
	public MonitorContingencyRequest(Object action, Object requester) {		
		super(action,requester);		
		// action must be a ContingencyEvent or null, otherwise a ClassCastException is thrown
		// here. The same object is also kept as the request's action.
		this.contingencyEvent = (ContingencyEvent) action;
	}
	
	/**
	 * Retrieves the contingency event
	 * @return the contingency event
	 */	
	public ContingencyEvent getContingencyEvent() {
		return contingencyEvent;
	}
}
