package ist.palcom.services.location.palgeoconversion;

import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.services.location.palgeoconversion.dt_cc.BNG;
import ist.palcom.services.location.palgeoconversion.dt_cc.DATUM_ED50;
import ist.palcom.services.location.palgeoconversion.dt_cc.SYSTEM34J;
import ist.palcom.services.location.palgeoconversion.dt_cc.UTM_ED50;

/**
 * Converts the WGS84 position of each GeoEvent to its target system and hands the result to the
 * service's out command for that system. UTM and System 34 go through ED50.
 */
public class ConverterThread extends PalcomPriorityThread {
	private final GeoConverterService service;

	public ConverterThread(GeoConverterService service) {
		this.service = service;
	}

	/** "ddmm.mmmm" (or "dddmm.mmmm") with its hemisphere to decimal degrees, negative for S and W. */
	public double lonlat2decdeg(String ddmm, String hemisphere) {
		double value = Double.parseDouble(ddmm);
		double degrees = Math.floor(value / 100) + value % 100 / 60;
		return hemisphere.equals("S") || hemisphere.equals("W") ? -degrees : degrees;
	}

	public void run() {
		while (true) {
			Event event = waitEvent();
			if (event instanceof GeoEvent) {
				GeoEvent geo = (GeoEvent) event;
				// Each position arrives as "value,hemisphere".
				String[] lat = geo.getLatitude().split(","), lon = geo.getLongitude().split(",");
				double latDegrees = lonlat2decdeg(lat[0], lat[1]), lonDegrees = lonlat2decdeg(lon[0], lon[1]);
				double latitude = Math.toRadians(latDegrees), longitude = Math.toRadians(lonDegrees);
				if (geo.getConvertTo().equals("BNG")) {
					GeoLocation bng = new BNG().Convert_WGS84_To_BNG(latitude, longitude);
					service.returnBngLocation(bng.getUtm_easting(), bng.getUtm_northing(), latDegrees, lonDegrees, geo.getSenderURN());
					continue;
				}
				GeoLocation ed50 = new DATUM_ED50().Geodetic_Shift_From_WGS84(latitude, longitude);
				GeoLocation utm = new UTM_ED50().Convert_Geodetic_To_UTM(ed50.getLatitude(), ed50.getLongitude());
				if (geo.getConvertTo().equals("UTM")) {
					service.returnUtmLocation(utm.getUtm_easting(), utm.getUtm_northing(), latDegrees, lonDegrees, geo.getSenderURN());
				} else if (geo.getConvertTo().equals("SYSTEM34J")) {
					GeoLocation system34 = new SYSTEM34J().Convert_UTMED50_2_SYSTEM34J(utm.getUtm_northing(), utm.getUtm_easting());
					service.returnSystem34JLocation(system34.getSystem34_x(), system34.getSystem34_y(), geo.getSenderURN());
				} else {
					System.out.println("Unknown target system: " + geo.getConvertTo());
				}
			}
		}
	}
}
