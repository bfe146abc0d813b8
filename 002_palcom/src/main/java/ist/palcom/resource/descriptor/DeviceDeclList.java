/*
 * Holds a sequence of DeviceDecl entries in one List child at slot 0 and labels the group
 * "Devices" for an assembly. XML writing wraps the entries' own elements in one DeviceDeclList
 * element, and reading appends each parsed child as the next entry. Each lookupDevice overload
 * scans entries in index order and returns the first declaration that answers for the URN or name,
 * or null. As in the other nodes, each attribute method has a re-entry guard that flushCache and
 * clone reset, and ai is obtained from the parent.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.HashSet;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class DeviceDeclList extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    lookupDevice_URN_visited = new HashSet(4);
    lookupDevice_Identifier_visited = new HashSet(4);
    getAssemblyLabel_visited = false;
    encloseInBraces_visited = false;
    ai_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    DeviceDeclList node = (DeviceDeclList)super.clone();
    node.lookupDevice_URN_visited = new HashSet(4);
    node.lookupDevice_Identifier_visited = new HashSet(4);
    node.getAssemblyLabel_visited = false;
    node.encloseInBraces_visited = false;
    node.ai_visited = false;
    return node;
  }
  public ASTNode copy() {
      try {
          DeviceDeclList node = (DeviceDeclList)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    DeviceDeclList res = (DeviceDeclList)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null)
        node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }

	
	/**
	 * The list's own child array stands in for this node, so the entries appear directly, without
	 * the wrapping List.
	 */
	public Object[] getChildArray() {
		return getDeviceDeclList().getChildArray();
	}

	
    public String getTagName() {
		return "DeviceDeclList";
	}

	
	/**
	 * Entries are written in index order, so reading the element back rebuilds them in the same
	 * order.
	 */
	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
            serializer.startTag(null, getTagName());
	  	for(int i = 0; i < getNumDeviceDecl(); i++)
	  		getDeviceDecl(i).writeXMLElement(serializer);
            serializer.endTag(null, getTagName());
        }

	
    /**
     * This element carries no attributes; all content arrives through addChildFromXMLElement.
     */
    public void initializeFromElement(XmlPullParser parser) {}

	
	public void addChildFromXMLElement(XMLRepresentable element) {
		// Unlike DeviceDecl, which ignores foreign children, this casts every child, so a child
		// that is not a DeviceDecl throws ClassCastException.
		addDeviceDecl((DeviceDecl)element);
	}


  /**
   * Starts with an empty list, so getNumDeviceDecl returns 0 and both lookups return null.
   */
  public DeviceDeclList() {
    super();


    setChild(new List(), 0);

  }


  public DeviceDeclList(List p0) {
    setChild(p0, 0);
  }


  protected int numChildren() {
    return 1;
  }

	
	public void setDeviceDeclList(List list) {
		setChild(list, 0);
	}

	
	public int getNumDeviceDecl() {
		return getDeviceDeclList().getNumChild();
	}

	
	public DeviceDecl getDeviceDecl(int i) {
		return (DeviceDecl)getDeviceDeclList().getChild(i);
	}

	
	public void addDeviceDecl(DeviceDecl node) {
		List list = getDeviceDeclList();
		// Appends at index getNumChild: with three entries, the new one goes to index 3.
		list.setChild(node, list.getNumChild());
	}

	
	public void setDeviceDecl(DeviceDecl node, int i) {
		List list = getDeviceDeclList();
		list.setChild(node, i);
	}

	
	public List getDeviceDeclList() {
		return (List) getChild(0);
	}

	public List getDeviceDeclListNoTransform() {
		return (List) getChildNoTransform(0);
	}

	
	protected java.util.Set lookupDevice_URN_visited = new java.util.HashSet(4);
  public DeviceDecl lookupDevice(URN urn) {
    Object _parameters = urn;
    if(lookupDevice_URN_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupDevice in class: ");
    lookupDevice_URN_visited.add(_parameters);
    DeviceDecl lookupDevice_URN_value = lookupDevice_compute(urn);
    lookupDevice_URN_visited.remove(_parameters);
    return lookupDevice_URN_value;
  }
  /**
   * The first match wins: if entries 1 and 4 share a URN, entry 1 is returned. An empty list
   * returns null.
   */
  private DeviceDecl lookupDevice_compute(URN urn) {
		for(int i = 0; i < getNumDeviceDecl(); i++) {
			DeviceDecl dl = getDeviceDecl(i).lookupDevice(urn);
			if(dl != null)
				return dl;
		}
		return null;
	}

	
	protected java.util.Set lookupDevice_Identifier_visited = new java.util.HashSet(4);
  public DeviceDecl lookupDevice(Identifier nameID) {
    Object _parameters = nameID;
    if(lookupDevice_Identifier_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupDevice in class: ");
    lookupDevice_Identifier_visited.add(_parameters);
    DeviceDecl lookupDevice_Identifier_value = lookupDevice_compute(nameID);
    lookupDevice_Identifier_visited.remove(_parameters);
    return lookupDevice_Identifier_value;
  }
  /**
   * This is how removeFromAssembly finds the entry to remove, so with duplicate names only the
   * lowest-index entry is affected.
   */
  private DeviceDecl lookupDevice_compute(Identifier nameID) {
		for(int i = 0; i < getNumDeviceDecl(); i++) {
			DeviceDecl dl = getDeviceDecl(i).lookupDevice(nameID);
			if(dl != null)
				return dl;
		}
		return null;
	}


	protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  private String getAssemblyLabel_compute() {
      // The label is fixed, whatever the entries are.
      return "Devices";
  }


	protected boolean encloseInBraces_visited = false;
  public boolean encloseInBraces() {
    if(encloseInBraces_visited)
      throw new RuntimeException("Circular definition of attr: encloseInBraces in class: ");
    encloseInBraces_visited = true;
    boolean encloseInBraces_value = encloseInBraces_compute();
    encloseInBraces_visited = false;
    return encloseInBraces_value;
  }
  /**
   * Always true for this node.
   */
  private boolean encloseInBraces_compute() { return true; }

	
	protected boolean ai_visited = false;
  public PRDAssembly ai() {
    if(ai_visited)
      throw new RuntimeException("Circular definition of attr: ai in class: ");
    ai_visited = true;
    // The PRDAssembly is inherited through the parent, with this list as the caller; a list with
    // no parent throws NullPointerException here.
    PRDAssembly ai_value = getParent().Define_PRDAssembly_ai(this, null);
    ai_visited = false;
    return ai_value;
  }
}
