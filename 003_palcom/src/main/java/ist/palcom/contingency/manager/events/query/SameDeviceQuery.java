/*
 * Queries about one device, keyed by the device's own URN, and carries the services it hosts
 * alongside its declaration.
 */
package ist.palcom.contingency.manager.events.query;

import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.ServiceDeclList;

public class SameDeviceQuery extends SameResourceQuery implements Cloneable {

	ServiceDeclList services;

	/**
	 * @param device
	 */
	public SameDeviceQuery(PalcomThread requester,DeviceDecl device, ServiceDeclList hostedServices, boolean isMonitorRequest, boolean shouldBeKept) {
		super(requester, device.getURN(), device, isMonitorRequest, shouldBeKept);
		this.services=hostedServices;
	}

	/**
	 * @return the services
	 */
	public ServiceDeclList getHostedServices() {
		return services;
	}

	/**
	 * @return the decl
	 */
	@Override
	public DeviceDecl getDecl() {
		// The cast always holds, because the constructor only accepts a DeviceDecl and decl is
		// final.
		return (DeviceDecl) decl;
	}



}
