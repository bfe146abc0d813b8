package ist.palcom.services.location.palgeoconversion.dt_cc;

import ist.palcom.services.location.palgeoconversion.GeoLocation;

/**
 * System 34 Jylland from UTM zone 32 ED50. The official transform is a polynomial whose
 * coefficients are not available here, so this gives the UTM 32 ED50 position itself in
 * System 34 axis order: x = northing, y = easting. The figures are not System 34 figures.
 */
public class SYSTEM34J {

	public GeoLocation Convert_UTMED50_2_SYSTEM34J(double northing, double easting) {
		return new GeoLocation(0, 0, 0, 0, northing, easting);
	}
}
