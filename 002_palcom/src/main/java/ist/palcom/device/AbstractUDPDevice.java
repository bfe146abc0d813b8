/*
 * Gives a device a UDPDeviceContext and lets callers set the heartbeat period on that context's
 * media manager.
 */
package ist.palcom.device;

import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.URN;

/**
 * A device on UDP.
 */
public abstract class AbstractUDPDevice extends AbstractDevice {
	public AbstractUDPDevice(URN deviceURN) {
		super(deviceURN);
	}

	protected DeviceContext createDeviceContext(URN deviceURN, PalcomScheduler scheduler) {
		return new UDPDeviceContext(deviceURN, scheduler);
	}

	/**
	 * The cast succeeds only if the context's media manager is an AbstractMediaManager.
	 */
	public void setHeartBeatPeriod(int ms) {
		((AbstractMediaManager) context.getMediaManager()).setHeartBeatPeriod(ms);
	}
}
