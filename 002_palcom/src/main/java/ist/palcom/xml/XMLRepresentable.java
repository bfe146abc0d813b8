package ist.palcom.xml;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A node that is written as one XML element and read back through an XMLFactory.
 */
public interface XMLRepresentable {
	String getTagName();

	/** Writes this node as one element, its children nested inside. */
	void writeXMLElement(KXmlSerializer serializer) throws IOException;

	/** Reads the attributes of this node's start tag; the parser stands on that tag. */
	void initializeFromElement(XmlPullParser parser);

	/** Called once for each child element, in document order, after the child is complete. */
	void addChildFromXMLElement(XMLRepresentable child);

	/** This node as an XML document, UTF-8 without a prologue. */
	byte[] getXMLData();
}
