/*
 * Serves as an ordered container node for list-valued children, such as the parameter list of an
 * invoke action. Copying follows the same clone, copy and fullCopy scheme as the other node types.
 * setChild also updates a PRDData parent's named-child records whenever a PRDData node is stored.
 * The label, pretty-string and indent attributes return constants under the usual re-entry guard.
 */
package ist.palcom.resource.descriptor;

public class List extends ASTNode implements Cloneable {
    /**
     * Resets all three guard flags so attributes can be evaluated again after an interrupted
     * evaluation.
     */
    public void flushCache() {
        super.flushCache();
        getAssemblyLabel_visited = false;
        getPrettyString_visited = false;
        getIndent_visited = false;
    }
    /**
     * Guard flags copied by super.clone are cleared so the clone starts idle.
     */
    public Object clone() throws CloneNotSupportedException {
        List node = (List)super.clone();
        node.getAssemblyLabel_visited = false;
        node.getPrettyString_visited = false;
        node.getIndent_visited = false;
        return node;
    }
    public ASTNode copy() {
      try {
          List node = (List)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
    }
    public ASTNode fullCopy() {
        List res = (List)copy();
        for(int i = 0; i < getNumChild(); i++) {
            ASTNode node = getChildNoTransform(i);
            if(node != null) node = node.fullCopy();
            res.setChild(node, i);
        }
        return res;
    }
    /**
     * After the slot is set, if this list sits directly under a PRDData and the new node is a
     * PRDData, the parent first removes any node child registered under that node's name and then
     * adds this node.
     */
    public void setChild(ASTNode node, int i) {
        super.setChild(node, i);
        if(getParent()!=null && getParent() instanceof PRDData && node instanceof  PRDData) {
            ((PRDData)getParent()).removeNodeChild(((PRDData)node).getNodeName());
            ((PRDData)getParent()).addNodeChild((PRDData)node);
        }
    }    


  /**
   * Returns this so calls can be chained, as in new List().add(a).add(b).
   */
  public List add(ASTNode node) {
    addChild(node);
    return this;
  }
  protected boolean getAssemblyLabel_visited = false;
  /**
   * Throws if the label is requested again on this list while it is still being computed.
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
   * Every list labels itself with the fixed text "List", whatever its contents.
   */
  private String getAssemblyLabel_compute() {  return "List"; }
  protected boolean getPrettyString_visited = false;
  public String getPrettyString() {
    if(getPrettyString_visited)
      throw new RuntimeException("Circular definition of attr: getPrettyString in class: ");
    getPrettyString_visited = true;
    String getPrettyString_value = getPrettyString_compute();
    getPrettyString_visited = false;
    return getPrettyString_value;
  }
  /**
   * A list adds no text of its own to pretty-printed output.
   */
  private String getPrettyString_compute() {  return ""; }
  protected boolean getIndent_visited = false;
  public String getIndent() {
    if(getIndent_visited)
      throw new RuntimeException("Circular definition of attr: getIndent in class: ");
    getIndent_visited = true;
    String getIndent_value = getIndent_compute();
    getIndent_visited = false;
    return getIndent_value;
  }
  /**
   * A list adds no indentation of its own.
   */
  private String getIndent_compute() {  return ""; }
}
