/*
 * Represents a device in a tree whose slot 0 holds the device's PRDDevice description and slot 1 a
 * List of Service children. Name, URN, status, browser label and toString are all read through the
 * PRDDevice in slot 0. localLookup first tests the device itself with matches, which dispatches on
 * URN or PRDData, then asks each service in list order and returns the first hit. Each attribute
 * method guards against re-entry with a visited flag or set, which flushCache and clone reset;
 * universe and the parent device of a service are answered by asking up the parent chain.
 */
package ist.palcom.resource.descriptor;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;

public class Device extends NetworkNode implements Cloneable {
  /**
   * Resets every re-entry guard so a fresh evaluation can start; the sets are replaced with new
   * empty ones.
   */
  public void flushCache() {
    super.flushCache();
    getBrowserLabel_visited = false;
    localLookup_Object_visited = new HashSet(4);
    isURN_URN_visited = new HashSet(4);
    matchesInfo_PRDData_visited = new HashSet(4);
    matches_Object_visited = new HashSet(4);
    getName_visited = false;
    getURN_visited = false;
    universe_visited = false;
  }
  /**
   * super.clone leaves the clone pointing at the original's guard sets, so each is replaced here;
   * otherwise a lookup running in one node could trip the circularity check in the other.
   */
  public Object clone() throws CloneNotSupportedException {
    Device node = (Device)super.clone();
    node.getBrowserLabel_visited = false;
    node.localLookup_Object_visited = new HashSet(4);
    node.isURN_URN_visited = new HashSet(4);
    node.matchesInfo_PRDData_visited = new HashSet(4);
    node.matches_Object_visited = new HashSet(4);
    node.getName_visited = false;
    node.getURN_visited = false;
    node.universe_visited = false;
    return node;
  }
  /**
   * The child nodes themselves are not copied here, only the container that holds them; fullCopy
   * does the deep part. If cloning fails, it prints an error and returns null.
   */
  public ASTNode copy() {
      try {
          Device node = (Device)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /**
   * Builds on copy, then overwrites every slot with a fullCopy of the original's stored child,
   * leaving empty slots null. For a device with info and three services, the copy gets a new
   * PRDDevice and a new List holding three new Service nodes.
   */
  public ASTNode fullCopy() {
    Device res = (Device)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null)
        node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }

  /**
   * Lists only the services and leaves out the info in slot 0, so a device with three services
   * yields an array of length 3.
   */
  public Object[] getChildArray() {
		Object[] tmp = new Object[getNumService()];
		for(int i = 0; i < getNumService(); i++)
			tmp[i] = getService(i);
		return tmp;
	}

	/**
	 * The XML of its PRDDevice. Needs slot 0 to be set. The no-argument constructor leaves it null.
	 */
	public String toString() {
  	return new String(getInfo().getXMLData(), StandardCharsets.UTF_8);
  }


  /**
   * Starts with an empty service list, so getNumService returns 0 rather than failing, while the
   * info stays null until setInfo is called.
   */
  public Device() {
    super();


    setChild(null, 0);
    setChild(new List(), 1);

  }


  /**
   * Both slots are taken as given, so p1 must be a List or the service accessors fail on the cast.
   */
  public Device(PRDDevice p0, List p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }


  protected int numChildren() {
    return 2;
  }

	
	public void setInfo(PRDDevice node) {
		setChild(node, 0);
	}

	
	public PRDDevice getInfo() {
		return (PRDDevice) getChild(0);
	}

  public PRDDevice getInfoNoTransform() {
    return (PRDDevice) getChildNoTransform(0);
  }


	public void setServiceList(List list) {
		setChild(list, 1);
	}


	public int getNumService() {
		return getServiceList().getNumChild();
	}


	public Service getService(int i) {
		return (Service)getServiceList().getChild(i);
	}


	/**
	 * Appends at the index equal to the current count: with two services, the new one goes to
	 * index 2.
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
		return (List) getChild(1);
	}

  public List getServiceListNoTransform() {
    return (List) getChildNoTransform(1);
  }

  /**
   * The first letter of the device's status (its heart beats carry it, e.g. 'G'), a blank when it
   * has none.
   */
  public char getStatus() {
    // The null check lets a device built with the no-argument constructor report a blank instead
    // of throwing.
    String s = getInfo() == null ? null : getInfo().getDeviceStatus();
    return s == null || s.isEmpty() ? ' ' : s.charAt(0);
  }

	
	protected boolean getBrowserLabel_visited = false;
  /**
   * The flag is set before computing and cleared only on normal return, so a second entry while
   * computing throws, and after an exception the flag stays set until flushCache runs.
   */
  public String getBrowserLabel() {
    if(getBrowserLabel_visited)
      throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
    getBrowserLabel_visited = true;
    String getBrowserLabel_value = getBrowserLabel_compute();
    getBrowserLabel_visited = false;
    return getBrowserLabel_value;
  }
  /**
   * Unlike getName, this reads getInfo without a null check. String.valueOf turns a null URN into
   * the text "null".
   */
  private String getBrowserLabel_compute() {
    // a device that has not told its name is shown by its URN
    return getInfo().getName() != null ? getInfo().getName() : String.valueOf(getInfo().getURN());
  }

	
	/**
	 * Keyed by argument, so nested lookups for different arguments are allowed, while re-entering
	 * with the same argument throws. The whole lookup holds the lock of the universe, which
	 * universe() finds through the parent, so the device needs a parent.
	 */
	protected java.util.Set localLookup_Object_visited = new java.util.HashSet(4);
  public NetworkNode localLookup(Object _parameters) {
    synchronized(universe()) {
    if(localLookup_Object_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: localLookup in class: ");
    localLookup_Object_visited.add(_parameters);
    NetworkNode localLookup_Object_value = localLookup_compute(_parameters);
    localLookup_Object_visited.remove(_parameters);
    return localLookup_Object_value;
    }
  }
  /**
   * Depth-first and ordered: the device itself wins over its services, and an earlier service wins
   * over a later one. It gives null when nothing matches.
   */
  private NetworkNode localLookup_compute(Object n) {
		synchronized(universe()) {
			if(matches(n))
				return this;
			for(int i = 0; i < getNumService(); i++) {
				NetworkNode m = getService(i).localLookup(n);
				if(m != null)
					return m;
			}
			return null;
		}
	}

	
	protected java.util.Set isURN_URN_visited = new java.util.HashSet(4);
  public boolean isURN(URN urn) {
    Object _parameters = urn;
    if(isURN_URN_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: isURN in class: ");
    isURN_URN_visited.add(_parameters);
    boolean isURN_URN_value = isURN_compute(urn);
    isURN_URN_visited.remove(_parameters);
    return isURN_URN_value;
  }
  /**
   * With no PRDDevice in slot 0, getURN returns null, and this equals call then throws
   * NullPointerException.
   */
  private boolean isURN_compute(URN urn) {
		return getURN().equals(urn);
	}

	
	protected java.util.Set matchesInfo_PRDData_visited = new java.util.HashSet(4);
  public boolean matchesInfo(PRDData data) {
    Object _parameters = data;
    if(matchesInfo_PRDData_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: matchesInfo in class: ");
    matchesInfo_PRDData_visited.add(_parameters);
    boolean matchesInfo_PRDData_value = matchesInfo_compute(data);
    matchesInfo_PRDData_visited.remove(_parameters);
    return matchesInfo_PRDData_value;
  }
  /**
   * A PRDData matches only by its URN; other fields of the data play no part.
   */
  private boolean matchesInfo_compute(PRDData data) {
		return isURN(data.getURN());
	}

	
	protected java.util.Set matches_Object_visited = new java.util.HashSet(4);
  public boolean matches(Object n) {
    Object _parameters = n;
    if(matches_Object_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: matches in class: ");
    matches_Object_visited.add(_parameters);
    boolean matches_Object_value = matches_compute(n);
    matches_Object_visited.remove(_parameters);
    return matches_Object_value;
  }
  /**
   * Any argument that is neither a URN nor a PRDData, for example a String, is reported on
   * standard output and never matches. localLookup still goes on to search the services with it.
   */
  private boolean matches_compute(Object n) {
		if(n instanceof URN)
			return isURN((URN)n);
		else if(n instanceof PRDData)
			return matchesInfo((PRDData)n);
		else {
			System.out.println("Device does not match " + n);
			return false;
		}
	}

	
	protected boolean getName_visited = false;
  public String getName() {
    if(getName_visited)
      throw new RuntimeException("Circular definition of attr: getName in class: ");
    getName_visited = true;
    String getName_value = getName_compute();
    getName_visited = false;
    return getName_value;
  }
  /**
   * Returns null when slot 0 is empty, so callers must allow a missing name.
   */
  private String getName_compute() {
		if(getInfo() != null)
			return getInfo().getName();
		return null;
	}

	
	protected boolean getURN_visited = false;
  public URN getURN() {
    if(getURN_visited)
      throw new RuntimeException("Circular definition of attr: getURN in class: ");
    getURN_visited = true;
    URN getURN_value = getURN_compute();
    getURN_visited = false;
    return getURN_value;
  }
  /**
   * Returns null when slot 0 is empty, which makes isURN fail for such a device.
   */
  private URN getURN_compute() {
		if(getInfo() != null)
			return getInfo().getURN();
		return null;
	}

	
	protected boolean universe_visited = false;
  /**
   * The universe is inherited: the parent is asked with this device as caller, so a device without
   * a parent throws NullPointerException here.
   */
  public Universe universe() {
    if(universe_visited)
      throw new RuntimeException("Circular definition of attr: universe in class: ");
    universe_visited = true;
    Universe universe_value = getParent().Define_Universe_universe(this, null);
    universe_visited = false;
    return universe_value;
  }


  // Services in this device's service list get this device as their parent device
  public Device Define_Device_parentDevice(ASTNode caller, ASTNode child) {
		// Only calls coming from the service list are answered here; the variable i is not used
		// for the result.
		if(caller == getServiceListNoTransform()) { 
			int i = caller.getIndexOfChild(child);
			return this;
		}
		else {		
            // Calls from any other child, such as the info in slot 0, are passed upward with this
            // device as the caller.
            return getParent().Define_Device_parentDevice(this, caller);
        }
    }
}
