package ist.palcom.mal;

import ist.palcom.palcomthreads.Event;

/**
 * A received message and the object that delivers it (a MediaManager, a Connection or the
 * CommunicationManager).
 */
public class MessageEvent extends Event {
	private final Message message;
	private final Object source;

	public MessageEvent(Message message, Object source) {
		this.message = message;
		this.source = source;
	}

	public Message getMessage() {
		return message;
	}

	public Object getSource() {
		return source;
	}
}
