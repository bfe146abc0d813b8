package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A named entry of a PRDSecondOrderList. Subclasses read and write the name through
 * initializeFromElement and writeAttributes, as attribute "name".
 */
public abstract class PRDSecondOrder extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    list_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    PRDSecondOrder node = (PRDSecondOrder)super.clone();
    node.list_visited = false;
    return node;
  }
  public abstract String getName();
  public abstract void setName(String name);
  public void initializeFromElement(XmlPullParser parser) {
    setName(parser.getAttributeValue(null, "name"));
  }
  /**
   * Writes the name into the start tag the caller has just opened; nothing when it is null.
   */
  public void writeAttributes(KXmlSerializer serializer) throws IOException {
    if(getName() != null) serializer.attribute(null, "name", getName());
  }
  protected boolean list_visited = false;
  /**
   * The list this entry is in.
   * @attribute inh
   */
  public PRDSecondOrderList list() {
    if(list_visited)
      throw new RuntimeException("Circular definition of attr: list in class: ");
    list_visited = true;
    PRDSecondOrderList list_value = getParent().Define_PRDSecondOrderList_list(this, null);
    list_visited = false;
    return list_value;
  }
}
