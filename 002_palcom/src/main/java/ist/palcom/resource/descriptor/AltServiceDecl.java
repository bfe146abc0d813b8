/*
 * Service declaration with a priority. It has two child slots, a service-name Identifier and a
 * DeviceUse, plus URNSuffix and Prio strings. Prio travels as text in the priority XML attribute,
 * is parsed to an int by getPriority, and is appended to the inherited assembly label.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class AltServiceDecl extends SingleServiceDecl implements Cloneable {
  /**
   * Clears its own getAssemblyLabel_visited, and through super also ASTNode's, because the field
   * declared here hides the inherited one.
   */
  public void flushCache() {
    super.flushCache();
    getPriority_visited = false;
    getAssemblyLabel_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    AltServiceDecl node = (AltServiceDecl)super.clone();
    node.getPriority_visited = false;
    node.getAssemblyLabel_visited = false;
    return node;
  }
  public ASTNode copy() {
      try {
          AltServiceDecl node = (AltServiceDecl) clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " +
          getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
      AltServiceDecl res = (AltServiceDecl) copy();
      for(int i = 0; i < getNumChild(); i++) {
          ASTNode node = getChildNoTransform(i);
          if(node != null) node = node.fullCopy();
          res.setChild(node, i);
      }
      return res;
  }
/** @apilevel internal */
public String getTagName() {return "AltServiceDecl";}
  public void writeXMLElementBody(KXmlSerializer s) throws IOException{
    	String ps = getPrio();
    	// A null Prio is written as "17", the same default that initializeFromElement applies. The
    	// attribute goes before super's body because XmlSerializer accepts attributes only right
    	// after startTag.
    	if(ps==null) ps="17";
    	s.attribute(null,"priority", ps);
    	super.writeXMLElementBody(s);
  }
    public void initializeFromElement(XmlPullParser parser) {
    	// Read while the parser is still on this element's start tag, where XmlPullParser exposes
    	// attributes, before super's initialization runs.
    	String ps = parser.getAttributeValue(null,"priority");
    	if(ps==null) ps="17";
    	setPrio(ps);
    	super.initializeFromElement(parser);
    }
/**
 * setChild(null,0) creates an array of length 1. setChild(null,1) then finds 1 past the end and
 * grows the array to 2, so numChildren is 2.
 */
public AltServiceDecl() {
	setChild(null,0);
	setChild(null,1);
}
/**
 * Prio is stored as given; if it is null, getPriority throws until a value is set.
 */
public AltServiceDecl(Identifier i, DeviceUse du, String us, String prio) {
	setChild(i,0);
	setChild(du,1);
	setURNSuffix(us);
	setPrio(prio);
}
  /**
   * Fixed at 2, so loops over the children visit both slots even when one is null.
   */
  protected int numChildren() {
    return 2;
  }
  public void setServiceName(Identifier child) {
    setChild(child, 0);
  }
  public Identifier getServiceName() {
    return (Identifier)getChild(0);
  }
  public Identifier getServiceNameNoTransform() {
    return (Identifier)getChildNoTransform(0);
  }
  public void setDeviceUse(DeviceUse child) {
    setChild(child, 1);
  }
  public DeviceUse getDeviceUse() {
    return (DeviceUse)getChild(1);
  }
  public DeviceUse getDeviceUseNoTransform() {
    return (DeviceUse)getChildNoTransform(1);
  }
  private String tokenString_URNSuffix;
  public void setURNSuffix(String value) {
    tokenString_URNSuffix = value;
  }
  public String getURNSuffix() {
    return tokenString_URNSuffix;
  }
  private String tokenString_Prio;
  public void setPrio(String value) {
    tokenString_Prio = value;
  }
  public String getPrio() {
    return tokenString_Prio;
  }
/** @apilevel internal */
protected boolean getPriority_visited = false;
  public int getPriority() {
    if(getPriority_visited) {
      throw new RuntimeException("Circular definition of attr: getPriority in class: ");
    }
    getPriority_visited = true;
    int getPriority_value = getPriority_compute();
      getPriority_visited = false;
    return getPriority_value;
  }
  /**
   * Parses on each call: "5" gives 5, while null or text such as " 5" throws
   * NumberFormatException.
   */
  private int getPriority_compute()  {return Integer.parseInt(getPrio());}
protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited) {
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    }
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
      getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  /**
   * Example: an inherited label "X" with Prio "5" gives "X [ priority 5]".
   */
  private String getAssemblyLabel_compute()  {return super.getAssemblyLabel()+" [ priority "+getPriority()+"]";}
}
