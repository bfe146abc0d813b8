/*
 * Checked exception Parser throws when a sentence's first field is not $GPGGA.
 */
package ist.palcom.services.location.palgpsparser.exceptions;

public class UnsupportedTypeException extends Exception {
	public UnsupportedTypeException(String message) {
		super(message);
	}
}
