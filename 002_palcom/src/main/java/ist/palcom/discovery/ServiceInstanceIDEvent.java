/*
 * Immutable event that carries a local service id and its instance id, with a keep flag where
 * false marks the instance id as gone.
 */
package ist.palcom.discovery;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.ServiceInstanceID;

/**
 * The instance id of a local service found (keep = true) or gone.
 */
public class ServiceInstanceIDEvent extends Event {
	private final LocalSID localSID;
	private final ServiceInstanceID instanceID;
	private final boolean keep;

	public ServiceInstanceIDEvent(LocalSID localSID, ServiceInstanceID instanceID, boolean keep) {
		this.localSID = localSID;
		this.instanceID = instanceID;
		this.keep = keep;
	}

	public LocalSID getLocalSID() {
		return localSID;
	}

	public ServiceInstanceID getServiceInstanceID() {
		return instanceID;
	}

	/**
	 * Same meaning and name as in InfoEvent and SelectorEvent, so receivers can treat all three
	 * alike.
	 */
	public boolean infoShouldBeKept() {
		return keep;
	}
}
