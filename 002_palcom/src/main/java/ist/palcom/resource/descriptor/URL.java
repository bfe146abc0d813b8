/*
 * A leaf node that wraps a single string, possibly null. Equality and hashing both go by that
 * string.
 */
package ist.palcom.resource.descriptor;

public class URL extends ASTNode implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    URL node = (URL)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      URL node = (URL)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    URL res = (URL)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String toString() {
  return getString();
}
/**
 * Strings are compared through URN.safeEqual. Any object that is not a URL, including null, is
 * unequal.
 */
public boolean equals(Object o) { 
	if(o instanceof URL)return URN.safeEqual(((URL)o).getString(), this.getString());
        return false;
    }
/**
 * A null string hashes to 0. Otherwise the string's hash is used, so URLs with equal strings get
 * equal hashes.
 */
public int hashCode() { return getString() == null ? 0 : getString().hashCode();}

  /**
   * Leaves the string null, which toString then returns as is.
   */
  public URL() {
    super();
  }
  public URL(String p0) {
    setString(p0);
  }
  protected int numChildren() {
    return 0;
  }
  public void setString(String value) {
    tokenString_String = value;
  }
  private String tokenString_String;
  public String getString() {
    return tokenString_String;
  }
}
