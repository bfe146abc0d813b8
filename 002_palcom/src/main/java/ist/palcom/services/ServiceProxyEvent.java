/*
 * Event with two final fields: a remote service proxy, and a flag that is true when the proxy came
 * or is active and false when it went.
 */
package ist.palcom.services;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.ServiceProxy;

/**
 * A remote service proxy came (active) or went.
 */
public class ServiceProxyEvent extends Event {
	private final ServiceProxy serviceProxy;
	private final boolean active;

	public ServiceProxyEvent(ServiceProxy serviceProxy, boolean active) {
		this.serviceProxy = serviceProxy;
		this.active = active;
	}

	public ServiceProxy getServiceProxy() {
		return serviceProxy;
	}

	public boolean isActive() {
		return active;
	}
}
