/*
 * A Service node with two children: a PRDService holding the service's info in slot 0 and a List
 * of nested Service nodes in slot 1. The typed accessors simply cast and index into those slots.
 * add and set operate on the List child in place. It defines no attributes of its own, so
 * flushCache and clone only delegate to the superclass.
 */
package ist.palcom.resource.descriptor;

public class StreamingService extends Service implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    StreamingService node = (StreamingService)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      StreamingService node = (StreamingService)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    StreamingService res = (StreamingService)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * Info starts as null, but the service list starts empty rather than null, so getNumService and
   * addService work at once.
   */
  public StreamingService() {
    super();
    setChild(null, 0);
    setChild(new List(), 1);
  }
  /**
   * The caller must supply a non-null List; the service accessors dereference it.
   */
  public StreamingService(PRDService p0, List p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  protected int numChildren() {
    return 2;
  }
  public void setInfo(PRDService node) {
    setChild(node, 0);
  }
  public PRDService getInfo() {
    return (PRDService)getChild(0);
  }
  public PRDService getInfoNoTransform() {
    return (PRDService)getChildNoTransform(0);
  }
  public void setServiceList(List list) {
    setChild(list, 1);
  }
  public int getNumService() {
    return getServiceList().getNumChild();
  }
  /**
   * Casts whatever sits at index i to Service; indexes outside the list are handled by
   * List.getChild.
   */
  public Service getService(int i) {
    return (Service)getServiceList().getChild(i);
  }
  /**
   * Appends by writing at the index equal to the current child count, e.g. with 2 services the new
   * one goes to index 2.
   */
  public void addService(Service node) {
    List list = getServiceList();
    list.setChild(node, list.getNumChild());
  }
  public void setService(Service node, int i) {
    List list = getServiceList();
    list.setChild(node, i);
  }
  public List getServiceList() {
    return (List)getChild(1);
  }
  public List getServiceListNoTransform() {
    return (List)getChildNoTransform(1);
  }
}
