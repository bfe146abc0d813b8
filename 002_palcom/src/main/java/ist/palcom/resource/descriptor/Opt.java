/*
 * Wraps an optional value as a container holding either no child or one child in slot 0; an empty
 * Opt means the value is absent. Copying follows the same clone, copy and fullCopy scheme as the
 * other nodes. setChild updates a PRDData parent in the same way List does. getErrorList passes
 * through to the child when there is one, while the pretty string and indent are empty.
 */
package ist.palcom.resource.descriptor;

import java.util.ArrayList;

public class Opt extends ASTNode implements Cloneable {
    public void flushCache() {
        super.flushCache();
        getErrorList_visited = false;
        getPrettyString_visited = false;
        getIndent_visited = false;
    }
    public Object clone() throws CloneNotSupportedException {
        Opt node = (Opt)super.clone();
        node.getErrorList_visited = false;
        node.getPrettyString_visited = false;
        node.getIndent_visited = false;
        return node;
    }
    /**
     * Shares the child node with the original; only the array holding it is cloned, and a failure
     * prints an error and returns null.
     */
    public ASTNode copy() {
      try {
          Opt node = (Opt)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
    }
    public ASTNode fullCopy() {
        Opt res = (Opt)copy();
        for(int i = 0; i < getNumChild(); i++) {
            ASTNode node = getChildNoTransform(i);
            if(node != null) node = node.fullCopy();
            res.setChild(node, i);
        }
        return res;
    }
    /**
     * When this Opt hangs directly under a PRDData and receives a PRDData, the parent removes its
     * node child under that name and then adds the new node.
     */
    public void setChild(ASTNode node, int i) {
        super.setChild(node, i);
        if(getParent()!=null && getParent() instanceof PRDData && node instanceof  PRDData) {
            ((PRDData)getParent()).removeNodeChild(((PRDData)node).getNodeName());
            ((PRDData)getParent()).addNodeChild((PRDData)node);
        }
    }    


  /**
   * Starts with no child, which callers such as the InvokeAction constructor read as an absent
   * value.
   */
  public Opt() {
  }
  public Opt(ASTNode p0) {
    setChild(p0, 0);
  }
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
   * With a child present, the child's error list is returned; when empty, a new ArrayList is made
   * on every call rather than shared.
   */
  private ArrayList getErrorList_compute() {  return getNumChild() != 0 ? getChild(0).getErrorList() : new ArrayList(); }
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
   * An Opt prints nothing of its own.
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
   * An Opt adds no indentation of its own.
   */
  private String getIndent_compute() {  return ""; }
}
