package ist.palcom.mal;

import ist.palcom.resource.descriptor.URL;

/**
 * A message with the URL it is to be sent to or was received on (see CommunicationThread).
 */
public class MessageWithURLEvent extends MessageEvent {
	private final URL url;

	public MessageWithURLEvent(Message message, URL url) {
		super(message, null);
		this.url = url;
	}

	public URL getURL() {
		return url;
	}
}
