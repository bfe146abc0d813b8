package ist.palcom.services.location;

import static org.junit.Assert.*;

import ist.palcom.services.location.palgeoconversion.GeoLocation;
import ist.palcom.services.location.palgeoconversion.dt_cc.BNG;
import ist.palcom.services.location.palgeoconversion.dt_cc.DATUM_ED50;
import ist.palcom.services.location.palgeoconversion.dt_cc.UTM_ED50;

import org.junit.Test;

/**
 * Reference figures are from PROJ's cs2cs: EPSG:4326 to EPSG:23032 (ED50 / UTM 32N, through
 * EPSG transformation 1627) and to British National Grid through EPSG transformation 1314.
 */
public class GeoConversionTest {

	@Test
	public void aarhusToUtmEd50() {
		GeoLocation ed50 = new DATUM_ED50().Geodetic_Shift_From_WGS84(Math.toRadians(56.172072392239), Math.toRadians(10.188743183853));
		GeoLocation utm = new UTM_ED50().Convert_Geodetic_To_UTM(ed50.getLatitude(), ed50.getLongitude());
		assertEquals(573888.82, utm.getUtm_easting(), 1);
		assertEquals(6226073.98, utm.getUtm_northing(), 1);
	}

	@Test
	public void londonToBng() {
		GeoLocation bng = new BNG().Convert_WGS84_To_BNG(Math.toRadians(51.5080), Math.toRadians(-0.1281));
		assertEquals(530006.22, bng.getUtm_easting(), 1);
		assertEquals(180446.28, bng.getUtm_northing(), 1);
	}
}
