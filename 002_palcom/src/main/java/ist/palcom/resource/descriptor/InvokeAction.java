/*
 * Represents an invoke action as a tree node: a command name, a list of parameter Use nodes in
 * child slot 0, and optional addressing data held in plain fields. Reading from XML takes two
 * steps: initializeFromElement takes the attributes, then addChildFromXMLElement receives each
 * nested element in document order. writeXMLElement writes the same shape back out.
 * getAssemblyLabel renders the action as one line of text. Define_String_expectedType tells each
 * parameter the type that the enclosing assembly's service description declares for it.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class InvokeAction extends ActionWithParams implements Cloneable {
    /**
     * Clears the re-entry flags of both attributes, so a node whose evaluation threw midway can be
     * evaluated again.
     */
    public void flushCache() {
        super.flushCache();
        getAssemblyLabel_visited = false;
        ai_visited = false;
    }
    /**
     * super.clone copies every field value, including the guard flags, so they are reset here to
     * keep the copy from looking mid-evaluation.
     */
    public Object clone() throws CloneNotSupportedException {
        InvokeAction node = (InvokeAction)super.clone();
        node.getAssemblyLabel_visited = false;
        node.ai_visited = false;
        return node;
    }
    /**
     * Shallow copy: the children array is cloned so the copy can replace slots on its own, but the
     * child nodes themselves are shared; if cloning fails it prints an error and returns null.
     */
    public ASTNode copy() {
      try {
          InvokeAction node = (InvokeAction)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
    }
    /**
     * Deep copy: each child is fullCopied recursively into the copy's own array, and null slots
     * stay null. addressingType, serviceURN and addressUse are not children, so the copy shares
     * them through clone.
     */
    public ASTNode fullCopy() {
        InvokeAction res = (InvokeAction)copy();
        for(int i = 0; i < getNumChild(); i++) {
            ASTNode node = getChildNoTransform(i);
            if(node != null) node = node.fullCopy();
            res.setChild(node, i);
        }
        return res;
    }
  public String getTagName() {
		return "InvokeAction";
	}

	/**
	 * The command attribute is always written; addressing and service are written only when set,
	 * followed by each parameter and then the AddressUse as nested elements.
	 */
	public void writeXMLElement(KXmlSerializer s) throws IOException {
		s.startTag(null, getTagName());
		s.attribute(null, "command", getCommand());
		if(addressingType != null) s.attribute(null, "addressing", addressingType);
		if(serviceURN != null) s.attribute(null, "service", serviceURN.toString());
		for(int i = 0; i < getNumParamValue(); ++i)
			getParamValue(i).writeXMLElement(s);
		if(addressUse != null) addressUse.writeXMLElement(s);

		s.endTag(null, getTagName());
	}

	/**
	 * Sets only the attributes; parameters and the AddressUse come in afterwards through
	 * addChildFromXMLElement. A missing addressing attribute leaves the field null, which
	 * getAssemblyLabel handles like "ToAll".
	 */
	public void initializeFromElement(XmlPullParser p) {
		setCommand(p.getAttributeValue(null, "command"));
		setAddressingType(p.getAttributeValue(null, "addressing"));
		if(p.getAttributeValue(null, "service") != null) setServiceURN(new URN(p.getAttributeValue(null, "service")));
	}

	/**
	 * Any element other than an AddressUse is cast to Use and appended, so parameter order follows
	 * element order.
	 */
	public void addChildFromXMLElement(XMLRepresentable elt) {
		if(elt instanceof AddressUse) setAddressUse((AddressUse)elt);
		else addParamValue((Use)elt);
	}


  /**
   * Child 0 starts as an empty List, so parameter accessors work on a fresh node.
   */
  public InvokeAction() {
    setChild(new List(), 0);
  }
  public InvokeAction(String p0,List p1) {
    setCommand(p0);
    setChild(p1, 0);
  }
  /**
   * An invoke addressed as p2 says: "ToAll", "ToInstance", "ToService" (the service URN of p3) or
   * "FromParam" (the address in the value of p4's AddressUse). The assembly runtime sends every
   * invoke to all the services connected to the assembly; the addressing is kept in the script.
   */
  public InvokeAction(String p0, List p1, String p2, Opt p3, Opt p4) {
    this(p0, p1);
    setAddressingType(p2);
    // An empty Opt leaves the field null.
    if(p3.getNumChild() > 0) setServiceURN((URN)p3.getChild(0));
    if(p4.getNumChild() > 0) setAddressUse((AddressUse)p4.getChild(0));
  }
  /**
   * Plain fields, not tree children, so fullCopy and child traversal do not reach them.
   */
  private String addressingType;
  private URN serviceURN;
  private AddressUse addressUse;
  public void setAddressingType(String value) {
    addressingType = value;
  }
  public String getAddressingType() {
    return addressingType;
  }
  public void setServiceURN(URN value) {
    serviceURN = value;
  }
  public URN getServiceURN() {
    return serviceURN;
  }
  public void setAddressUse(AddressUse value) {
    addressUse = value;
  }
  public AddressUse getAddressUse() {
    return addressUse;
  }
  /**
   * Only the parameter list is a tree child.
   */
  protected int numChildren() {
    return 1;
  }
  public void setCommand(String value) {
    command = value;
  }
  private String command;
  public String getCommand() {
    return command;
  }
  public void setParamValueList(List list) {
    setChild(list, 0);
  }
  public int getNumParamValue() {
    return getParamValueList().getNumChild();
  }
  public Use getParamValue(int i) {
    return (Use)getParamValueList().getChild(i);
  }
  public void addParamValue(Use node) {
    List list = getParamValueList();
    // The index equal to the current count is the slot just past the last entry, so this appends.
    list.setChild(node, list.getNumChild());
  }
  public void setParamValue(Use node, int i) {
    List list = getParamValueList();
    list.setChild(node, i);
  }
  public List getParamValueList() {
    return (List)getChild(0);
  }
  public List getParamValueListNoTransform() {
    return (List)getChildNoTransform(0);
  }
  protected boolean getAssemblyLabel_visited = false;
  /**
   * Guards against re-entry: a second call on the same node before the first returns throws. If
   * the compute step throws, the flag stays set until flushCache.
   */
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  /**
   * With command "play", parameter labels "a" and "b", addressing "ToService" and a service URN
   * whose text is U, the result is "invoke play(a, b) ToService U". With null or "ToAll"
   * addressing it is "invoke play(a, b)". A service URN takes precedence over an AddressUse name.
   */
  private String getAssemblyLabel_compute() {
                String params = "";
                if(getNumParamValue() > 0){
                    params = getParamValue(0).getAssemblyLabel();
                    for(int i = 1; i < getNumParamValue(); i++) {                        
                        params = params + ", " + getParamValue(i).getAssemblyLabel();
                    }
                }
                String to = serviceURN != null ? " " + serviceURN : addressUse != null ? " " + addressUse.getName() : "";
                return "invoke " + getCommand() + "(" + params + ")" + (addressingType == null || addressingType.equals("ToAll") ? "" : " " + addressingType + to);
  }
  protected boolean ai_visited = false;
  /**
   * Inherited attribute: the parent supplies the assembly through Define_PRDAssembly_ai, with this
   * node as the caller and null as the child.
   */
  public PRDAssembly ai() {
    if(ai_visited)
      throw new RuntimeException("Circular definition of attr: ai in class: ");
    ai_visited = true;
    PRDAssembly ai_value = getParent().Define_PRDAssembly_ai(this, null);
    ai_visited = false;
    return ai_value;
  }
  /**
   * For a node inside the parameter list, its index i selects the i-th ParamInfo of this command
   * in the assembly's service description. The result is "unknown" when there is no description or
   * the command is not found. Every other caller goes to super.
   */
  public String Define_String_expectedType(ASTNode caller, ASTNode child) {
    if(caller==getParamValueListNoTransform()) {
      int i = caller.getIndexOfChild(child);
      {
                CommandInfo ci = null;
                if(ai().hasPRDServiceFMDescription())
                    ci = (CommandInfo)ai().getPRDServiceFMDescription().lookupCommand(getCommand());
                if(ci != null){
                    return ci.getParamInfo(i).getType();
                }
                return "unknown";
            }
    }
    else {      return super.Define_String_expectedType(caller, child);
    }
  }
}
