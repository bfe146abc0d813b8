/*
 * Abstract base for service declarations. It writes itself as an XML element named by getTagName,
 * around a body that subclasses fill, and leaves discovery, alternative status and the URN to
 * subclasses. It reports zero children, and its lookupService methods guard re-entry separately
 * for each argument.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.manager.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;

public abstract class AbstractServiceDecl extends PRDData implements Cloneable {
  /**
   * Calls super first so ASTNode's flags are cleared too. The getErrorList_visited set here is a
   * separate field that hides ASTNode's field of the same name.
   */
  public void flushCache() {
    super.flushCache();
    lookupService_URN_visited = new HashSet(4);
    lookupService_Identifier_visited = new HashSet(4);
    getErrorList_visited = false;
    getLocalName_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    AbstractServiceDecl node = (AbstractServiceDecl)super.clone();
    node.lookupService_URN_visited = new HashSet(4);
    node.lookupService_Identifier_visited = new HashSet(4);
    node.getErrorList_visited = false;
    node.getLocalName_visited = false;
    return node;
  }
  /**
   * The start and end tags both use getTagName, so the element stays balanced whatever the body
   * writes.
   */
  public void writeXMLElement(KXmlSerializer s) throws IOException {
  	s.startTag(null,getTagName());
  	writeXMLElementBody(s);
  	s.endTag(null,getTagName());
  }
  public void writeXMLElementBody(KXmlSerializer s) throws IOException {}
  public abstract void listenForDiscovery(ResourceManager rm,PalcomThread thread, boolean ownOnly);
  /**
   * With a count of 0, ASTNode's fullCopy, pp and resetTree skip any stored children unless a
   * subclass overrides this.
   */
  protected int numChildren() {
    return 0;
  }
  public abstract boolean isAlternative();
  public abstract URN getURN();
  protected Set lookupService_URN_visited = new HashSet(4);
  /**
   * The guard is a set keyed by the argument, so nested lookups for different URNs can run, while
   * asking again for a URN already in progress on this node throws. The base computation prints a
   * message and returns null.
   */
  public AbstractServiceDecl lookupService(URN urn) {
    Object _parameters = urn;
    if(lookupService_URN_visited.contains(_parameters)) {
      throw new RuntimeException("Circular definition of attr: lookupService in class: ");
    }
    lookupService_URN_visited.add(_parameters);
    AbstractServiceDecl lookupService_URN_value = lookupService_compute(urn);
    lookupService_URN_visited.remove(_parameters);
    return lookupService_URN_value;
  }
  private AbstractServiceDecl lookupService_compute(URN urn) {System.out.println("AbstractServiceDecl.lookup("+urn+") not implemented");return null;}
  protected Set lookupService_Identifier_visited = new HashSet(4);
  public AbstractServiceDecl lookupService(Identifier id) {
    Object _parameters = id;
    if(lookupService_Identifier_visited.contains(_parameters)) {
      throw new RuntimeException("Circular definition of attr: lookupService in class: ");
    }
    lookupService_Identifier_visited.add(_parameters);
    AbstractServiceDecl lookupService_Identifier_value = lookupService_compute(id);
    lookupService_Identifier_visited.remove(_parameters);
    return lookupService_Identifier_value;
  }
  private AbstractServiceDecl lookupService_compute(Identifier id) {System.out.println("AbstractServiceDecl.lookupService(Identifier) not implemented");return null;}
  protected boolean getErrorList_visited = false;
  public ArrayList getErrorList() {
    if(getErrorList_visited) {
      throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    }
    getErrorList_visited = true;
    ArrayList getErrorList_value = getErrorList_compute();
      getErrorList_visited = false;
    return getErrorList_value;
  }
  /**
   * Replaces ASTNode's concatenation of child error lists: it prints a message and returns an
   * empty list.
   */
  private ArrayList getErrorList_compute()  {System.out.println("AbstractServiceDecl.getErrorList not implemented"); return new ArrayList();}
  protected boolean getLocalName_visited = false;
  /**
   * Passes null as the child argument; the Define_ chain forwards the question upward until an
   * ancestor that overrides Define_Identifier_getLocalName answers.
   */
  public Identifier getLocalName() {
    if(getLocalName_visited) {
      throw new RuntimeException("Circular definition of attr: getLocalName in class: ");
    }
    getLocalName_visited = true;
    Identifier getLocalName_value = getParent().Define_Identifier_getLocalName(this, null);
      getLocalName_visited = false;
    return getLocalName_value;
  }
}
