/*
 * Represents one named service in a resource description: child 0 is the local name (an
 * Identifier) and child 1 is the declaration (an AbstractServiceDecl). Most attributes pass the
 * work to the declaration, and lookups return this node when the declaration reports a match.
 * Attribute methods such as getURN and lookupService guard against re-entrant evaluation with a
 * visited flag or set, which flushCache and clone reset. addToAssembly merges this entry into an
 * assembly's service list by local name, turning single declarations into alternative lists, and
 * removeFromAssembly drops the entry with the same name; both then call resetTree on the assembly
 * info.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.Assembly;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ServiceDecl extends PRDData implements Cloneable {
  /**
   * Clears the superclass cache, then resets every evaluation guard; the guard sets are replaced
   * with new ones rather than emptied.
   */
  public void flushCache() {
    super.flushCache();
    getURN_visited = false;
    lookupService_URN_visited = new HashSet(4);
    lookupService_Identifier_visited = new HashSet(4);
    getErrorList_visited = false;
    getAssemblyLabel_visited = false;
    prettyPrintChildren_visited = false;
  }
  /**
   * The copy gets fresh guard sets and cleared flags so it never shares in-progress evaluation
   * state with the node it was cloned from.
   */
  public Object clone() throws CloneNotSupportedException {
    ServiceDecl node = (ServiceDecl)super.clone();
    node.getURN_visited = false;
    node.lookupService_URN_visited = new HashSet(4);
    node.lookupService_Identifier_visited = new HashSet(4);
    node.getErrorList_visited = false;
    node.getAssemblyLabel_visited = false;
    node.prettyPrintChildren_visited = false;
    return node;
  }
  @SuppressWarnings({"unchecked", "cast"})
  public ASTNode copy() {
      try {
          ServiceDecl node = (ServiceDecl)clone();
          // Cloning the array lets setChild on the copy leave the original's child slots alone,
          // but the child nodes themselves are still shared.
          if(children != null) node.children = (ASTNode[])children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      // Reached only when clone fails; the caller gets null and must handle it.
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /**
   * Deep copy: each non-null raw child is copied recursively into the same index, and null slots
   * stay null.
   */
  public ASTNode fullCopy() {
    ServiceDecl res = (ServiceDecl)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
	/**
	 * Needs a non-null declaration, since the call goes straight to it.
	 */
	public void listenForDiscovery(ResourceManager man, PalcomThread t, boolean active){
		getDecl().listenForDiscovery(man, t, active);
	}
  public String getIDforEditing() {
    return getLocalName().getID();
  }
  /**
   * Returns true only when the ID really changed, so "cam" edited to "cam" leaves the node as it
   * is and returns false.
   */
  public boolean updateIDfromEditor(String id) {
    if(!getLocalName().getID().equals(id)) {
      getLocalName().setID(id);
      return true;
    }
    return false;
  }
  /**
   * Shows the declaration's children in place of this node's own two, or an empty array when there
   * is no declaration.
   */
  public Object[] getChildArray() { 
    if(getDecl()!=null) return getDecl().getChildArray();
    else return new Object[]{};  }
  public String getTagName() { return "ServiceDecl"; }
  /**
   * Writes the name before the declaration; both children must be non-null. Reading back does not
   * depend on this order, because children are placed by type.
   */
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		serializer.startTag(null, getTagName());
		getLocalName().writeXMLElement(serializer);
		getDecl().writeXMLElement(serializer);
		serializer.endTag(null, getTagName());
	}
  /**
   * The element has no attributes; its content arrives through addChildFromXMLElement.
   */
  public void initializeFromElement(XmlPullParser parser) {
	}
    /**
     * An Identifier becomes the local name and an AbstractServiceDecl becomes the declaration; any
     * other child is silently ignored.
     */
    public void addChildFromXMLElement(XMLRepresentable child) {
    	if(child instanceof Identifier) setLocalName((Identifier)child);
    	else if (child instanceof AbstractServiceDecl) setDecl((AbstractServiceDecl)child);
	}
	
	/**
	 * Merges by local name. For example, if the assembly already has "cam" with single declaration
	 * A and this node is "cam" with single declaration B, the old entry is replaced by "cam"
	 * holding an alternative list [A, B]. In both merge branches this node's declaration is cast
	 * to SingleServiceDecl, so it must be a single one.
	 */
	public void addToAssembly(Assembly a){
		PRDAssembly ai = a.assemblyInfo;
		ServiceDecl sd = ai.getServices().lookupService(getLocalName());
		// With no entry of this name, this node itself, not a copy, is appended.
		if(sd == null) {ai.getServices().addServiceDecl(this);} //No service with this localname so we just append
			else if (sd.getDecl() instanceof SingleServiceDecl) {
				SingleServiceDecl ssd = (SingleServiceDecl) sd.getDecl();
				SingleServiceDecl ssd2 = (SingleServiceDecl) getDecl();
				AltServiceDeclList asdl = new AltServiceDeclList();
				AltServiceDecl asd = new AltServiceDecl(ssd.getServiceName(), ssd.getDeviceUse(), ssd.getURNSuffix(), "1"); //create new AltServiceDecl from the existing single service
				AltServiceDecl asd2 = new AltServiceDecl(ssd2.getServiceName(), ssd2.getDeviceUse(), ssd2.getURNSuffix(), "1"); //create second new AltServiceDecl from the new single service
				asdl.addServiceDecl(asd); asdl.addServiceDecl(asd2); //add them to the new AltServiceDeclList
				ServiceDecl newSd = new ServiceDecl(getLocalName(), asdl);
				a.replaceServiceDecl(sd, newSd);
				}
				else if (sd.getDecl() instanceof AltServiceDeclList) {
					AltServiceDeclList asdl = (AltServiceDeclList) sd.getDecl();
					SingleServiceDecl ssd2 = (SingleServiceDecl) getDecl();
					AltServiceDecl asd2 = new AltServiceDecl(ssd2.getServiceName(), ssd2.getDeviceUse(), ssd2.getURNSuffix(), "1"); //create new AltServiceDecl from the new single service
					asdl.addServiceDecl(asd2); //add it to the existing AltServiceDeclList
					ServiceDecl newSd = new ServiceDecl(getLocalName(), asdl);
					a.replaceServiceDecl(sd, newSd);
					}
				else {System.out.println("ServiceDecl.addToAssembly failed");}
			// Runs after every branch so that attributes of the assembly info are computed again
			// against the changed service list.
			ai.resetTree();
		}
	/**
	 * Removes the entry found by local name, which need not be this node. If no entry has this
	 * name, lookupService returns null and sd.remove() throws NullPointerException.
	 */
	public void removeFromAssembly(Assembly a){
		PRDAssembly ai = a.assemblyInfo;
		ServiceDecl sd = ai.getServices().lookupService(getLocalName());
		sd.remove();
		ai.resetTree();
	}
  /**
   * Fills both slots with null so the child count matches numChildren.
   */
  public  ServiceDecl() {
    setChild(null, 0);
    setChild(null, 1);
  }
  public  ServiceDecl(Identifier p0, AbstractServiceDecl p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  /**
   * Index 0 holds the local name and index 1 holds the declaration, as the accessors below assume.
   */
  protected int numChildren() {
    return 2;
  }
  public void setLocalName(Identifier node) {
    setChild(node, 0);
  }
  public Identifier getLocalName() {
    return (Identifier)getChild(0);
  }
  public Identifier getLocalNameNoTransform() {
    return (Identifier)getChildNoTransform(0);
  }
  public void setDecl(AbstractServiceDecl node) {
    setChild(node, 1);
  }
  public AbstractServiceDecl getDecl() {
    return (AbstractServiceDecl)getChild(1);
  }
  public AbstractServiceDecl getDeclNoTransform() {
    return (AbstractServiceDecl)getChildNoTransform(1);
  }
  protected boolean getURN_visited = false;
  /**
   * The flag is set only while the value is computed, so a call that comes back to getURN on the
   * same node throws instead of recursing without end.
   */
  public URN getURN() {
    if(getURN_visited) throw new RuntimeException("Circular definition of attr: getURN in class: ");
    getURN_visited = true;    URN getURN_value = getURN_compute();
        getURN_visited = false;
    return getURN_value;
  }
  private URN getURN_compute() {  return getDecl().getURN();  }
  /**
   * Guards each argument separately, so lookups for different URNs may be in progress at once;
   * entries are matched by the URN's equals and hashCode.
   */
  protected Set lookupService_URN_visited = new HashSet(4);
  public ServiceDecl lookupService(URN urn) {
    Object _parameters = urn;
    if(lookupService_URN_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupService in class: ");
    lookupService_URN_visited.add(_parameters);
    ServiceDecl lookupService_URN_value = lookupService_compute(urn);
        lookupService_URN_visited.remove(_parameters);
    return lookupService_URN_value;
  }
  /**
   * Returns this ServiceDecl rather than what the declaration returned, so a match found anywhere
   * in the declaration resolves to the named entry.
   */
  private ServiceDecl lookupService_compute(URN urn) {  return getDecl().lookupService(urn)!=null?this:null;  }
  protected Set lookupService_Identifier_visited = new HashSet(4);
  public ServiceDecl lookupService(Identifier id) {
    Object _parameters = id;
    if(lookupService_Identifier_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupService in class: ");
    lookupService_Identifier_visited.add(_parameters);
    ServiceDecl lookupService_Identifier_value = lookupService_compute(id);
        lookupService_Identifier_visited.remove(_parameters);
    return lookupService_Identifier_value;
  }
  /**
   * Same as the URN lookup but keyed by identifier; ServiceDeclList uses this to find entries by
   * local name.
   */
  private ServiceDecl lookupService_compute(Identifier id) {  return getDecl().lookupService(id)!=null?this:null;  }
  protected boolean getErrorList_visited = false;
  public ArrayList getErrorList() {
    if(getErrorList_visited) throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    getErrorList_visited = true;    ArrayList getErrorList_value = getErrorList_compute();
        getErrorList_visited = false;
    return getErrorList_value;
  }
  /**
   * No errors are added at this level; the list is whatever the declaration reports.
   */
  private ArrayList getErrorList_compute() {  return getDecl().getErrorList();  }
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited) throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;    String getAssemblyLabel_value = getAssemblyLabel_compute();
        getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  /**
   * For example, a name "cam" with a declaration label "Photo" gives "cam : Photo".
   */
  private String getAssemblyLabel_compute() {  return getLocalName().getID()+" : "+getDecl().getAssemblyLabel();  }
  protected boolean prettyPrintChildren_visited = false;
  @SuppressWarnings({"unchecked", "cast"})
  public boolean prettyPrintChildren() {    if(prettyPrintChildren_visited)      throw new RuntimeException("Circular definition of attr: prettyPrintChildren in class: ");
    prettyPrintChildren_visited = true;    boolean prettyPrintChildren_value = prettyPrintChildren_compute();
    prettyPrintChildren_visited = false;
    return prettyPrintChildren_value;
  }
  /**
   * This node's children are never pretty-printed.
   */
  private boolean prettyPrintChildren_compute() {
    return false;
  }
  /**
   * Answers the local-name request for its declaration child with its own name; requests from any
   * other child are passed up to the parent, with this node as the asking child. The identity
   * check uses the raw child, so no transform runs.
   */
  public Identifier Define_Identifier_getLocalName(ASTNode caller, ASTNode child) {
    if(caller == getDeclNoTransform()){
      return getLocalName();
    }
    return getParent().Define_Identifier_getLocalName(this, caller);
  }
}
