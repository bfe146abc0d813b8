package ist.palcom.services.location.palgeoconversion.dt_cc;

import ist.palcom.services.location.palgeoconversion.GeoLocation;

/**
 * UTM projection of ED50 geodetic coordinates (International 1924 ellipsoid), in the 6 degree
 * zone that holds the longitude (zone 32 for Jutland).
 */
public class UTM_ED50 {

	/** Angles in radians; sets the UTM easting and northing in metres. */
	public GeoLocation Convert_Geodetic_To_UTM(double latitude, double longitude) {
		int zone = (int) Math.floor((Math.toDegrees(longitude) + 180) / 6) + 1;
		double[] p = Proj.transform(Proj.ED50, "+proj=utm +zone=" + zone + (latitude < 0 ? " +south" : "") + Proj.ED50_DATUM, latitude, longitude);
		return new GeoLocation(latitude, longitude, p[0], p[1], 0, 0);
	}
}
