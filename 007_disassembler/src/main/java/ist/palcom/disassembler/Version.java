/*
 * Holds the fixed version text that main prints for --version.
 */
package ist.palcom.disassembler;

public class Version {
	final static String version = "pal-dis version: 3.0.0";
	public static String asString() {
		return version;
	}
}
