package ist.palcom.mal;

import ist.palcom.collections.Link;

import java.nio.charset.StandardCharsets;

/**
 * One header node of a Message: a format identifier, a function identifier (0 = none) and a list
 * of strings. Its wire layout is described at the top of Message.
 */
public class MessageHeaderNode extends Link {
	private final byte format;
	private final byte function;
	private final String[] data;

	public MessageHeaderNode(byte formatIdentifier) {
		this(formatIdentifier, (byte) 0, new String[0]);
	}

	public MessageHeaderNode(byte formatIdentifier, String[] data) {
		this(formatIdentifier, (byte) 0, data);
	}

	public MessageHeaderNode(byte formatIdentifier, byte functionIdentifier, String[] data) {
		format = formatIdentifier;
		function = functionIdentifier;
		this.data = data == null ? new String[0] : data;
	}

	public byte getFormatIdentifier() {
		return format;
	}

	public byte getFunctionIdentifier() {
		return function;
	}

	public String[] getData() {
		return data;
	}

	/**
	 * As long as the node is on the wire (for ASCII data): format, function and count characters,
	 * then each string in brackets.
	 */
	public String toString() {
		StringBuilder s = new StringBuilder().append((char) format).append(function == 0 ? '-' : (char) function)
				.append(data.length % 10);
		for (int i = 0; i < data.length; i++)
			s.append('[').append(data[i] == null ? "" : data[i]).append(']');
		return s.toString();
	}

	/** A new node with the same content, free to go into another list. */
	MessageHeaderNode copy() {
		return new MessageHeaderNode(format, function, data.clone());
	}

	int length() {
		int n = 3;
		for (int i = 0; i < data.length; i++)
			n += 2 + (data[i] == null ? 0 : data[i].getBytes(StandardCharsets.UTF_8).length);
		return n;
	}

	int write(byte[] buf, int off) {
		buf[off++] = format;
		buf[off++] = function;
		buf[off++] = (byte) data.length;
		for (int i = 0; i < data.length; i++) {
			byte[] b = data[i] == null ? new byte[0] : data[i].getBytes(StandardCharsets.UTF_8);
			int len = data[i] == null ? 0xFFFF : b.length;
			buf[off++] = (byte) (len >> 8);
			buf[off++] = (byte) len;
			System.arraycopy(b, 0, buf, off, b.length);
			off += b.length;
		}
		return off;
	}

	/** Reads one node at off; its length() tells where the next one starts. */
	static MessageHeaderNode read(byte[] buf, int off) {
		byte format = buf[off++];
		byte function = buf[off++];
		String[] data = new String[buf[off++] & 0xFF];
		for (int i = 0; i < data.length; i++) {
			int len = ((buf[off] & 0xFF) << 8) | (buf[off + 1] & 0xFF);
			off += 2;
			if (len != 0xFFFF) {
				data[i] = new String(buf, off, len, StandardCharsets.UTF_8);
				off += len;
			}
		}
		return new MessageHeaderNode(format, function, data);
	}
}
