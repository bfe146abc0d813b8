package ist.palcom.services.location.palgeoconversion;

/**
 * A result of the dt_cc converters: geodetic latitude and longitude in radians, the easting and
 * northing of a Transverse Mercator grid (UTM, or the British National Grid) in metres, and
 * System 34 x (north) and y (east) in metres. A converter fills only what it computes; the rest
 * is 0.
 */
public class GeoLocation {
	private final double latitude, longitude, utm_easting, utm_northing, system34_x, system34_y;

	public GeoLocation(double latitude, double longitude, double utm_easting, double utm_northing, double system34_x, double system34_y) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.utm_easting = utm_easting;
		this.utm_northing = utm_northing;
		this.system34_x = system34_x;
		this.system34_y = system34_y;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getUtm_easting() {
		return utm_easting;
	}

	public double getUtm_northing() {
		return utm_northing;
	}

	public double getSystem34_x() {
		return system34_x;
	}

	public double getSystem34_y() {
		return system34_y;
	}
}
