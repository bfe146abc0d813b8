package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Base of the nodes that travel as XML. By default the tag is the class name, the element is
 * empty, and attributes and child elements are ignored when read.
 */
public abstract class AbstractXMLRepresentable extends ASTNode implements XMLRepresentable, Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    AbstractXMLRepresentable node = (AbstractXMLRepresentable)super.clone();
    return node;
  }
  public String getTagName() {
    String name = getClass().getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    serializer.endTag(null, getTagName());
  }
  public void initializeFromElement(XmlPullParser parser) {
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
  }
  public byte[] getXMLData() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      KXmlSerializer serializer = new KXmlSerializer();
      serializer.setOutput(out, "UTF-8");
      writeXMLElement(serializer);
      serializer.flush();
    } catch (IOException e) {
      // A ByteArrayOutputStream does not fail.
      throw new IllegalStateException(e.getMessage());
    }
    return out.toByteArray();
  }
  /** The node's XML, as the XML view shows it. */
  public String toString() {
    return new String(getXMLData(), StandardCharsets.UTF_8);
  }
}
