package ist.palcom.resource.descriptor;

/**
 * Address of a device or of a resource on it, e.g. "urn:palcom://dev/svc/selfTest". The text is
 * kept in three parts: the device part up to the first "/" after the scheme
 * ("urn:palcom://dev"), the parent path ("/svc", empty for a direct child of the device) and the
 * leaf ("selfTest", null for a device URN). Any other text is taken as it is, so joining the parts
 * always gives back the text the URN was made from. Equality and hashing go by that text.
 */
public class URN extends ASTNode implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    URN node = (URN)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      URN node = (URN)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    URN res = (URN)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public URN() {
    setChild(null, 0);
  }
  /**
   * A null text gives a URN whose string is null.
   */
  public URN(String text) {
    setChild(null, 0);
    if(text == null) return;
    int scheme = text.indexOf("://");
    int device = text.indexOf('/', scheme < 0 ? 0 : scheme + 3);
    if(device < 0) {
      setDevicePart(text);
      setParentPath("");
      return;
    }
    int last = text.lastIndexOf('/');
    setDevicePart(text.substring(0, device));
    setParentPath(text.substring(device, last));
    setLeaf(new URNLeaf(text.substring(last + 1)));
  }
  public String getString() {
    if(getDevicePart() == null) return null;
    String s = getDevicePart() + (getParentPath() == null ? "" : getParentPath());
    return getLeaf() == null ? s : s + "/" + getLeaf().getString();
  }
  public String toString() {
    return getString();
  }
  public String getAssemblyLabel() { return getString(); }
  public boolean equals(Object o) {
    return o instanceof URN && safeEqual(((URN)o).getString(), getString());
  }
  public int hashCode() {
    String s = getString();
    return s == null ? 0 : s.hashCode();
  }
  /**
   * The URN of the device this resource is on.
   */
  public URN getDeviceURN() {
    return new URN(getDevicePart());
  }
  /**
   * The URN of what this resource is in (the device for a service, the parent service for a
   * subservice), whose service list names this one.
   */
  public URN getParentURN() {
    return new URN(getDevicePart() + getParentPath());
  }
  /**
   * This URN with the leaf appended as one more segment.
   */
  public URN createSubUrn(URNLeaf leaf) {
    return new URN(getString() + "/" + leaf.getString());
  }
  public static boolean safeEqual(Object o1, Object o2) {
    return o1 == null ? o2 == null : o1.equals(o2);
  }
  protected int numChildren() {
    return 1;
  }
  /**
   * The URN without its leaf (absent in a device's URN), which belongs to its text.
   */
  public void addASTtoList(java.util.ArrayList l) {
    l.add(l.size(), this);
  }
  private String tokenString_DevicePart;
  public void setDevicePart(String value) {
    tokenString_DevicePart = value;
  }
  public String getDevicePart() {
    return tokenString_DevicePart;
  }
  private String tokenString_ParentPath;
  public void setParentPath(String value) {
    tokenString_ParentPath = value;
  }
  public String getParentPath() {
    return tokenString_ParentPath;
  }
  public void setLeaf(URNLeaf node) {
    setChild(node, 0);
  }
  public URNLeaf getLeaf() {
    return (URNLeaf)getChild(0);
  }
  public URNLeaf getLeafNoTransform() {
    return (URNLeaf)getChildNoTransform(0);
  }
}
