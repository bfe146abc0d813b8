package ist.palcom.mal;

import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.URL;

/**
 * A thread that moves messages over one medium. It sends the message of every
 * MessageWithURLEvent put to it to that event's URL, hands each received message to its
 * receiver as a MessageWithURLEvent carrying its own URL, and ends on a StopEvent.
 * <p>On the wire a message travels behind one addressing header node 'a' {sender ID, sender URL,
 * receiver ID, receiver URL}, which {@link #toBytes} adds and {@link #fromBytes} takes off into the
 * message's fields.
 */
public abstract class CommunicationThread extends PalcomPriorityThread {
	private static final byte ADDRESS = 'a';

	public abstract URL getURL();

	protected static byte[] toBytes(Message m) {
		m.insertHeaderNodeFirst(new MessageHeaderNode(ADDRESS, new String[] {m.getSenderDeviceID(),
				text(m.getSenderURL()), m.getReceiverDeviceID(), text(m.getReceiverURL())}));
		byte[] b = new byte[m.getTotalLength()];
		m.write(b, 0);
		m.getHeaderNodes().remove(m.getHeaderNodes().getFirst());
		return b;
	}

	/**
	 * Returns null for bytes that do not start with an addressing node.
	 */
	protected static Message fromBytes(byte[] b, int length) {
		Message m = Message.parse(b, 0, length);
		MessageHeaderNode a = (MessageHeaderNode) m.getHeaderNodes().getFirst();
		if (a == null || a.getFormatIdentifier() != ADDRESS || a.getData().length != 4)
			return null;
		m.getHeaderNodes().remove(a);
		String[] d = a.getData();
		m.setSenderDeviceID(d[0]);
		m.setSenderURL(d[1] == null ? null : new URL(d[1]));
		m.setReceiverDeviceID(d[2]);
		m.setReceiverURL(d[3] == null ? null : new URL(d[3]));
		return m;
	}

	private static String text(URL url) {
		return url == null ? null : url.toString();
	}
}
