package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class PRDServiceListRequest extends Request implements Cloneable {
  /**
   * @apilevel internal
   */
  public void flushCache() {
    super.flushCache();
  }
  /**
   * @apilevel internal
   */
  public Object clone() throws CloneNotSupportedException {
    // No fields of its own, so the inherited clone is returned unchanged.
    PRDServiceListRequest node = (PRDServiceListRequest) super.clone();
    return node;
  }
  /**
   * @apilevel internal
   * @return The new node after cloning
   */
  public ASTNode copy() {
    try {
      PRDServiceListRequest node = (PRDServiceListRequest) clone();
      // Copies the child array only; the child nodes stay shared until fullCopy replaces them.
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  /**
   * Create a deep copy of the AST subtree at this node. The copy is dangling, i.e. has no parent.
   * @return The new node after cloning the whole subtree.
   */
  public ASTNode fullCopy() {
    PRDServiceListRequest res = (PRDServiceListRequest) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * @aspect Serialization
   * 
   */
  public String getTagName() {
    // Short element name used both when writing and when matching this request in XML.
    return "SLQ";
  }
  public void initializeFromElement(XmlPullParser parser) {
    // The parent LocalSID is read from attribute "p"; a LocalSID is created even when that
    // attribute is missing.
    setParentLocalSID(new LocalSID(parser.getAttributeValue(null, "p")));
  }
  public void writeXMLElement(KXmlSerializer serializer)
  	throws IOException  {
    serializer.startTag(null, getTagName());

    if (getParentLocalSID() != null) {
      // Written under the same "p" name that initializeFromElement reads.
      serializer.attribute(null, "p", getParentLocalSID().getString());
    }

    serializer.endTag(null, getTagName());
  }
  /**
   * Initializes the child array to the correct size.
   * Initializes List and Optional children to the default value (empty list).
   * @apilevel internal
   */
  public PRDServiceListRequest() {
    // Fills the single child slot, index 0, the parent LocalSID, with null.
    setChild(null, 0);
  }
  /**
   * Initializes the child array to the correct size.
   * Initializes List and Optional children to the default value (empty list) for
   * those children contained in this concrete node subclass.
   * @apilevel internal
   */
  public PRDServiceListRequest(LocalSID p0) {
    setChild(p0, 0);
  }
  /**
   * @apilevel internal
   */
  protected int numChildren() {
    return 1;
  }
  /**
   * @apilevel internal
   */
  public void setParentLocalSID(LocalSID node) {
    setChild(node, 0);
  }
  /**
   * @apilevel internal
   */
  public LocalSID getParentLocalSID() {
    return (LocalSID) getChild(0);
  }
  /**
   * Retrieves the child at index 0, but does not trigger any node transformations.
   * This can be used to modify the tree without triggering node transformations.
   * @apilevel low-level
   */
  public LocalSID getParentLocalSIDNoTransform() {
    return (LocalSID) getChildNoTransform(0);
  }
}
