/*
 * Base for service expressions that refer to a service; subclasses provide getURN. At this level
 * getDecl is always null and matches is always false, so listenForDiscovery does nothing unless a
 * subclass can resolve a declaration.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.manager.ResourceManager;

import java.util.HashSet;
import java.util.Set;

public abstract class ServiceExp extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getDecl_visited = false;
    matches_Identifier_visited = new HashSet(4);
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceExp node = (ServiceExp)super.clone();
    node.getDecl_visited = false;
    node.matches_Identifier_visited = new HashSet(4);
    return node;
  }
	/**
	 * Does nothing when the expression does not resolve to a declaration.
	 */
	public void listenForDiscovery(ResourceManager man, PalcomThread t, boolean active){
		ServiceDecl d = getDecl();
		if(d != null) d.listenForDiscovery(man,t,active);
	}
	public abstract URN getURN();
	/**
	 * Has no effect at this level; the URN is left unchanged.
	 */
	public void setURN(URN u){}
  protected int numChildren() {
    return 0;
  }
  protected boolean getDecl_visited = false;
  public ServiceDecl getDecl() {
    if(getDecl_visited) throw new RuntimeException("Circular definition of attr: getDecl in class: ");
    getDecl_visited = true;    ServiceDecl getDecl_value = getDecl_compute();
        getDecl_visited = false;
    return getDecl_value;
  }
  /**
   * No declaration is resolved at this level.
   */
  private ServiceDecl getDecl_compute() {
    return null;
  }
  protected Set matches_Identifier_visited = new HashSet(4);
  public boolean matches(Identifier id) {
    Object _parameters = id;
    if(matches_Identifier_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: matches in class: ");
    matches_Identifier_visited.add(_parameters);
    boolean matches_Identifier_value = matches_compute(id);
        matches_Identifier_visited.remove(_parameters);
    return matches_Identifier_value;
  }
  /**
   * No identifier matches at this level.
   */
  private boolean matches_compute(Identifier id) {  return false;  }
}
