/*
 * Describes a group of control items as a ControlInfo whose single slot lists member descriptions,
 * which may be GroupInfos themselves. createInstance builds a matching Group tree, and
 * lookupCommand searches members depth first. equals first defers to the superclass, then compares
 * the members by position. Parsing adds each ControlInfo child in document order; writing emits
 * start tag and attributes, then the members, then the end tag.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * Description of a group of control items: slot 0 holds the list of their ControlInfos.
 * XML: GroupInfo id [help], the ControlInfos as children.
 */
public class GroupInfo extends ControlInfo implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    GroupInfo node = (GroupInfo)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      GroupInfo node = (GroupInfo)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    GroupInfo res = (GroupInfo)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * A Group with one instance per ControlInfo, in list order.
   */
  public ControlItem createInstance() {
    // This GroupInfo itself becomes the new group's info; with members A and B the group gets
    // items made from A, then B.
    Group instance = new Group(this, new List());
    for(int i = 0; i < getNumControlInfo(); i++)
      instance.addControlItem(getControlInfo(i).createInstance());
    return instance;
  }
  /**
   * The first command with this id among the members, searched depth first.
   */
  public ControlInfo lookupCommand(String id) {
    for(int i = 0; i < getNumControlInfo(); i++) {
      // Delegating to each member lets nested GroupInfos search their own members; the first hit
      // ends the search.
      ControlInfo ci = getControlInfo(i).lookupCommand(id);
      if(ci != null) return ci;
    }
    return null;
  }
  public boolean isAboutTheSameEntityAs(PRDData data) {
    // Being about the same entity here means full equality, members included.
    return equals(data);
  }
  /**
   * Besides id and help, the members must be equal pairwise and in the same order.
   */
  public boolean equals(Object o) {
    if(!super.equals(o)) return false;
    GroupInfo g = (GroupInfo)o;
    // Sizes are compared first, so the loop never reads past the end of g's list; members [A,B]
    // and [B,A] are unequal because pairs are compared by position.
    if(g.getNumControlInfo() != getNumControlInfo()) return false;
    for(int i = 0; i < getNumControlInfo(); i++)
      if(!g.getControlInfo(i).equals(getControlInfo(i))) return false;
    return true;
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Children that are not ControlInfo are ignored without error.
    if(child instanceof ControlInfo) addControlInfo((ControlInfo)child);
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    writeStartTagAndAttributes(serializer);
    for(int i = 0; i < getNumControlInfo(); i++)
      getControlInfo(i).writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public GroupInfo() {
    setChild(new List(), 0);
  }
  public GroupInfo(String p0, String p1, List p2) {
    setID(p0);
    setHelp(p1);
    setChild(p2, 0);
  }
  protected int numChildren() {
    return 1;
  }
  private String tokenString_ID;
  public void setID(String value) {
    tokenString_ID = value;
    // A non-null id also renames the backing node to the tag name followed by " - " and the id; a
    // null id leaves the previous node name.
    if(value != null) _node.setNodeName(getTagName() + " - " + value);
  }
  public String getID() {
    return tokenString_ID;
  }
  private String tokenString_Help;
  public void setHelp(String value) {
    tokenString_Help = value;
  }
  public String getHelp() {
    return tokenString_Help;
  }
  public String getName() {
    // The group's name is its id.
    return getID();
  }
  public void setControlInfoList(List list) {
    setChild(list, 0);
  }
  public int getNumControlInfo() {
    return getControlInfoList().getNumChild();
  }
  public ControlInfo getControlInfo(int i) {
    return (ControlInfo)getControlInfoList().getChild(i);
  }
  public void addControlInfo(ControlInfo node) {
    List list = getControlInfoList();
    list.setChild(node, list.getNumChild());
  }
  public void setControlInfo(ControlInfo node, int i) {
    getControlInfoList().setChild(node, i);
  }
  public List getControlInfoList() {
    return (List)getChild(0);
  }
  public List getControlInfoListNoTransform() {
    return (List)getChildNoTransform(0);
  }
}
