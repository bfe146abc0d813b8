/*
 * Asks for a service's description by URN, storing the answer in Query's shared field and exposing
 * it as a PRDService.
 */
package ist.palcom.contingency.manager.events.query;

import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.URN;

public class ServiceQuery extends ResourceQuery {

	/**
	 * @param urn
	 * @param requester
	 * @param isMonitorRequest
	 * @param shouldBeKept
	 */
	public ServiceQuery(URN urn, PalcomThread requester,
			boolean isMonitorRequest, boolean shouldBeKept) {
		super(urn, requester, isMonitorRequest, shouldBeKept);
	}

	/**
	 * @see ist.palcom.contingency.manager.events.query.ResourceQuery#getAnswer()
	 */
	@Override
	public PRDService getAnswer() {
		return (PRDService) answer;
	}
	
	/**
	 * @see ist.palcom.contingency.manager.events.query.ResourceQuery#setAnswer(ist.palcom.resource.descriptor.PRDData)
	 */		
	public void setAnswer(PRDService answer) {
		// Passing the answer up as PRDData reaches Query.setAnswer, which also marks the query as
		// answered.
		super.setAnswer(answer);
	}
}
