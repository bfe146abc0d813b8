package ist.palcom.routing.util.messages;

import ist.palcom.mal.Message;
import ist.palcom.mal.MessageHeaderNode;

/**
 * A message on its way through other devices: its first header node names {destination, origin},
 * as each hop sends it on with its own device ID as sender.
 */
public class ForwardedMessage extends AbstractRoutingMessage {
	ForwardedMessage(Message message, MessageHeaderNode node) {
		super(message, node);
	}

	public static void wrap(Message m, String destination, String origin) {
		m.insertHeaderNodeFirst(new MessageHeaderNode(FORWARD, new String[] { destination, origin }));
	}

	public String getDestination() {
		return node.getData()[0];
	}

	/** The message as its origin sent it: without the forwarding node, from the origin. */
	public Message unwrap() {
		message.getHeaderNodes().remove(node);
		message.setSenderDeviceID(node.getData()[1]);
		return message;
	}
}
