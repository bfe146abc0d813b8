package ist.palcom.resource.descriptor;

/**
 * A service in the device tree, described by its PRDService (slot 0), with the services it holds
 * (slot 1). It is identified by its URN.
 */
public abstract class Service extends NetworkNode implements Cloneable {
  public void flushCache() {
    super.flushCache();
    parentDevice_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    Service node = (Service)super.clone();
    node.parentDevice_visited = false;
    return node;
  }
  public abstract PRDService getInfo();
  public abstract void setInfo(PRDService node);
  public abstract int getNumService();
  public abstract Service getService(int i);
  public abstract void addService(Service node);
  public abstract List getServiceList();
  public String getName() {
    return getInfo() == null ? null : getInfo().getName();
  }
  public URN getURN() {
    return getInfo() == null ? null : getInfo().getURN();
  }
  public String getBrowserLabel() {
    return getName();
  }
  /** The XML of its PRDService. */
  public String toString() {
    return String.valueOf(getInfo());
  }
  public boolean isURN(URN urn) {
    return URN.safeEqual(getURN(), urn);
  }
  public boolean matchesInfo(PRDData info) {
    return isURN(info.getURN());
  }
  public boolean matches(Object o) {
    if(o instanceof URN) return isURN((URN)o);
    return o instanceof PRDData && matchesInfo((PRDData)o);
  }
  /**
   * A service is in the state of its device, a blank when it is in none.
   */
  public char getStatus() {
    Device d = getParent() == null ? null : parentDevice();
    return d == null ? ' ' : d.getStatus();
  }
  /**
   * This service if it matches, else the first match among the services it holds.
   */
  public NetworkNode localLookup(Object o) {
    if(matches(o)) return this;
    for(int i = 0; i < getNumService(); i++) {
      NetworkNode n = getService(i).localLookup(o);
      if(n != null) return n;
    }
    return null;
  }
  protected boolean parentDevice_visited = false;
  /**
   * @attribute inh
   */
  public Device parentDevice() {
    if(parentDevice_visited)
      throw new RuntimeException("Circular definition of attr: parentDevice in class: ");
    parentDevice_visited = true;
    Device parentDevice_value = getParent().Define_Device_parentDevice(this, null);
    parentDevice_visited = false;
    return parentDevice_value;
  }
}
