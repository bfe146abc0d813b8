package ist.palcom.contingency.manager.events;

import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.ServiceDeclList;
import ist.palcom.resource.descriptor.URN;

/**
 * A not available device contingency event.
 *
 */
public class DeviceNAEvent extends ContingencyEvent {
	/**
	 * The type of device not available events 
	 */
	public static final String EVENT_TYPE = "deviceNAEvent";

	private final ServiceDeclList hostedServices;

	/**
	 * Creates a new device contingency event for the event specified.
	 * @param requester Thread requesting the event
	 * @param device device that triggered the event
	 * @param hostedServices the services provided by the device
	 * @param shouldKeep boolean indicating if the event should be kept
	 * @param state Contingency event state
	 */
	public DeviceNAEvent(PalcomThread requester, DeviceDecl device, ServiceDeclList hostedServices, boolean shouldKeep, ContingencyState state) {
		// device must be non-null. Its URN becomes the event URN, and the device itself becomes
		// the declaration.
		super(requester,device.getURN(),device,shouldKeep,state);		
		this.hostedServices = hostedServices;
	}

	/**
	 * @return DeviceDecl decl
	 */
	@Override
	public DeviceDecl getDecl() {
		// This cast holds only while decl is a DeviceDecl. The inherited setDecl(PRDData) accepts
		// any PRDData.
		return (DeviceDecl) decl;
	}

	/**
	 * @param decl The decl to set.
	 */
	public void setDecl(DeviceDecl decl) {
		// Unlike the inherited setDecl(PRDData), this overload keeps the event URN in step with
		// the new declaration.
		this.urn=decl.getURN();
		this.decl = decl;
	}

	/**
	 * @return PRDDevice property
	 */
	@Override
	public PRDDevice getInfo() {
		// info must be a PRDDevice or null, or this cast throws ClassCastException.
		return (PRDDevice) info;
	}

	/**
	 * @return the event type
	 * @see Event#getEventType()
	 */
	public String getEventType() {
		return EVENT_TYPE;
	}


	public ServiceDeclList getHostedServices() {
		return hostedServices;
	}

	@Override
	public void rebind(URN newTargetURN) {
		// Both the event URN and the declaration's own URN are changed, in place, so they keep
		// matching.
		urn=newTargetURN;
		getDecl().setURN(newTargetURN);
	}
}
