package ist.palcom.resource.descriptor;

public class Selector extends ASTNode implements Cloneable {
  /**
   * @apilevel internal
   */
  public void flushCache() {
    super.flushCache();
  }
  /**
   * @apilevel internal
   */
  public Object clone() throws CloneNotSupportedException {
    Selector node = (Selector) super.clone();
    return node;
  }
  /**
   * @apilevel internal
   * @return The new node after cloning
   */
  public ASTNode copy() {
    try {
      Selector node = (Selector) clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  /**
   * Create a deep copy of the AST subtree at this node. The copy is dangling, i.e. has no parent.
   * @return The new node after cloning the whole subtree.
   */
  public ASTNode fullCopy() {
    Selector res = (Selector) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
	
  public String toString() {
		// Returns the raw string, so two equal selectors print the same.
		return getString();
	}
	
	public boolean equals(Object o) {
		if (o instanceof Selector) {
			// Selectors are equal exactly when their strings are equal.
			return URN.safeEqual((((Selector)o).getString()), getString());
		}
		
		return false;
	}
	
	public int hashCode() {
		// Hashes the same string that equals compares, so the string must be non-null.
		return getString().hashCode();
	}
  /**
   * Initializes the child array to the correct size.
   * Initializes List and Optional children to the default value (empty list).
   * @apilevel internal
   */
  public Selector() {
  }
  /**
   * Initializes the child array to the correct size.
   * Initializes List and Optional children to the default value (empty list) for
   * those children contained in this concrete node subclass.
   * @apilevel internal
   */
  public Selector(String p0) {
    setString(p0);
  }
  /**
   * @apilevel internal
   */
  protected int numChildren() {
    // A leaf node: the selector text is held in a token field, not in a child.
    return 0;
  }
  /**
   * @apilevel internal
   */
  public void setString(String value) {
    tokenString_String = value;
  }
  /**
   * @apilevel internal
   */
  private String tokenString_String;
  public String getString() {
    return tokenString_String;
  }
}
