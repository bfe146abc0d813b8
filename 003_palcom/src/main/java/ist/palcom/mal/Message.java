package ist.palcom.mal;

import ist.palcom.collections.Link;
import ist.palcom.collections.LinkedList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A message: a list of header nodes and at most one data node. Wire format (integers big-endian):
 * <pre>
 * Message    := HeaderNode* DataNode?
 * HeaderNode := format(1) function(1, 0 = none) count(1) { length(2) UTF-8 bytes }*count
 *               (length 0xFFFF stands for a null string, with no bytes following)
 * DataNode   := 'd' length(4) bytes               a data message
 *             | '+' count(2) { length(4) Message }*count   a multipart message
 * </pre>
 * A header node's format identifier is never 'd' (100) or '+' (43), so the first byte of a node
 * tells header from data. Device IDs, selectors and URLs are not part of this layout: the layers
 * below and above carry them in header nodes of their own and copy them into these fields.
 */
public class Message {
	public static final byte TYPE_NONE = -1;
	public static final byte TYPE_DATA = 'd';
	public static final byte TYPE_MULTIPART = '+';

	private final byte type;
	private byte[] data;
	private final ArrayList parts = new ArrayList();
	private LinkedList headerNodes = new LinkedList();
	private byte[] rawData;
	private String senderDeviceID, receiverDeviceID;
	private Selector senderSelector, receiverSelector;
	private URL senderURL, receiverURL;

	public Message() {
		this(TYPE_NONE);
	}

	public Message(MessageHeaderNode node) {
		this(TYPE_NONE);
		headerNodes.insertLast(node);
	}

	/** An empty data message ('d'), a multipart message without parts ('+'), or none (-1). */
	public Message(byte type) {
		this(type, new byte[0]);
	}

	public Message(byte type, byte[] data) {
		this.type = type;
		if (type == TYPE_DATA)
			this.data = data == null ? new byte[0] : data.clone();
	}

	public Message(byte[] data) {
		this(TYPE_DATA, data);
	}

	public Message(byte[] data, int offset, int length) {
		this(TYPE_DATA, Arrays.copyOfRange(data, offset, offset + length));
	}

	public static Message parse(byte[] buf, int offset, int length) {
		int end = offset + length;
		LinkedList nodes = new LinkedList();
		while (offset < end && buf[offset] != TYPE_DATA && buf[offset] != TYPE_MULTIPART) {
			MessageHeaderNode node = MessageHeaderNode.read(buf, offset);
			offset += node.length();
			nodes.insertLast(node);
		}
		Message m;
		if (offset == end) {
			m = new Message();
		} else if (buf[offset] == TYPE_DATA) {
			m = new Message(buf, offset + 5, readInt(buf, offset + 1));
		} else {
			m = new MultiPartMessage();
			int count = ((buf[offset + 1] & 0xFF) << 8) | (buf[offset + 2] & 0xFF);
			offset += 3;
			for (int i = 0; i < count; i++) {
				int len = readInt(buf, offset);
				m.addPart(parse(buf, offset + 4, len));
				offset += 4 + len;
			}
		}
		m.headerNodes = nodes;
		m.rawData = Arrays.copyOfRange(buf, end - length, end);
		return m;
	}

	/** -1 without a data node, 'd' for data, '+' for multipart. */
	public byte getType() {
		return type;
	}

	public void addPart(Message part) {
		parts.add(part);
	}

	public Message getPart(int i) {
		return (Message) parts.get(i);
	}

	public int getNumberOfParts() {
		return parts.size();
	}

	/** The bytes of a data message; null for other types. */
	public byte[] getData() {
		return data;
	}

	public int getDataLength() {
		return data == null ? 0 : data.length;
	}

	/** The bytes this message was parsed from; null for a message built here. */
	public byte[] getRawData() {
		return rawData;
	}

	/** A deep copy, with its own header nodes, parts and addressing fields. */
	public Message getCopy() {
		byte[] b = new byte[getTotalLength()];
		write(b, 0);
		Message m = parse(b, 0, b.length);
		m.rawData = rawData;
		m.senderDeviceID = senderDeviceID;
		m.receiverDeviceID = receiverDeviceID;
		m.senderSelector = senderSelector;
		m.receiverSelector = receiverSelector;
		m.senderURL = senderURL;
		m.receiverURL = receiverURL;
		return m;
	}

	public LinkedList getHeaderNodes() {
		return headerNodes;
	}

	/** Takes copies of the nodes, so the given list and its nodes stay as they are. */
	public void setHeaderNodes(LinkedList nodes) {
		headerNodes = new LinkedList();
		for (Link l = nodes.getFirst(); l != null; l = l.getNext())
			headerNodes.insertLast(((MessageHeaderNode) l).copy());
	}

	public void insertHeaderNodeFirst(MessageHeaderNode node) {
		headerNodes.insertFirst(node);
	}

	public void insertHeaderNodeLast(MessageHeaderNode node) {
		headerNodes.insertLast(node);
	}

	public int getHeaderNodesLength() {
		int n = 0;
		for (Link l = headerNodes.getFirst(); l != null; l = l.getNext())
			n += ((MessageHeaderNode) l).length();
		return n;
	}

	/** Length of the data node on the wire, 0 when there is none. */
	public int getNodeAndDataLength() {
		if (type == TYPE_DATA)
			return 5 + data.length;
		if (type != TYPE_MULTIPART)
			return 0;
		int n = 3;
		for (int i = 0; i < parts.size(); i++)
			n += 4 + getPart(i).getTotalLength();
		return n;
	}

	public int getTotalLength() {
		return getHeaderNodesLength() + getNodeAndDataLength();
	}

	/** Writes the whole message at offset; returns the offset after it. */
	public int write(byte[] buf, int offset) {
		for (Link l = headerNodes.getFirst(); l != null; l = l.getNext())
			offset = ((MessageHeaderNode) l).write(buf, offset);
		return writeDataNodeToBuffer(buf, offset);
	}

	/** Writes the data node alone, which parse reads back as a message without header nodes. */
	public int writeDataNodeToBuffer(byte[] buf, int offset) {
		if (type == TYPE_DATA) {
			buf[offset] = TYPE_DATA;
			writeInt(buf, offset + 1, data.length);
			System.arraycopy(data, 0, buf, offset + 5, data.length);
			return offset + 5 + data.length;
		}
		if (type != TYPE_MULTIPART)
			return offset;
		buf[offset++] = TYPE_MULTIPART;
		buf[offset++] = (byte) (parts.size() >> 8);
		buf[offset++] = (byte) parts.size();
		for (int i = 0; i < parts.size(); i++) {
			int end = getPart(i).write(buf, offset + 4);
			writeInt(buf, offset, end - offset - 4);
			offset = end;
		}
		return offset;
	}

	private static int readInt(byte[] b, int off) {
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}

	private static void writeInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++)
			b[off + i] = (byte) (v >> (24 - 8 * i));
	}

	public String getSenderDeviceID() {
		return senderDeviceID;
	}

	public void setSenderDeviceID(String id) {
		senderDeviceID = id;
	}

	public String getReceiverDeviceID() {
		return receiverDeviceID;
	}

	public void setReceiverDeviceID(String id) {
		receiverDeviceID = id;
	}

	public Selector getSenderSelector() {
		return senderSelector;
	}

	public void setSenderSelector(Selector selector) {
		senderSelector = selector;
	}

	public Selector getReceiverSelector() {
		return receiverSelector;
	}

	public void setReceiverSelector(Selector selector) {
		receiverSelector = selector;
	}

	public URL getSenderURL() {
		return senderURL;
	}

	public void setSenderURL(URL url) {
		senderURL = url;
	}

	public URL getReceiverURL() {
		return receiverURL;
	}

	public void setReceiverURL(URL url) {
		receiverURL = url;
	}
}
