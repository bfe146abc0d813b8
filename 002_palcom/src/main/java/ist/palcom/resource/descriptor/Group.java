/*
 * Groups control items into a tree: slot 0 holds the GroupInfo describing the group, slot 1 the
 * members, which may be groups themselves. findItem and findCommand recurse depth first through
 * members in list order and return the first hit. The data transfer methods hand the same list or
 * array to each member in turn. copy duplicates the node and its children holder, while fullCopy
 * also copies each child.
 */
package ist.palcom.resource.descriptor;

import java.util.ArrayList;

/**
 * A group of control items: slot 0 holds its GroupInfo, slot 1 the items. Searches and data
 * transfers go through the items in list order.
 */
public class Group extends ControlItem implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    Group node = (Group)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      Group node = (Group)clone();
      // Duplicating the children holder means setting a slot on the copy does not alter the
      // original; the child nodes themselves are still shared until fullCopy replaces them.
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    // Reached only when clone throws CloneNotSupportedException; the message is printed and copy
    // returns null.
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    Group res = (Group)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      // Each non-null child is replaced by its own full copy; empty slots stay null.
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public Group() {
    setChild(null, 0);
    setChild(new List(), 1);
  }
  public Group(String id) {
    // A group with the given id, no help text, and empty info and item lists.
    this(new GroupInfo(id, null, new List()), new List());
  }
  public Group(GroupInfo p0, List p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  /**
   * Adds the item and its info, so the group's description lists it too.
   */
  public void addControlItemAndInfo(ControlItem item) {
    addControlItem(item);
    // The item and its info are appended together, so the i-th item matches the i-th info when
    // members are added only this way.
    getInfo().addControlInfo(item.getInfo());
  }
  /** The items, for trees that show the group (not its info). */
  public Object[] getChildArray() {
    return getControlItemList().getChildArray();
  }
  public ControlItem findItem(String id) {
    // The group itself is checked first, so its own id returns it before any member is visited.
    if(id.equals(getID())) return this;
    for(int i = 0; i < getNumControlItem(); i++) {
      // The first non-null match wins, so a duplicate id resolves to the earliest member in
      // depth-first order.
      ControlItem match = getControlItem(i).findItem(id);
      if(match != null) return match;
    }
    return null;
  }
  public Command findMatchingCommand(Command command) {
    // Matches by id and direction, not by identity of the given command.
    return findCommand(command.getID(), command.getDirection());
  }
  public Command findCommand(String id, String direction) {
    for(int i = 0; i < getNumControlItem(); i++) {
      Command match = getControlItem(i).findCommand(id, direction);
      if(match != null) return match;
    }
    return null;
  }
  public void setDataRefsAndAddDataToList(ArrayList dataList) {
    // Members are visited in list order and all receive the same list.
    for(int i = 0; i < getNumControlItem(); i++)
      getControlItem(i).setDataRefsAndAddDataToList(dataList);
  }
  public void setDataAccordingToDataRefs(byte[][] data) {
    // Every member receives the whole array, visited in the same order as
    // setDataRefsAndAddDataToList.
    for(int i = 0; i < getNumControlItem(); i++)
      getControlItem(i).setDataAccordingToDataRefs(data);
  }
  protected int numChildren() {
    return 2;
  }
  public void setInfo(GroupInfo node) {
    setChild(node, 0);
  }
  public GroupInfo getInfo() {
    return (GroupInfo)getChild(0);
  }
  public GroupInfo getInfoNoTransform() {
    return (GroupInfo)getChildNoTransform(0);
  }
  public void setControlItemList(List list) {
    setChild(list, 1);
  }
  public int getNumControlItem() {
    return getControlItemList().getNumChild();
  }
  public ControlItem getControlItem(int i) {
    return (ControlItem)getControlItemList().getChild(i);
  }
  public void addControlItem(ControlItem node) {
    List list = getControlItemList();
    list.setChild(node, list.getNumChild());
  }
  public void setControlItem(ControlItem node, int i) {
    getControlItemList().setChild(node, i);
  }
  public List getControlItemList() {
    return (List)getChild(1);
  }
  public List getControlItemListNoTransform() {
    return (List)getChildNoTransform(1);
  }
}
