package ist.palcom.services.location.palgeoconversion.dt_cc;

import ist.palcom.services.location.palgeoconversion.GeoLocation;

/**
 * Datum shift from WGS84 to ED50 (seven-parameter Helmert for onshore Denmark, about 1 m).
 */
public class DATUM_ED50 {

	/** Both angles and the resulting latitude and longitude are in radians. */
	public GeoLocation Geodetic_Shift_From_WGS84(double latitude, double longitude) {
		double[] p = Proj.transform(Proj.WGS84, Proj.ED50, latitude, longitude);
		return new GeoLocation(p[1], p[0], 0, 0, 0, 0);
	}
}
