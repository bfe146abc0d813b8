package ist.palcom.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a tree of XMLRepresentables from XML: each element becomes the node its subclass makes
 * for the tag, reads its attributes, and is handed to its parent once its own children are in.
 */
public abstract class XMLFactory {
	/** A new, empty node for the tag, or null for a tag this factory does not know. */
	protected abstract XMLRepresentable createFromTagName(String tagName) throws XMLException;

	public XMLRepresentable createFromXMLData(byte[] data, int offset, int length) throws XMLException {
		ArrayList open = new ArrayList();
		XMLRepresentable root = null;
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(new ByteArrayInputStream(data, offset, length), null);
			for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG) {
					XMLRepresentable node = createFromTagName(parser.getName());
					if (node == null)
						throw new XMLException("Unknown element " + parser.getName());
					node.initializeFromElement(parser);
					open.add(node);
				} else if (e == XmlPullParser.END_TAG) {
					XMLRepresentable node = (XMLRepresentable) open.remove(open.size() - 1);
					if (open.isEmpty())
						root = node;
					else
						((XMLRepresentable) open.get(open.size() - 1)).addChildFromXMLElement(node);
				}
			}
		} catch (XmlPullParserException e) {
			throw new XMLException(e.getMessage());
		} catch (IOException e) {
			throw new XMLException(e.getMessage());
		}
		if (root == null)
			throw new XMLException("No element");
		return root;
	}
}
