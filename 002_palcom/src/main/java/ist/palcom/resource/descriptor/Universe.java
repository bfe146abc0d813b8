/*
 * Answers the inherited requests that climb to the root of the device tree. Its Define_ methods
 * give a descendant the universe, a node found by URN or descriptor, and a connection's two end
 * services, the last two both through lookup. lookup asks each device in list order to search
 * itself and its services, and the first hit wins.
 */
package ist.palcom.resource.descriptor;

/**
 * Root of the device tree: the known devices (slot 0) and the connections between their
 * services (slot 1). Lookups by URN or descriptor from anywhere in the tree end here.
 */
public class Universe extends ASTNode implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    Universe node = (Universe)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      Universe node = (Universe)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    Universe res = (Universe)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public Universe() {
    // Both lists start empty, so the counts are 0 and lookup returns null rather than failing.
    setChild(new List(), 0);
    setChild(new List(), 1);
  }
  public Universe(List p0, List p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  protected int numChildren() {
    return 2;
  }
  /**
   * The label of the tree's root in the browser.
   */
  public String getBrowserLabel() {
    return "Network";
  }
  /**
   * The first device or service that matches o (a URN or a descriptor), or null.
   */
  public NetworkNode lookup(Object o) {
    for(int i = 0; i < getNumDevice(); i++) {
      NetworkNode n = getDevice(i).localLookup(o);
      if(n != null) return n;
    }
    return null;
  }
  public Universe Define_Universe_universe(ASTNode caller, ASTNode child) {
    return this;
  }
  public NetworkNode Define_NetworkNode_lookup(ASTNode caller, ASTNode child, Object o) {
    return lookup(o);
  }
  public Device Define_Device_parentDevice(ASTNode caller, ASTNode child) {
    // A node whose request reaches the root is under no device, so the answer is null;
    // Service.getStatus then shows a blank.
    return null;
  }
  public Service Define_Service_inhProv(ASTNode caller, ASTNode child, Connection c) {
    // Resolves the provider end by its URN. A URN that names a device rather than a service, or
    // names nothing known, gives null.
    NetworkNode n = lookup(c.getInfo().getProviderURN());
    return n instanceof Service ? (Service)n : null;
  }
  public Service Define_Service_inhCust(ASTNode caller, ASTNode child, Connection c) {
    // The customer end is resolved the same way.
    NetworkNode n = lookup(c.getInfo().getCustomerURN());
    return n instanceof Service ? (Service)n : null;
  }
  public void setDeviceList(List list) {
    setChild(list, 0);
  }
  public int getNumDevice() {
    return getDeviceList().getNumChild();
  }
  public Device getDevice(int i) {
    return (Device)getDeviceList().getChild(i);
  }
  public void addDevice(Device node) {
    List list = getDeviceList();
    // Appends at index getNumChild, after the last device. The order decides which match lookup
    // finds first.
    list.setChild(node, list.getNumChild());
  }
  public List getDeviceList() {
    return (List)getChild(0);
  }
  public void setConnectionList(List list) {
    setChild(list, 1);
  }
  public int getNumConnection() {
    return getConnectionList().getNumChild();
  }
  public Connection getConnection(int i) {
    return (Connection)getConnectionList().getChild(i);
  }
  public void addConnection(Connection node) {
    List list = getConnectionList();
    list.setChild(node, list.getNumChild());
  }
  public List getConnectionList() {
    return (List)getChild(1);
  }
}
