/*
 * Gives Use subclasses a name string that is their whole XML content and their assembly label.
 * initializeFromElement reads the name attribute, and writeXMLElement writes an empty element
 * under the subclass's tag name with only that attribute.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A Use that names what gives its value; XML: the class name with attribute name.
 */
public abstract class NamedUse extends Use implements Cloneable {
  private String tokenString_Name;
  public void setName(String value) {
    tokenString_Name = value;
  }
  public String getName() {
    return tokenString_Name;
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    // The name attribute is written whether or not a name was set.
    serializer.attribute(null, "name", getName());
    serializer.endTag(null, getTagName());
  }
  public void initializeFromElement(XmlPullParser parser) {
    setName(parser.getAttributeValue(null, "name"));
  }
  public String getAssemblyLabel() { return getName(); }
}
