package ist.palcom.mal;

import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;

/**
 * What a MediaManager knows about a device: where to send to it and what its last heart beat
 * said.
 */
public class DeviceCacheObject {
	private final URL unicastURL;
	private final String deviceID;
	private final String deviceCache;
	private final String deviceStatus;
	private final Selector discoverySelector;

	public DeviceCacheObject(URL unicastURL, String deviceID, String deviceCache, String deviceStatus,
			Selector discoverySelector) {
		this.unicastURL = unicastURL;
		this.deviceID = deviceID;
		this.deviceCache = deviceCache;
		this.deviceStatus = deviceStatus;
		this.discoverySelector = discoverySelector;
	}

	public URL getUnicastURL() {
		return unicastURL;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getDeviceCache() {
		return deviceCache;
	}

	public String getDeviceStatus() {
		return deviceStatus;
	}
}
