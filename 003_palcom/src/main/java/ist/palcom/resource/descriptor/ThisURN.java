/*
 * A URN node with a device part and a parent path held as string fields and a single URNLeaf
 * child, copied first shallowly by copy and then deeply by fullCopy.
 */
package ist.palcom.resource.descriptor;

public class ThisURN extends URN implements Cloneable {
    public void flushCache() {
      super.flushCache();
    }
    public Object clone() throws CloneNotSupportedException {
      ThisURN node = (ThisURN)super.clone();
      return node;
    }
    public ASTNode copy() {
      try {
          ThisURN node = (ThisURN) clone();
          // Only the array of children is cloned, so child nodes stay shared until fullCopy gives
          // each slot its own deep copy; a failed clone prints an error and returns null.
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
    }
    public ASTNode fullCopy() {
      ThisURN res = (ThisURN) copy();
      for(int i = 0; i < getNumChild(); i++) {
        ASTNode node = getChildNoTransform(i);
        if(node != null) node = node.fullCopy();
        res.setChild(node, i);
      }
      return res;
    }
    public ThisURN() {
    // Without arguments the leaf slot is null and both string parts are null.
    setChild(null, 0);
  }

	
  public ThisURN(String devicePart, String parentPath, URNLeaf leaf) {
    // Device part and parent path live in fields, not child slots, so only clone carries them into
    // copies.
    setDevicePart(devicePart);
    setParentPath(parentPath);
    setChild(leaf, 0);
  }

	protected int numChildren() {
		return 1;
	}

	private String tokenString_DevicePart;
public void setDevicePart(String value) {
  tokenString_DevicePart = value;
}
public String getDevicePart() {
  return tokenString_DevicePart;
}

	private String tokenString_ParentPath;
public void setParentPath(String value) {
  tokenString_ParentPath = value;
}
public String getParentPath() {
  return tokenString_ParentPath;
}

	public void setLeaf(URNLeaf node) {
    setChild(node, 0);
  }

	public URNLeaf getLeaf() {
    return (URNLeaf)getChild(0);
  }

	public URNLeaf getLeafNoTransform() {
    return (URNLeaf)getChildNoTransform(0);
  }

}
