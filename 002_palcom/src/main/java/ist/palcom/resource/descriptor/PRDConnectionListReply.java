/*
 * Wraps a device's connection list as a reply node with one child slot. Parsing keeps only a
 * PRDConnectionList child, and writing nests that list inside the element when present, so a reply
 * without a list is written as an empty element. copy and fullCopy duplicate the node, the latter
 * also the list.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * Answer to a PRDConnectionListRequest: the device's connections in slot 0. XML:
 * PRDConnectionListReply with the PRDConnectionList as child.
 */
public class PRDConnectionListReply extends Reply implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDConnectionListReply node = (PRDConnectionListReply)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      PRDConnectionListReply node = (PRDConnectionListReply)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    PRDConnectionListReply res = (PRDConnectionListReply)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Other child types are dropped; a second PRDConnectionList replaces the first, since both go
    // to slot 0.
    if(child instanceof PRDConnectionList) setPRDConnectionList((PRDConnectionList)child);
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    // The null check lets a reply made with the no-argument constructor be written as an empty
    // element.
    if(getPRDConnectionList() != null) getPRDConnectionList().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public PRDConnectionListReply() {
    // Slot 0 stays empty until setPRDConnectionList or parsing fills it.
    setChild(null, 0);
  }
  public PRDConnectionListReply(PRDConnectionList p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setPRDConnectionList(PRDConnectionList node) {
    setChild(node, 0);
  }
  public PRDConnectionList getPRDConnectionList() {
    return (PRDConnectionList)getChild(0);
  }
  public PRDConnectionList getPRDConnectionListNoTransform() {
    return (PRDConnectionList)getChildNoTransform(0);
  }
}
