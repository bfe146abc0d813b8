package ist.palcom.contingency.manager.events;

/**
 * A request to stop monitoring a resource for a contingency
 *
 */
public class StopMonitoringContingencyRequest extends Request {

	private ContingencyEvent contingencyEvent;
	
	/**
	 * Creates a stop monitor request for the given contingency event
	 * @param contingencyEvent Contingency event
	 * @param requester requester of the stop
	 */
	public StopMonitoringContingencyRequest(Object contingencyEvent, Object requester) {
		super(contingencyEvent,requester);
		// contingencyEvent must be a ContingencyEvent or null, otherwise a ClassCastException is
		// thrown. The same object is also kept as the request's action.
		this.contingencyEvent = (ContingencyEvent) contingencyEvent;
	}
	
	/**
	 * Retrieves the contingency event
	 * @return the contingency event
	 */	
	public ContingencyEvent getContingencyEvent() {
		return contingencyEvent;
	}
}
