package ist.palcom.contingency.manager.events;

import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.URN;

/**
 * A contingency event
 *
 */
public abstract class ContingencyEvent extends Event implements Cloneable {

	/**
	 * The type of this event
	 */
	public static final String EVENT_TYPE = "contingencyEvent";
	
	/**
	 * The requester is fixed at construction. urn, decl and info are protected so subclasses can
	 * retarget the event in rebind and setDecl without the setters.
	 */
	private 		final PalcomThread	requester;
	protected 		URN 	urn;
	protected		PRDData	decl;		
	/**
	 * info is not set by the constructor, so getInfo returns null until setInfo is called.
	 */
	protected 		PRDData	info;
	/**
	 * The constructor sets this, but it can be changed later through setShouldBeKept and is what
	 * eventShouldBeKept reports.
	 */
	private 		boolean	shouldKeep;
	private 		ContingencyState state;
    
	/**
	 * The event states
	 */
    public enum ContingencyState {
    	/** The resource is ok */
        OK,
        /** The contingency is being solved (solved event is expected) */
        SOLVING,
        /** The contingency has ocurred */
        OCCURRED;
    } 

    /**
     * Creates a new contingency event
     * @param requester Requester of the event
     * @param urn URN of the resource that triggered the contingency
     * @param decl Declaration of the resource in problem
     * @param shouldKeep Should the event be kept while there are threads able to manage this event
     * @param state Contingency event state
     */
	public ContingencyEvent(final PalcomThread requester, URN urn, PRDData decl, boolean shouldKeep, ContingencyState state) {
		this.requester = requester;
		this.urn=urn;
		this.decl = decl;
		this.shouldKeep=shouldKeep;
		this.state=state;
	}

	/**
	 * Retrieves the event requester
	 * @return the event requester
	 */
	public PalcomThread getRequester() {
		return requester;
	}

	/**
	 * @return the event type
	 * @see Event#getEventType()
	 */
	public String getEventType() {
		// Both subclasses return their own type string, so this value is only seen from subclasses
		// that do not override it.
		return EVENT_TYPE;
	}

	/**
	 * @return boolean indicating if the event should be kept
	 * @see Event#eventShouldBeKept()
	 */
	public boolean eventShouldBeKept() {
		return shouldKeep;
	}

	/**
	 * Sets if the event should be kept
	 * @param keep boolean indicating if the event should be kept
	 */
	public void setShouldBeKept(boolean keep) {
		shouldKeep=keep;
	}
	
	/**
	 * Retrieves the URN of the resource that triggered the event
	 * @return the URN of the resource that triggered the event
	 */
	public URN getURN() {
		return urn;
	}
	
	/**
	 * Retrieves the ontology information of the resource
	 * @return the ontology information of the resource
	 */
	public PRDData getInfo() {
		return info;
	}
	
	/**
	 * Sets the ontology information of the resource in contingency
	 * @param info ontological information of the resource
	 */
	public void setInfo(PRDData info) {
		this.info=info;
	}
	
	/**
	 * @return Returns the decl.
	 */
	public PRDData getDecl() {
		return decl;
	}

	/**
	 * @param decl The decl to set.
	 */
	public void setDecl(PRDData decl) {
		// Only the declaration is replaced and urn is left as it was. Callers that change the
		// resource must update both, or use a subclass overload that does.
		this.decl = decl;
	}
	
	/**
	 * @return Returns the state.
	 */
	public ContingencyState getState() {
		return state;
	}

	/**
	 * @param state The state to set.
	 */
	public void setState(ContingencyState state) {
		this.state = state;
	}
	
	/**
	 * Rebinds a contingency event to a new resource.<br/>
	 * Used on an alternate resource solve
	 * 
	 * @param newTargetURN New target URN
	 */
	public abstract void rebind(URN newTargetURN);
}
