/*
 * Checked exception Parser throws for a malformed $GPGGA sentence, carrying its text.
 */
package ist.palcom.services.location.palgpsparser.exceptions;

public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
