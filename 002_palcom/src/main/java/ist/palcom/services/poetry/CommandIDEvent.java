package ist.palcom.services.poetry;

import ist.palcom.palcomthreads.Event;

/**
 * Asks a control service to invoke its command with this ID (a GUI button press).
 */
public class CommandIDEvent extends Event {
	private final String id;

	public CommandIDEvent(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}
}
