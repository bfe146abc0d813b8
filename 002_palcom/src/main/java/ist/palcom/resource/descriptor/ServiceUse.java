/*
 * Represents a use of a service by name: one Identifier child, resolved against the enclosing
 * PRDAssembly. ai() obtains that assembly by asking the parent node, and getDecl, getURN and
 * getErrorList all go through its lookupService. Every attribute is recomputed on each call. A
 * visited flag (or, for matches, a set of arguments) makes a re-entrant evaluation throw instead
 * of recursing forever. flushCache and clone reset those guards. In XML the node is a ServiceUse
 * element that wraps the identifier's element and has no attributes.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.SemanticError;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ServiceUse extends ServiceExp implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getDecl_visited = false;
    matches_Identifier_visited = new HashSet(4);
    getErrorList_visited = false;
    getAssemblyLabel_visited = false;
    ai_visited = false;
  }
  /**
   * Gives the copy its own empty guard set and cleared flags, so it never starts out looking
   * mid-evaluation or shares the matches set with the original.
   */
  public Object clone() throws CloneNotSupportedException {
    ServiceUse node = (ServiceUse)super.clone();
    node.getDecl_visited = false;
    node.matches_Identifier_visited = new HashSet(4);
    node.getErrorList_visited = false;
    node.getAssemblyLabel_visited = false;
    node.ai_visited = false;
    return node;
  }
  /**
   * The copy is shallow: the children array is duplicated but the child nodes are shared. If
   * cloning fails, an error is printed and null is returned.
   */
  public ASTNode copy() {
    try {
      ServiceUse node = (ServiceUse)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  /**
   * Deep copy. Each child is read with getChildNoTransform and copied recursively, and null slots
   * stay null.
   */
  public ASTNode fullCopy() {
    ServiceUse res = (ServiceUse)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
/**
 * Resolves directly through the assembly rather than through getDecl(). A URN comes back only when
 * the found declaration's getDecl() is a SingleServiceDecl. Otherwise a placeholder is built, e.g.
 * identifier printer that is not found gives URN "UNKNOWN SERVICE (printer)".
 */
public URN getURN() { ServiceDecl d = ai().lookupService(getIdentifier()); if (d != null && d.getDecl() instanceof SingleServiceDecl) return ((SingleServiceDecl)d.getDecl()).getURN(); else return new URN("UNKNOWN SERVICE (" + getIdentifier().getID() + ")"); }
  public String getTagName() { return "ServiceUse"; }
  
  public void writeXMLElement (KXmlSerializer serializer) throws IOException {
    serializer.startTag (null, getTagName ());
    getIdentifier().writeXMLElement (serializer);
    serializer.endTag (null, getTagName ());
  }

  /**
   * There are no attributes to read; the identifier arrives through addChildFromXMLElement.
   */
  public void initializeFromElement(XmlPullParser parser){}

  /**
   * Every child element is cast to Identifier, so any other element type throws
   * ClassCastException.
   */
  public void addChildFromXMLElement(XMLRepresentable child){
    setIdentifier((Identifier) child);
  }      
  
  /**
   * Slot 0 exists but holds null until setIdentifier is called, and getIdentifier-based attributes
   * need it set.
   */
  public ServiceUse() {
    super();
    setChild(null, 0);
  }
  public ServiceUse(Identifier p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setIdentifier(Identifier node) {
    setChild(node, 0);
  }
  public Identifier getIdentifier() {
    return (Identifier)getChild(0);
  }
  public Identifier getIdentifierNoTransform() {
    return (Identifier)getChildNoTransform(0);
  }
  protected boolean getDecl_visited = false;
  /**
   * Recomputed on every call. A nested call made while the flag is set throws RuntimeException.
   */
  public ServiceDecl getDecl() {
    if(getDecl_visited)
      throw new RuntimeException("Circular definition of attr: getDecl in class: ");
    getDecl_visited = true;
    ServiceDecl getDecl_value = getDecl_compute();
    getDecl_visited = false;
    return getDecl_value;
  }
  private ServiceDecl getDecl_compute() { return ai().lookupService(getIdentifier()); }
  protected Set matches_Identifier_visited = new HashSet(4);
  /**
   * The guard is per argument, so matches may nest for different identifiers but not for the same
   * one.
   */
  public boolean matches(Identifier id) {
    Object _parameters = id;
    if(matches_Identifier_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: matches in class: ");
    matches_Identifier_visited.add(_parameters);
    boolean matches_Identifier_value = matches_compute(id);
    matches_Identifier_visited.remove(_parameters);
    return matches_Identifier_value;
  }
  private boolean matches_compute(Identifier id) { return getIdentifier().equals(id); }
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
   * Returns a fresh list: empty when the identifier resolves, otherwise one TYPE_ERROR such as
   * "Unknown service printer" pointing at this node.
   */
  private ArrayList getErrorList_compute() { ArrayList l = new ArrayList(); ServiceDecl d = ai().lookupService(getIdentifier()); if (d == null) l.add(l.size(), new SemanticError(SemanticError.TYPE_ERROR,"Unknown service "+ getIdentifier().getID(),this)); return l; }
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  private String getAssemblyLabel_compute() {  return getIdentifier().getAssemblyLabel(); }
  protected boolean ai_visited = false;
  /**
   * Inherited attribute: the parent decides which assembly applies to this child.
   */
  public PRDAssembly ai() {
    if(ai_visited)
      throw new RuntimeException("Circular definition of attr: ai in class: ");
    ai_visited = true;
    PRDAssembly ai_value = getParent().Define_PRDAssembly_ai(this, null);
    ai_visited = false;
    return ai_value;
  }
}
