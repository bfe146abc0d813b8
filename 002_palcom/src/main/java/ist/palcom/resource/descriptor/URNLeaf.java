/*
 * A tree node with no children that holds one string, the last segment of a URN. URN.getString
 * appends it after a "/", and createSubUrn adds it as one more segment.
 */
package ist.palcom.resource.descriptor;

/**
 * Last segment of a URN, without the "/" that separates it from the rest.
 */
public class URNLeaf extends ASTNode implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    URNLeaf node = (URNLeaf)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      URNLeaf node = (URNLeaf)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    URNLeaf res = (URNLeaf)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String toString() {
    // Returns the raw segment, which is null for a leaf made with the no-argument constructor and
    // not yet given a string.
    return getString();
  }
  /**
   * Leaves the string null until setString is called.
   */
  public URNLeaf() {
  }
  public URNLeaf(String p0) {
    setString(p0);
  }
  protected int numChildren() {
    return 0;
  }
  private String tokenString_String;
  public void setString(String value) {
    tokenString_String = value;
  }
  public String getString() {
    return tokenString_String;
  }
}
