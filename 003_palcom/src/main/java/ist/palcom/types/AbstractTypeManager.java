package ist.palcom.types;

import ist.palcom.hmap.HmapDir;
import ist.palcom.hmap.HmapLeaf;
import ist.palcom.hmap.HmapNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Turns an hmap subtree into XML (UTF-8) and back; one element per node, nested as the tree. A
 * subclass chooses how a node becomes an element (serializeNode, serializeLeaf,
 * serializeDirRecursively) and an element a node (deSerializeNode).
 */
public abstract class AbstractTypeManager extends HmapDir {

	public AbstractTypeManager(String name, String typeName, String typeVersion, String typeFQN) {
		super(name, typeName, typeVersion, typeFQN);
	}

	public byte[] serialize(HmapNode node) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			XmlSerializer serializer = new KXmlSerializer();
			serializer.setOutput(out, "UTF-8");
			if (node.isDir()) {
				serializeDirRecursively(node.asDir(), serializer);
			} else {
				serializeLeaf(node.asLeaf(), serializer);
			}
			serializer.endDocument();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * The subtree written by serialize; null for data that is not such XML. An element whose node
	 * cannot be made is left out with its subtree.
	 */
	public HmapNode deSerialize(byte[] data) {
		try {
			XmlPullParser parser = new KXmlParser();
			parser.setInput(new ByteArrayInputStream(data), "UTF-8");
			parser.nextTag();
			return deSerializeElement(parser);
		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads the element the parser is at, with its children, up to its end tag.
	 */
	private HmapNode deSerializeElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		HmapNode node = deSerializeNode(parser);
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				HmapNode child = deSerializeElement(parser);
				if (node != null && node.isDir() && child != null) {
					node.asDir().addNode(child);
				}
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end");
			}
		}
		return node;
	}

	protected abstract HmapNode deSerializeNode(XmlPullParser parser);

	protected abstract void serializeDirRecursively(HmapDir dir, XmlSerializer serializer);

	protected abstract void serializeLeaf(HmapLeaf leaf, XmlSerializer serializer);

	protected abstract void serializeNode(HmapNode node, XmlSerializer serializer);
}
