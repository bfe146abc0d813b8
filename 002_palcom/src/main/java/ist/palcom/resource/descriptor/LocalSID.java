/*
 * Holds a local service identifier string as a leaf node, optionally paired with a DeviceID.
 * Equality and hashing look only at the string. Two instances with the same string but different
 * devices therefore compare equal and hash alike.
 */
package ist.palcom.resource.descriptor;

public class LocalSID extends ASTNode implements Cloneable {
    public void flushCache() {
        super.flushCache();
    }
    public Object clone() throws CloneNotSupportedException {
        LocalSID node = (LocalSID)super.clone();
        return node;
    }
    public ASTNode copy() {
      try {
          LocalSID node = (LocalSID)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
    }
    public ASTNode fullCopy() {
        LocalSID res = (LocalSID)copy();
        for(int i = 0; i < getNumChild(); i++) {
            ASTNode node = getChildNoTransform(i);
            if(node != null) node = node.fullCopy();
            res.setChild(node, i);
        }
        return res;
    }
  /**
   * Compares only the strings, through URN.safeEqual; deviceID plays no part.
   */
  public boolean equals(Object o){
  	if(o instanceof LocalSID)
  		return URN.safeEqual(((LocalSID)o).getString(), this.getString());
  	else 
  		return false;
  		
  }
  /**
   * A null string hashes to 0, otherwise String.hashCode is used; deviceID is left out, as it is
   * in equals.
   */
  public int hashCode(){
  	String s = getString();
  	return s == null ? 0 : s.hashCode();
  }

  public LocalSID() {
  }
  public LocalSID(String p0) {
    setString(p0);
  }
  /**
   * The 005 connection and request nodes name a service part on a device; the string is the
   * service part.
   */
  public LocalSID(DeviceID deviceID, String servicePartID) {
    // deviceID has no setter, so only this constructor sets it and the other constructors leave it
    // null.
    this(servicePartID);
    this.deviceID = deviceID;
  }
  private DeviceID deviceID;
  public DeviceID getDeviceID() {
    return deviceID;
  }
  /**
   * Same value as getString.
   */
  public String getServicePartID() {
    return getString();
  }
  /**
   * No tree children; string and deviceID are plain fields that clone copies by reference.
   */
  protected int numChildren() {
    return 0;
  }
  public void setString(String value) {
    string = value;
  }
  private String string;
  public String getString() {
    return string;
  }
}
