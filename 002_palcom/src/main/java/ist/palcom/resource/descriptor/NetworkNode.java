package ist.palcom.resource.descriptor;

import java.util.HashSet;
import java.util.Set;

/**
 * Forms the abstract base for network nodes, with four attributes that each take an argument.
 * isURN, matchesInfo and matches return false here. lookup is inherited, so the parent answers it
 * through Define_NetworkNode_lookup. Each attribute keeps a set of the arguments currently being
 * evaluated and throws if it is re-entered with an equal argument.
 */
public abstract class NetworkNode extends ASTNode implements Cloneable {
    /**
     * Fresh sets drop arguments left behind when an evaluation threw before removing them.
     */
    public void flushCache() {
        super.flushCache();
        isURN_URN_visited = new HashSet(4);
        matchesInfo_PRDData_visited = new HashSet(4);
        matches_Object_visited = new HashSet(4);
        lookup_Object_visited = new HashSet(4);
    }
    /**
     * super.clone copies set references, so without new sets the original and the clone would
     * share guard state.
     */
    public Object clone() throws CloneNotSupportedException {
        NetworkNode node = (NetworkNode)super.clone();
        node.isURN_URN_visited = new HashSet(4);
        node.matchesInfo_PRDData_visited = new HashSet(4);
        node.matches_Object_visited = new HashSet(4);
        node.lookup_Object_visited = new HashSet(4);
        return node;
    }
    /**
     * Prints a trace line and returns null instead of an array.
     */
    public Object[] getChildArray(){
        System.out.println("NetworkNode.getChildArray(" + this + ")");
        return null;
    }
    protected int numChildren() {
        return 0;
    }
  protected Set isURN_URN_visited = new HashSet(4);
  /**
   * The guard is keyed on the argument, so nested calls with a different URN are allowed and only
   * an equal one throws. Since a HashSet uses equals and hashCode, an argument equal to one still
   * under evaluation counts as a repeat.
   */
  public boolean isURN(URN urn) {
    Object _parameters = urn;
    if(isURN_URN_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: isURN in class: ");
    isURN_URN_visited.add(_parameters);
    boolean isURN_URN_value = isURN_compute(urn);
    isURN_URN_visited.remove(_parameters);
    return isURN_URN_value;
  }
  /**
   * Base answer; no URN matches here.
   */
  private boolean isURN_compute(URN urn) {
    return false; 
  }
  protected Set matchesInfo_PRDData_visited = new HashSet(4);
  public boolean matchesInfo(PRDData info) {
    Object _parameters = info;
    if(matchesInfo_PRDData_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: matchesInfo in class: ");
    matchesInfo_PRDData_visited.add(_parameters);
    boolean matchesInfo_PRDData_value = matchesInfo_compute(info);
    matchesInfo_PRDData_visited.remove(_parameters);
    return matchesInfo_PRDData_value;
  }
  /**
   * Base answer; no PRDData matches here.
   */
  private boolean matchesInfo_compute(PRDData info) {
    return false; 
  }
  protected Set matches_Object_visited = new HashSet(4);
  public boolean matches(Object o) {
    Object _parameters = o;
    if(matches_Object_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: matches in class: ");
    matches_Object_visited.add(_parameters);
    boolean matches_Object_value = matches_compute(o);
    matches_Object_visited.remove(_parameters);
    return matches_Object_value;
  }
  /**
   * Base answer; nothing matches here.
   */
  private boolean matches_compute(Object o) {
    return false; 
  }
  protected Set lookup_Object_visited = new HashSet(4);
  /**
   * The parent resolves the key o via Define_NetworkNode_lookup, receiving this node as the caller
   * and null as the child; the key is released after the call returns.
   */
  public NetworkNode lookup(Object o) {
    Object _parameters = o;
    if(lookup_Object_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookup in class: ");
    lookup_Object_visited.add(_parameters);
    NetworkNode lookup_Object_value = getParent().Define_NetworkNode_lookup(this, null,o);
    lookup_Object_visited.remove(_parameters);
    return lookup_Object_value;
  }
}
