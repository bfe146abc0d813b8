/*
 * Declares one service as a service name on a device use, with a URN suffix kept as a token rather
 * than a child. Its URN is built from the device declaration found through the DeviceUse. Both
 * lookupService overloads answer only for this node: they return it on a URN or local-name match
 * and null otherwise. The error list and assembly label also derive from that device resolution
 * and URN. listenForDiscovery uses the URN to register or remove a thread's discovery listeners on
 * a ResourceManager. XML carries the suffix as attribute urnSuffix, followed by the name and
 * device-use elements. Attribute guards work as in the other nodes and are reset by flushCache and
 * clone.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.SemanticError;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class SingleServiceDecl extends AbstractServiceDecl implements Cloneable {
  /**
   * Each lookupService overload has its own argument set, so a URN lookup and an Identifier lookup
   * never block each other.
   */
  public void flushCache() {
    super.flushCache();
    isAlternative_visited = false;
    getURN_visited = false;
    lookupService_URN_visited = new HashSet(4);
    lookupService_Identifier_visited = new HashSet(4);
    getErrorList_visited = false;
    getAssemblyLabel_visited = false;
    ai_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    SingleServiceDecl node = (SingleServiceDecl)super.clone();
    node.isAlternative_visited = false;
    node.getURN_visited = false;
    node.lookupService_URN_visited = new HashSet(4);
    node.lookupService_Identifier_visited = new HashSet(4);
    node.getErrorList_visited = false;
    node.getAssemblyLabel_visited = false;
    node.ai_visited = false;
    return node;
  }
  /**
   * Shallow copy: only the children array is duplicated. It returns null after printing an error
   * if cloning fails.
   */
  public ASTNode copy() {
    try {
      SingleServiceDecl node = (SingleServiceDecl)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    SingleServiceDecl res = (SingleServiceDecl)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName() { return "SingleServiceDecl"; }
   /**
    * Writes only the body. The attribute comes first because an XML serializer accepts attributes
    * only before any child content, then the service name, then the device use.
    */
   public void writeXMLElementBody (KXmlSerializer serializer) throws IOException {
     serializer.attribute (null, "urnSuffix", getURNSuffix ());
   getServiceName().writeXMLElement(serializer);
   getDeviceUse().writeXMLElement(serializer);
    }
 public void initializeFromElement(XmlPullParser parser){ setURNSuffix(parser.getAttributeValue(null,"urnSuffix")); }
 /**
  * DeviceUse is tested before Identifier. A child of any other type is silently ignored.
  */
 public void addChildFromXMLElement(XMLRepresentable child){
     if(child instanceof DeviceUse){
       setDeviceUse((DeviceUse) child);
     }
     else if(child instanceof Identifier){
       setServiceName((Identifier) child);
     }
   }
   

   
 /**
  * active true registers the thread for the device and for that device's service-list and
  * connection events, and asks for the service list that names the service (the parent service's
  * for a subservice); false removes the same. Only the device receiver is not keyed by URN.
  */
 public void listenForDiscovery(ResourceManager man, PalcomThread t, boolean active){
	 
	 // register on the resource manager as prd listener
	 URN aURN = getURN().getDeviceURN();
	 // Both branches touch the same four registrations, so a false call after a true one undoes
	 // exactly what was added. Only the device receiver is not keyed by a URN.
	 if(active){
		 man.updatePRDDeviceReceiver(t);
		 man.updatePRDServiceListReceiver(aURN, t);
		 man.updatePRDServiceListReceiver(getURN().getParentURN(), t);
		 man.updatePRDConnectionReceiver(aURN, t);
	 }else{
		 man.removePRDDeviceReceiver(t);
		 man.removePRDServiceListReceiver(aURN, t);
		 man.removePRDServiceListReceiver(getURN().getParentURN(), t);
		 man.removePRDConnectionReceiver(aURN, t);		 
	 }
	 
 }

    
  /**
   * Both child slots start as null, and getURN and getErrorList need the device use set before
   * they are called.
   */
  public SingleServiceDecl() {
    super();
    setChild(null, 0);
    setChild(null, 1);
  }
  /**
   * Child 0 is the service name and child 1 the device use; the suffix is stored as a plain field.
   */
  public SingleServiceDecl(Identifier p0, DeviceUse p1, String p2) {
    setChild(p0, 0);
    setChild(p1, 1);
    setURNSuffix(p2);
  }
  protected int numChildren() {
    return 2;
  }
  public void setServiceName(Identifier node) {
    setChild(node, 0);
  }
  public Identifier getServiceName() {
    return (Identifier)getChild(0);
  }
  public Identifier getServiceNameNoTransform() {
    return (Identifier)getChildNoTransform(0);
  }
  public void setDeviceUse(DeviceUse node) {
    setChild(node, 1);
  }
  public DeviceUse getDeviceUse() {
    return (DeviceUse)getChild(1);
  }
  public DeviceUse getDeviceUseNoTransform() {
    return (DeviceUse)getChildNoTransform(1);
  }
  public void setURNSuffix(String value) {
    tokenString_URNSuffix = value;
  }
  private String tokenString_URNSuffix;
  public String getURNSuffix() {
    return tokenString_URNSuffix;
  }
  protected boolean isAlternative_visited = false;
  /**
   * A single declaration is never an alternative, so this is constantly false.
   */
  public boolean isAlternative() {
    if(isAlternative_visited)
      throw new RuntimeException("Circular definition of attr: isAlternative in class: ");
    isAlternative_visited = true;
    boolean isAlternative_value = isAlternative_compute();
    isAlternative_visited = false;
    return isAlternative_value;
  }
  private boolean isAlternative_compute() { return false; }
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
   * Not cached; the device lookup happens on every call. With a resolved device the URN is the
   * device URN's text with the suffix appended. With an unresolved device it is a descriptive
   * placeholder, e.g. service cam on device d1 gives "cam on unknown device d1".
   */
  private URN getURN_compute() {     DeviceDecl dd = getDeviceUse().getDecl();
    if (dd != null) {
      URN myURN = new URN(dd.getURN() + getURNSuffix());
      return myURN;
    }
    else return new URN(getServiceName().getID() + " on unknown device " + getDeviceUse().getIdentifier().getID()); }
  protected Set lookupService_URN_visited = new HashSet(4);
  public AbstractServiceDecl lookupService(URN urn) {
    Object _parameters = urn;
    if(lookupService_URN_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupService in class: ");
    lookupService_URN_visited.add(_parameters);
    AbstractServiceDecl lookupService_URN_value = lookupService_compute(urn);
    lookupService_URN_visited.remove(_parameters);
    return lookupService_URN_value;
  }
  /**
   * Matches only this node's own URN, so it returns this or null and never searches further.
   */
  private AbstractServiceDecl lookupService_compute(URN urn) {  return urn.equals(getURN()) ? this : null; }
  protected Set lookupService_Identifier_visited = new HashSet(4);
  public AbstractServiceDecl lookupService(Identifier id) {
    Object _parameters = id;
    if(lookupService_Identifier_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupService in class: ");
    lookupService_Identifier_visited.add(_parameters);
    AbstractServiceDecl lookupService_Identifier_value = lookupService_compute(id);
    lookupService_Identifier_visited.remove(_parameters);
    return lookupService_Identifier_value;
  }
  /**
   * Matches the given identifier against getLocalName(), not against getServiceName().
   */
  private AbstractServiceDecl lookupService_compute(Identifier id) { return id.equals(getLocalName()) ? this : null; }
  protected boolean getErrorList_visited = false;
  public ArrayList getErrorList() {
    if(getErrorList_visited)
      throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    getErrorList_visited = true;
    ArrayList getErrorList_value = getErrorList_compute();
    getErrorList_visited = false;
    return getErrorList_value;
  }
  /**
   * Fresh list: empty when the device resolves, otherwise one TYPE_ERROR such as "Unknown device
   * d1 in declaration of service cam".
   */
  private ArrayList getErrorList_compute() { DeviceDecl dd = getDeviceUse().getDecl(); ArrayList l = new ArrayList(); if (dd == null) l.add(l.size(), new SemanticError(SemanticError.TYPE_ERROR,"Unknown device " + getDeviceUse().getIdentifier().getID() + " in declaration of service " + getServiceName().getID() ,this)); return l; }
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  /**
   * The assembly formats the URN, so the label depends on the same device resolution as getURN.
   */
  private String getAssemblyLabel_compute() { return ai().lookupAndFormatURN(getURN()); }
  protected boolean ai_visited = false;
  public PRDAssembly ai() {
    if(ai_visited)
      throw new RuntimeException("Circular definition of attr: ai in class: ");
    ai_visited = true;
    PRDAssembly ai_value = getParent().Define_PRDAssembly_ai(this, null);
    ai_visited = false;
    return ai_value;
  }
}
