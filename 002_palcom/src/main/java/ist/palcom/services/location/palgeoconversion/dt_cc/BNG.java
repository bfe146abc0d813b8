package ist.palcom.services.location.palgeoconversion.dt_cc;

import ist.palcom.services.location.palgeoconversion.GeoLocation;

/**
 * British National Grid: WGS84 shifted to OSGB36 (the Ordnance Survey's seven-parameter Helmert,
 * about 5 m) and projected with the OSGB36 Transverse Mercator on the Airy 1830 ellipsoid.
 */
public class BNG {
	private static final String OSGB36_BNG = "+proj=tmerc +lat_0=49 +lon_0=-2 +k=0.9996012717 +x_0=400000 +y_0=-100000 +ellps=airy"
			+ " +towgs84=446.448,-125.157,542.06,0.15,0.247,0.842,-20.489";

	/** WGS84 angles in radians; sets the grid easting and northing (metres) as the TM values. */
	public GeoLocation Convert_WGS84_To_BNG(double latitude, double longitude) {
		double[] p = Proj.transform(Proj.WGS84, OSGB36_BNG, latitude, longitude);
		return new GeoLocation(latitude, longitude, p[0], p[1], 0, 0);
	}
}
