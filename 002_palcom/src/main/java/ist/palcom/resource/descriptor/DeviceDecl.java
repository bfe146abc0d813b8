/*
 * Declares a device inside an assembly by pairing a name Identifier in slot 0 with a URN in slot
 * 1, and moves that pair to and from XML. writeXMLElement emits the URN as an attribute and the
 * name as a nested element. Reading back sets the URN in initializeFromElement and the name when
 * the Identifier child arrives in addChildFromXMLElement. addToAssembly and removeFromAssembly
 * edit the device list of the assembly's PRDAssembly, then call resetTree. Each lookupDevice
 * overload answers with this declaration or null, so a containing list can scan its entries.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.Assembly;
import ist.palcom.assemblies.SemanticError;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.HashSet;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class DeviceDecl extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    lookupDevice_URN_visited = new HashSet(4);
    lookupDevice_Identifier_visited = new HashSet(4);
    getErrorList_visited = false;
    getAssemblyLabel_visited = false;
    prettyPrintChildren_visited = false;
    getPrettyString_visited = false;
    ai_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    DeviceDecl node = (DeviceDecl)super.clone();
    node.lookupDevice_URN_visited = new HashSet(4);
    node.lookupDevice_Identifier_visited = new HashSet(4);
    node.getErrorList_visited = false;
    node.getAssemblyLabel_visited = false;
    node.prettyPrintChildren_visited = false;
    node.getPrettyString_visited = false;
    node.ai_visited = false;
    return node;
  }
  public ASTNode copy() {
      try {
          DeviceDecl node = (DeviceDecl)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    DeviceDecl res = (DeviceDecl)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null)
        node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public  String getIDforEditing()
	{
		return getNameID().getID();
	}
	/**
	 * Returns true only when the name actually changed: with the ID "lamp", the text "lamp"
	 * returns false and changes nothing, while "lamp2" sets it and returns true.
	 */
	public  boolean updateIDfromEditor(String text)
	{
	    if (!getNameID().getID().equals(text))
	        {
	            getNameID().setID(text);
	            return true;
            }
        else return false;
    }

	
	/**
	 * Exposes only the URN, not the name, as this node's child for display.
	 */
	public Object[] getChildArray() {
		return new Object[]{getURN()};
	}

	
	public String getTagName() {
		return "DeviceDecl";
	}

	
	/**
	 * The urn attribute must be written right after startTag and before the nested Identifier
	 * element, because an XmlSerializer accepts attributes only before any content of the element.
	 */
	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		serializer.startTag(null, getTagName());
		
		serializer.attribute(null, "urn", getURN().toString());
		
		getNameID().writeXMLElement(serializer);
		
		serializer.endTag(null, getTagName());
	}

	
	public void initializeFromElement(XmlPullParser parser) {
		// Only the URN comes from the attributes; the name arrives later as a child element.
		setURN(new URN(parser.getAttributeValue(null, "urn")));
	}

	
	/**
	 * Child elements of any other type are ignored.
	 */
	public void addChildFromXMLElement(XMLRepresentable element) {
		if(element instanceof Identifier)
			setNameID((Identifier)element);
	}


	/**
	 * Adds this node itself to the assembly's device list, so it becomes part of that tree.
	 */
	public void addToAssembly(Assembly assembly) {
		PRDAssembly ai = assembly.assemblyInfo;
		ai.getDevices().addDeviceDecl(this);
		ai.resetTree();
	}


	/**
	 * Finds the entry by name, not by identity, so the first declaration with an equal Identifier
	 * is removed. If none matches, lookupDevice returns null and the remove call throws
	 * NullPointerException.
	 */
	public void removeFromAssembly(Assembly assembly) {
		PRDAssembly ai = assembly.assemblyInfo;
		ai.getDevices().lookupDevice(getNameID()).remove();
		ai.resetTree();
	}


  /**
   * Leaves both slots null, so getURN, getNameID and anything built on them give null or fail
   * until the slots are set.
   */
  public DeviceDecl() {
    super();


    setChild(null, 0);
    setChild(null, 1);

  }


  public DeviceDecl(Identifier p0, URN p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }


  protected int numChildren() {
    return 2;
  }

	
	public void setNameID(Identifier node) {
		setChild(node, 0);
	}

	
	public Identifier getNameID() {
		return (Identifier) getChild(0);
	}

	public Identifier getNameIDNoTransform() {
		return (Identifier) getChildNoTransform(0);
	}

	
	public void setURN(URN node) {
		setChild(node, 1);
	}

	
	public URN getURN() {
		return (URN) getChild(1);
	}

	
    public URN getURNNoTransform() {
		return (URN) getChildNoTransform(1);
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
   * Returns this only when the URNs are equal. The argument must be non-null, because equals is
   * called on it.
   */
  private DeviceDecl lookupDevice_compute(URN urn) {
		return urn.equals(getURN())?this:null;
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
   * Equality is decided by Identifier.equals on the argument, which must therefore be non-null.
   */
  private DeviceDecl lookupDevice_compute(Identifier nameID) {
		return nameID.equals(getNameID())?this:null;
	}

	
	protected boolean getErrorList_visited = false;
  public java.util.ArrayList getErrorList() {
    if(getErrorList_visited)
      throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    getErrorList_visited = true;
    java.util.ArrayList getErrorList_value = getErrorList_compute();
    getErrorList_visited = false;
    return getErrorList_value;
  }
  /**
   * Builds a new list on each call: it is empty for a bound device and holds one type error naming
   * the device when its URN equals URN("UNBOUND").
   */
  private java.util.ArrayList getErrorList_compute() {
		java.util.ArrayList l = new java.util.ArrayList();
		if(new URN("UNBOUND").equals(getURN()))
			l.add(new SemanticError(SemanticError.TYPE_ERROR, "Unbound device " + getNameID().getID(), this));
		return l;	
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
		return getNameID().getAssemblyLabel();
	}


	protected boolean prettyPrintChildren_visited = false;
  public boolean prettyPrintChildren() {
    if(prettyPrintChildren_visited)
      throw new RuntimeException("Circular definition of attr: prettyPrintChildren in class: ");
    prettyPrintChildren_visited = true;
    boolean prettyPrintChildren_value = prettyPrintChildren_compute();
    prettyPrintChildren_visited = false;
    return prettyPrintChildren_value;
  }
  private boolean prettyPrintChildren_compute() {
		return false;
	}

	
	protected boolean getPrettyString_visited = false;
  public String getPrettyString() {
    if(getPrettyString_visited)
      throw new RuntimeException("Circular definition of attr: getPrettyString in class: ");
    getPrettyString_visited = true;
    String getPrettyString_value = getPrettyString_compute();
    getPrettyString_visited = false;
    return getPrettyString_value;
  }
  /**
   * Appends " : " and the URN's text to the inherited pretty string; with no URN set, the text
   * "null" is appended.
   */
  private String getPrettyString_compute() {
		return super.getPrettyString()+" : "+getURN();
	}

	
	protected boolean ai_visited = false;
  public PRDAssembly ai() {
    if(ai_visited)
      throw new RuntimeException("Circular definition of attr: ai in class: ");
    ai_visited = true;
    // The PRDAssembly is inherited from the ancestors, with this declaration as the caller.
    PRDAssembly ai_value = getParent().Define_PRDAssembly_ai(this, null);
    ai_visited = false;
    return ai_value;
  }
}
