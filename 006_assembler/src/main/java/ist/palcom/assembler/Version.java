/*
 * Holds the assembler's version label and returns it through asString.
 */
package ist.palcom.assembler;

public class Version {
	final static String version = "pal-asm version: " + "3.0.0";

	public static String asString() {return version;}
}
