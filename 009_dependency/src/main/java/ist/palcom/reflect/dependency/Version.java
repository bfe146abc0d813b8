/*
 * Holds the fixed version string that main prints for --version.
 */
package ist.palcom.reflect.dependency;

public class Version {
	static final String version = "pal-dep version: 1.1.0";
	public static String asString() {
		return version;
	}
}
