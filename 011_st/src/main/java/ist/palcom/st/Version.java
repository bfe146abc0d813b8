package ist.palcom.st;

/**
 * PalCom SmallTalk (pal-st) compiler version information.
 */

public class Version {
	/**
	 * Printed by -version and stored as the "compiler/version" metainfo value.
	 */
	final static String version = "pal-st version: 3.0.0";

	public static String asString() {
		return version;
	}
}
