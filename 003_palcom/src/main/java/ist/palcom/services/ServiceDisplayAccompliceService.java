package ist.palcom.services;

import ist.palcom.device.DeviceContext;
import ist.palcom.hmap.HmapDir;

import java.io.IOException;

/**
 * The per-service view of the network: every discovered service gets a window of its own under
 * the local mirror dir of the "serviceguiout" subservice (a subservice inside the window of its
 * parent service), with the connections between them; devices get none.
 */
public class ServiceDisplayAccompliceService extends DeviceDisplayAccompliceService {

	public ServiceDisplayAccompliceService(DeviceContext context) throws IOException {
		super(context, "servicedisplayaccompliceservice", "Service Display Accomplice Service", "serviceguiout", "Service GUI Provider");
	}

	protected boolean showsDevices() {
		return false;
	}

	protected HmapDir servicesRoot(HmapDir mirrorDir, String deviceURN) {
		return mirrorDir;
	}
}
