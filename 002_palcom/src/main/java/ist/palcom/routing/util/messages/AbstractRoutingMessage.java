package ist.palcom.routing.util.messages;

import ist.palcom.mal.Message;
import ist.palcom.mal.MessageHeaderNode;

/**
 * A message of the routing protocol, told by its first header node: format UPDATE carries a route
 * table (RouteUpdateMessage), format FORWARD data on its way to a device that is not its sender's
 * neighbour (ForwardedMessage). Every other message is not a routing message.
 */
public abstract class AbstractRoutingMessage {
	public static final byte UPDATE = 86, FORWARD = 70;

	protected final Message message;

	/** The first header node, which makes the message a routing message. */
	protected final MessageHeaderNode node;

	protected AbstractRoutingMessage(Message message, MessageHeaderNode node) {
		this.message = message;
		this.node = node;
	}

	public Message getMessage() {
		return message;
	}

	/** The routing message that m is, or null when it is none. */
	public static AbstractRoutingMessage getRoutingMessage(Message m) {
		MessageHeaderNode n = (MessageHeaderNode) m.getHeaderNodes().getFirst();
		if (n != null && n.getFormatIdentifier() == UPDATE) {
			return new RouteUpdateMessage(m, n);
		}
		if (n != null && n.getFormatIdentifier() == FORWARD) {
			return new ForwardedMessage(m, n);
		}
		return null;
	}
}
