package ist.palcom.services.location.palgeoconversion;

import ist.palcom.palcomthreads.Event;

/**
 * A position to convert: latitude "ddmm.mmmm,N" and longitude "dddmm.mmmm,E" as the GPS parser
 * sends them, the target system ("UTM", "SYSTEM34J" or "BNG") and the URN the answer names.
 */
public class GeoEvent extends Event {
	private final String convertTo, latitude, longitude;
	private final byte[] senderURN;

	public GeoEvent(String convertTo, String latitude, String longitude, byte[] senderURN) {
		this.convertTo = convertTo;
		this.latitude = latitude;
		this.longitude = longitude;
		this.senderURN = senderURN;
	}

	public String getConvertTo() {
		return convertTo;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public byte[] getSenderURN() {
		return senderURN;
	}
}
