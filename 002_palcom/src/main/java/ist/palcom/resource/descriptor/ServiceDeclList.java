/*
 * Holds an ordered list of ServiceDecl entries under a single List child and answers lookups by
 * scanning them in order, returning the first entry whose declaration matches. It writes every
 * entry inside a ServiceDeclList element and, when parsed, appends each child element as a new
 * entry. The display label is fixed as "Services" with children shown in braces, and the enclosing
 * assembly info is requested from the parent. Attribute methods use the same re-entrancy guards as
 * ServiceDecl.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ServiceDeclList extends PRDData implements Cloneable {
  /**
   * Resets every guard after the superclass clears its cache.
   */
  public void flushCache() {
    super.flushCache();
    lookupService_URN_visited = new HashSet(4);
    lookupService_Identifier_visited = new HashSet(4);
    getAssemblyLabel_visited = false;
    encloseInBraces_visited = false;
    ai_visited = false;
  }
  /**
   * Fresh guard sets and cleared flags keep the copy from sharing evaluation state with its
   * source.
   */
  public Object clone() throws CloneNotSupportedException {
    ServiceDeclList node = (ServiceDeclList)super.clone();
    node.lookupService_URN_visited = new HashSet(4);
    node.lookupService_Identifier_visited = new HashSet(4);
    node.getAssemblyLabel_visited = false;
    node.encloseInBraces_visited = false;
    node.ai_visited = false;
    return node;
  }
  @SuppressWarnings({"unchecked", "cast"})
  public ASTNode copy() {
      try {
          ServiceDeclList node = (ServiceDeclList)clone();
          // Only the child array is duplicated; the List child itself is shared until fullCopy
          // copies it.
          if(children != null) node.children = (ASTNode[])children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /**
   * Recursively copies the List child and, through it, each ServiceDecl entry.
   */
  public ASTNode fullCopy() {
    ServiceDeclList res = (ServiceDeclList)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * Exposes the entries directly, skipping the List node between them.
   */
  public Object[] getChildArray() { return this.getServiceDeclList().getChildArray();  }
  public String getTagName() { return "ServiceDeclList"; }
  /**
   * Entries are written in list order, the same order in which they are appended when read back.
   */
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		serializer.startTag(null, getTagName());
		for (int i = 0; i < getNumServiceDecl(); i++)
			getServiceDecl(i).writeXMLElement(serializer);
		serializer.endTag(null, getTagName());
	}
  public void initializeFromElement(XmlPullParser parser) {
	}
    /**
     * Every parsed child is cast to ServiceDecl, so any other element type throws
     * ClassCastException.
     */
    public void addChildFromXMLElement(XMLRepresentable child) {
    	addServiceDecl((ServiceDecl)child);
	}

  /**
   * Starts with an empty List so that the counts and appends below work at once.
   */
  public  ServiceDeclList() {
    setChild(new List(), 0);
  }
  public  ServiceDeclList(List p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setServiceDeclList(List list) {
    setChild(list, 0);
  }
  public int getNumServiceDecl() {
    return getServiceDeclList().getNumChild();
  }
  public ServiceDecl getServiceDecl(int i) {
    return (ServiceDecl)getServiceDeclList().getChild(i);
  }
  /**
   * Uses the current count as the index, which appends at the end: with two entries, the new one
   * goes to index 2.
   */
  public void addServiceDecl(ServiceDecl node) {
    List list = getServiceDeclList();
    list.setChild(node, list.getNumChild());
  }
  /**
   * Replaces the entry at index i instead of inserting one.
   */
  public void setServiceDecl(ServiceDecl node, int i) {
    List list = getServiceDeclList();
    list.setChild(node, i);
  }
  public List getServiceDeclList() {
    return (List)getChild(0);
  }
  public List getServiceDeclListNoTransform() {
    return (List)getChildNoTransform(0);
  }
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
   * First match wins, so a later entry for the same service is never returned; an empty list gives
   * null. Example: with entries "cam" and "mic", looking up mic's URN gets null from "cam", then
   * "mic" itself.
   */
  private ServiceDecl lookupService_compute(URN urn) {
    for (int i = 0; i < getNumServiceDecl(); i++) {
      ServiceDecl decl = getServiceDecl(i).lookupService(urn);
      if (decl != null)
        return decl;
    }
    return null;
  }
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
   * Uses the same first-match scan as the URN lookup; addToAssembly relies on it to find an
   * existing entry with the same local name.
   */
  private ServiceDecl lookupService_compute(Identifier id) {
    for (int i = 0; i < getNumServiceDecl(); i++) {
      ServiceDecl decl = getServiceDecl(i).lookupService(id);
      if (decl != null)
        return decl;
    }
    return null;
  }
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited) throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;    String getAssemblyLabel_value = getAssemblyLabel_compute();
        getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  private String getAssemblyLabel_compute() {  return "Services";  }
  protected boolean encloseInBraces_visited = false;
  public boolean encloseInBraces() {
    if(encloseInBraces_visited) throw new RuntimeException("Circular definition of attr: encloseInBraces in class: ");
    encloseInBraces_visited = true;    boolean encloseInBraces_value = encloseInBraces_compute();
        encloseInBraces_visited = false;
    return encloseInBraces_value;
  }
  /**
   * Asks the display to show the entries inside braces.
   */
  private boolean encloseInBraces_compute() {  return true;  }
  protected boolean ai_visited = false;
  @SuppressWarnings({"unchecked", "cast"})
  public PRDAssembly ai() {    if(ai_visited)      throw new RuntimeException("Circular definition of attr: ai in class: ");
    ai_visited = true;    PRDAssembly ai_value = getParent().Define_PRDAssembly_ai(this, null);
    ai_visited = false;
    return ai_value;
  }
}
