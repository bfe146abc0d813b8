package ist.palcom.discovery;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.Command;

/**
 * An invoked command, delivered to a receiver thread; the source is the ServiceProxy that
 * dispatched it.
 */
public class CommandEvent extends Event {
	private final Command command;
	private final Object source;

	public CommandEvent(Command command, Object source) {
		this.command = command;
		this.source = source;
	}

	public Command getCommand() {
		return command;
	}

	public Object getSource() {
		return source;
	}
}
