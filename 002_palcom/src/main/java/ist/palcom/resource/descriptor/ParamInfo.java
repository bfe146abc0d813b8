package ist.palcom.resource.descriptor;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ParamInfo extends ControlInfo implements Cloneable {
  /**
   * @apilevel internal
   */
  public void flushCache() {
    super.flushCache();
    getBrowserLabel_visited = false;
    getAssemblyLabel_visited = false;
    // Resetting the guards lets a later evaluation of these attributes run instead of being seen
    // as circular.
    lookupParam_String_visited = new HashSet(4);
    encloseInBraces_visited = false;
  }
  /**
   * @apilevel internal
   */
  public Object clone() throws CloneNotSupportedException {
    ParamInfo node = (ParamInfo) super.clone();
    // A clone must not inherit an in-progress evaluation flag from the node it was copied from.
    node.getBrowserLabel_visited = false;
    node.getAssemblyLabel_visited = false;
    node.lookupParam_String_visited = new HashSet(4);
    node.encloseInBraces_visited = false;
    return node;
  }
  /**
   * @apilevel internal
   * @return The new node after cloning
   */
  public ASTNode copy() {
    try {
      ParamInfo node = (ParamInfo) clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  /**
   * Create a deep copy of the AST subtree at this node. The copy is dangling, i.e. has no parent.
   * @return The new node after cloning the whole subtree.
   */
  public ASTNode fullCopy() {
    ParamInfo res = (ParamInfo) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
	public ParamInfo(String id, String type) {
		super(id, null);
		
		// setID runs again after the super constructor so the ID also names _node.
		setID(id);
		setType(type);
	}
	
	public ControlItem createInstance() {
		return new Param(this);
	}

	public boolean isAboutTheSameEntityAs(PRDData data) {
		return equals(data);
	}
	
	// two parameters are equal if their superclasses (i.e. controlinfo items)
	// are equal, their type is equal, and their data refs are equal.
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}

		if (o instanceof ParamInfo) {
			ParamInfo p = (ParamInfo) o;
			
      // Besides the ControlInfo fields, parameters must agree on type (null equals null) and on
      // the exact data ref.
      if (!safeEqual(p.getType(), getType())) {
        return false;
      }
      
      if (p.getDataRef() != getDataRef()) {
        return false;
      }

			return true;
		}

		return false;
	}
  /**
   * @aspect Serialization
   * 
   */
  public String getTagName() {
    return "ParamInfo";
  }
  public void initializeFromElement(XmlPullParser parser) {
    super.initializeFromElement(parser);
    setType(parser.getAttributeValue(null, "type"));

    String dataRefString = parser.getAttributeValue(null, "dataRef");

   // -1 marks "no data ref"; writeXMLElement omits the attribute for -1, so the round trip is
   // preserved.
   if (dataRefString == null) {
      setDataRef(-1);
    } else {
      // A non-numeric "dataRef" makes Integer.parseInt throw NumberFormatException.
      setDataRef(Integer.parseInt(dataRefString));
    }
  }
  public void writeXMLElement(KXmlSerializer serializer)
	throws IOException {
	  // "type" and "dataRef" are appended to the start tag opened here, before the closing tag of
	  // the same name.
	  writeStartTagAndAttributes(serializer);

    if (getType() != null) {
      serializer.attribute(null, "type", getType());
    }
    
    if (getDataRef() != -1) {
      serializer.attribute(null, "dataRef", Integer.toString(getDataRef()));
    }

    // end tag
    serializer.endTag(null, getTagName());
  }
  /**
   * Initializes the child array to the correct size.
   * Initializes List and Optional children to the default value (empty list).
   * @apilevel internal
   */
  public ParamInfo() {
  }
  /**
   * Initializes the child array to the correct size.
   * Initializes List and Optional children to the default value (empty list) for
   * those children contained in this concrete node subclass.
   * @apilevel internal
   */
  public ParamInfo(String p0, String p1, String p2, String p3, int p4) {
    // Help is set after ID, so a non-null help replaces the ID-based node name.
    setID(p0);
    setHelp(p1);
    setType(p2);
    setName(p3);
    setDataRef(p4);
  }
  /**
   * @apilevel internal
   */
  protected int numChildren() {
    return 0;
  }
  /**
   * @apilevel internal
   */
  public void refined_PalcomResourceDescriptor_setID(String value) {
    tokenString_ID = value;
  }
  /**
   * @apilevel internal
   */
  private String tokenString_ID;
  public String getID() {
    return tokenString_ID;
  }
  /**
   * @apilevel internal
   */
  public void refined_PalcomResourceDescriptor_setHelp(String value) {
    tokenString_Help = value;
  }
  /**
   * @apilevel internal
   */
  private String tokenString_Help;
  public String getHelp() {
    return tokenString_Help;
  }
  /**
   * @apilevel internal
   */
  public void refined_PalcomResourceDescriptor_setType(String value) {
    tokenString_Type = value;
  }
  /**
   * @apilevel internal
   */
  private String tokenString_Type;
  public String getType() {
    return tokenString_Type;
  }
  /**
   * @apilevel internal
   */
  public void setName(String value) {
    tokenString_Name = value;
  }
  /**
   * @apilevel internal
   */
  private String tokenString_Name;
  public String getName() {
    return tokenString_Name;
  }
  /**
   * @apilevel internal
   */
  public void refined_PalcomResourceDescriptor_setDataRef(int value) {
    tokenint_DataRef = value;
  }
  /**
   * @apilevel internal
   */
  private int tokenint_DataRef;
  public int getDataRef() {
    return tokenint_DataRef;
  }
  /**
   * @aspect SymbolTableNode
   * 
   */
  public void setID(String ID) {
    refined_PalcomResourceDescriptor_setID(ID);
    // Whichever of setID and setHelp runs last with a non-null value decides the node name.
    if (ID != null) {
      _node.setNodeName(getTagName() + " - " + ID);
    }
  }
  /**
   * @aspect SymbolTableNode
   * 
   */
  public void setHelp(String help) {
    refined_PalcomResourceDescriptor_setHelp(help);
    if (help != null) {
      _node.setNodeName(getTagName() + " - " + help);
    }
  }
  /**
   * @aspect SymbolTableNode
   * 
   */
  public void setType(String type) {
    refined_PalcomResourceDescriptor_setType(type);
    // A null type is stored, but any earlier "type" value on _node stays as it was.
    if (type != null) {
      _node.getValueFunc().setValue("type", type);
    }
  }
  /**
   * @aspect SymbolTableNode
   * 
   */
  public void setDataRef(int ref) {
    refined_PalcomResourceDescriptor_setDataRef(ref);
    // Always recorded, including the -1 "no data ref" marker.
    _node.getValueFunc().setValue("data ref", new Integer(ref));
  }
  protected boolean getBrowserLabel_visited = false;
  /**
   * @attribute syn
   * @aspect InsertRepositoryLabelIntoAssembly
   * 
   */
  public String getBrowserLabel() {
    // The visited flag turns re-entry during evaluation into an exception instead of endless
    // recursion.
    if(getBrowserLabel_visited) {
      throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
    }
    getBrowserLabel_visited = true;
    String getBrowserLabel_value = getBrowserLabel_compute();
    getBrowserLabel_visited = false;
    return getBrowserLabel_value;
  }
  private String getBrowserLabel_compute() {
    return getID();
  }
  protected boolean getAssemblyLabel_visited = false;
  /**
   * @attribute syn
   * @aspect InsertRepositoryLabelIntoAssembly
   * 
   */
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited) {
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    }
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  private String getAssemblyLabel_compute() {
    // Requires a non-null type; type "int" with ID "x" gives "int x".
    return getType().toString() + " " + getID();
  }
  protected Set lookupParam_String_visited = new HashSet(4);
  /**
   * @attribute syn
   * @aspect Uses
   * 
   */
  public ParamInfo lookupParam(String id) {
    // Guards per argument, so nested lookups with different ids are allowed and only the same id
    // re-entering throws.
    Object _parameters = id;
    if(lookupParam_String_visited.contains(_parameters)) {
      throw new RuntimeException("Circular definition of attr: lookupParam in class: ");
    }
    lookupParam_String_visited.add(_parameters);
    ParamInfo lookupParam_String_value = lookupParam_compute(id);
    lookupParam_String_visited.remove(_parameters);
    return lookupParam_String_value;
  }
  private ParamInfo lookupParam_compute(String id) {
    // id must be non-null; a parameter whose ID is null never matches.
    if (id.equals(getID())) {
      return this;
    }

    return (ParamInfo) null;
  }
  protected boolean encloseInBraces_visited = false;
  /**
   * @attribute syn
   * @aspect UsePropertyToRenderNodeValue
   * 
   */
  public boolean encloseInBraces() {
    if(encloseInBraces_visited) {
      throw new RuntimeException("Circular definition of attr: encloseInBraces in class: ");
    }
    encloseInBraces_visited = true;
    boolean encloseInBraces_value = encloseInBraces_compute();
    encloseInBraces_visited = false;
    return encloseInBraces_value;
  }
  private boolean encloseInBraces_compute() {
    return false;
  }
}
