/*
 * Asks for a device's description; the constructor passes everything to ResourceQuery, and the
 * answer lives in Query's shared answer field, read back as a PRDDevice.
 */
package ist.palcom.contingency.manager.events.query;

import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.URN;

public class DeviceQuery extends ResourceQuery {

	/**
	 * @param urn
	 * @param requester
	 * @param isMonitorRequest
	 * @param shouldBeKept
	 */
	public DeviceQuery(URN urn, PalcomThread requester,
					   boolean isMonitorRequest, boolean shouldBeKept) {
		super(urn, requester, isMonitorRequest, shouldBeKept);
	}

	/**
	 * @see ist.palcom.contingency.manager.events.query.ResourceQuery#getAnswer()
	 */
	@Override
	public PRDDevice getAnswer() {
		// Casts the stored answer: null stays null, and an answer of another PRDData type throws
		// ClassCastException.
		return (PRDDevice) answer;
	}
	
	/**
	 * @see ist.palcom.contingency.manager.events.query.ResourceQuery#setAnswer(ist.palcom.resource.descriptor.PRDData)
	 */		
	public void setAnswer(PRDDevice answer) {
		super.setAnswer(answer);
	}
	
}
