package ist.palcom.contingency.manager.events.query;

import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.URN;

public abstract class ResourceQuery extends Query {

	private URN urn;
	private boolean isMonitorRequest;
	/**
	 * This flag and isMonitorRequest can be changed after construction. shouldBeKept is protected
	 * so subclasses can read it directly.
	 */
	protected boolean shouldBeKept;

	/**
	 * @param urn
	 */
	public ResourceQuery(URN urn, PalcomThread requester, boolean isMonitorRequest, boolean shouldBeKept) {
		// The constructor takes requester as a PalcomThread, which is what the getRequester cast
		// below relies on.
		super(requester);
		this.urn=urn;
		this.isMonitorRequest=isMonitorRequest;
		this.shouldBeKept=shouldBeKept;
	}
	
	/**
	 * @return the shouldBeKept
	 */
	public boolean isShouldBeKept() {
		return shouldBeKept;
	}

	/**
	 * @param shouldBeKept the shouldBeKept to set
	 */
	public void setShouldBeKept(boolean shouldBeKept) {
		this.shouldBeKept = shouldBeKept;
	}

	/**
	 * @return the urn
	 */
	public URN getURN() {
		return urn;
	}

	/**
	 * @return the requester
	 */
	@Override
	public PalcomThread getRequester() {
		// This cast holds as long as subclasses leave the protected requester field as the
		// constructor set it.
		return (PalcomThread) requester;
	}

	/**
	 * @return the answer
	 */
	@Override
	public PRDData getAnswer() {
		// This cast holds while answers only come through the PRDData-typed setters. A non-PRDData
		// object passed to Query.setAnswer would make it throw.
		return (PRDData) answer;
	}

	/**
	 * @param answer
	 */
	public void setAnswer(PRDData answer) {
		super.setAnswer(answer);
	}

	/**
	 * @return the isMonitorRequest
	 */
	public boolean isMonitorRequest() {
		return isMonitorRequest;
	}

	/**
	 * @param isMonitorRequest the isMonitorRequest to set
	 */
	public void setMonitorRequest(boolean isMonitorRequest) {
		this.isMonitorRequest = isMonitorRequest;
	}
	
}
