package ist.palcom.services.poetry;

import ist.palcom.palcomthreads.Event;

/**
 * One line of text: the generator's current line number to send, or a line for the display.
 */
public class TextLineEvent extends Event {
	private final String line;

	public TextLineEvent(String line) {
		this.line = line;
	}

	public String getLine() {
		return line;
	}
}
