/*
 * Wraps a device's service list as the single child of a reply so that it can travel as XML. A
 * parser hands each nested element to addChildFromXMLElement, and writeXMLElement nests the list's
 * own XML inside the reply's tag.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * Answer to a PRDServiceListRequest: the device's service list in slot 0. XML: PRDServiceListReply
 * with the PRDServiceList as child.
 */
public class PRDServiceListReply extends Reply implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDServiceListReply node = (PRDServiceListReply)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      PRDServiceListReply node = (PRDServiceListReply)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    PRDServiceListReply res = (PRDServiceListReply)copy();
    // Each child is copied with fullCopy as well, so the result's list and its entries can be
    // changed without touching this reply.
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Any nested element that is not a PRDServiceList is ignored, and a later list replaces an
    // earlier one.
    if(child instanceof PRDServiceList) setPRDServiceList((PRDServiceList)child);
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    // With no list set, the reply is written as an empty element.
    if(getPRDServiceList() != null) getPRDServiceList().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public PRDServiceListReply() {
    // The slot starts empty until a list is parsed or set.
    setChild(null, 0);
  }
  public PRDServiceListReply(PRDServiceList p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setPRDServiceList(PRDServiceList node) {
    setChild(node, 0);
  }
  public PRDServiceList getPRDServiceList() {
    return (PRDServiceList)getChild(0);
  }
  public PRDServiceList getPRDServiceListNoTransform() {
    return (PRDServiceList)getChildNoTransform(0);
  }
}
