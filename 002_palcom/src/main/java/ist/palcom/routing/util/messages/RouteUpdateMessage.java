package ist.palcom.routing.util.messages;

import ist.palcom.mal.Message;
import ist.palcom.mal.MessageHeaderNode;

/**
 * A route table as a device broadcasts it: {destination, sequence number, metric} for each route,
 * the device's own entry (metric 0) first.
 */
public class RouteUpdateMessage extends AbstractRoutingMessage {
	RouteUpdateMessage(Message message, MessageHeaderNode node) {
		super(message, node);
	}

	public static Message create(String[] entries) {
		return new Message(new MessageHeaderNode(UPDATE, entries));
	}

	public String[] getEntries() {
		return node.getData();
	}
}
