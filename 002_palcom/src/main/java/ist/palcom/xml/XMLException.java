package ist.palcom.xml;

/**
 * Data that does not parse, or holds an element no factory knows.
 */
public class XMLException extends Exception {
	public XMLException() {
	}

	public XMLException(String message) {
		super(message);
	}
}
