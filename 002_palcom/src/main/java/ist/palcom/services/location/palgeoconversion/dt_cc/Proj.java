package ist.palcom.services.location.palgeoconversion.dt_cc;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Runs one point through proj4j between two coordinate systems given as PROJ parameter strings.
 * Geodetic coordinates go in and come out in radians, grid coordinates in metres.
 */
class Proj {
	static final String WGS84 = "+proj=longlat +datum=WGS84";
	/** International 1924 ellipsoid with ED50 to WGS 84 for onshore Denmark (EPSG 1627, 1 m). */
	static final String ED50_DATUM = " +ellps=intl +towgs84=-81.1,-89.4,-115.8,0.485,0.024,0.413,-0.54";
	static final String ED50 = "+proj=longlat" + ED50_DATUM;

	private static final CRSFactory crs = new CRSFactory();

	/** Returns {x, y}: {longitude, latitude} for a geodetic target, {easting, northing} for a grid. */
	static double[] transform(String from, String to, double latitude, double longitude) {
		boolean geodetic = to.startsWith("+proj=longlat");
		ProjCoordinate p = new CoordinateTransformFactory().createTransform(crs.createFromParameters(null, from), crs.createFromParameters(null, to))
				.transform(new ProjCoordinate(Math.toDegrees(longitude), Math.toDegrees(latitude)), new ProjCoordinate());
		return geodetic ? new double[] { Math.toRadians(p.x), Math.toRadians(p.y) } : new double[] { p.x, p.y };
	}
}
