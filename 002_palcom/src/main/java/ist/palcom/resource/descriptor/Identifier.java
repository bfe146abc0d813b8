/*
 * Represents a name inside an assembly as a leaf node with no children, holding only an id string.
 * Equality and hash code depend only on the id, so Identifier nodes can serve as map keys by name.
 * XML carries just the id attribute, left out when null, and the assembly label is the id itself.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A name in an assembly. Identifiers are equal when their IDs are; XML: Identifier id.
 */
public class Identifier extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    // The guard flag of getAssemblyLabel is reset here and in clone, so a flushed or cloned node
    // never starts with it set.
    getAssemblyLabel_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    Identifier node = (Identifier)super.clone();
    node.getAssemblyLabel_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      Identifier node = (Identifier)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    Identifier res = (Identifier)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public boolean equals(Object o) {
    return o instanceof Identifier && safeEqual(((Identifier)o).getID(), getID());
  }
  public int hashCode() {
    // Equal ids give equal hash codes, matching equals; a null id hashes to 0.
    return getID() == null ? 0 : getID().hashCode();
  }
  public void initializeFromElement(XmlPullParser parser) {
    setID(parser.getAttributeValue(null, "id"));
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    if(getID() != null) serializer.attribute(null, "id", getID());
    serializer.endTag(null, getTagName());
  }
  public Identifier() {
  }
  public Identifier(String p0) {
    setID(p0);
  }
  protected int numChildren() {
    return 0;
  }
  private String tokenString_ID;
  public void setID(String value) {
    tokenString_ID = value;
    // A non-null id also renames the backing node to the tag name followed by " - " and the id.
    if(value != null) _node.setNodeName(getTagName() + " - " + value);
  }
  public String getID() {
    return tokenString_ID;
  }
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    // The flag turns a re-entrant call on the same node into a RuntimeException instead of
    // unbounded recursion.
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getID();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
}
