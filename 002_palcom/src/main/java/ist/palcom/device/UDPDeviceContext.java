package ist.palcom.device;

import ist.palcom.mal.MediaManager;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.URN;

/**
 * A device context on UDP: the group address and a unicast socket of the first UDP interface.
 */
public class UDPDeviceContext extends AbstractDeviceContext {
	private UDPMediaManager mediaManager;

	public UDPDeviceContext(URN deviceURN, PalcomScheduler scheduler) {
		super(deviceURN, scheduler);
	}

	public MediaManager getMediaManager() {
		if (mediaManager == null)
			mediaManager = new UDPMediaManager(scheduler, null);
		return mediaManager;
	}
}
