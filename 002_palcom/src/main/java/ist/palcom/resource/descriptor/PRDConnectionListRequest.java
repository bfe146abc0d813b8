/*
 * An empty discovery request node, with no child slots and no attributes of its own. Only its type
 * tells the receiving device to answer with its connection list.
 */
package ist.palcom.resource.descriptor;

/**
 * Asks a device for its connections; answered by a PRDConnectionListReply. XML: an empty
 * PRDConnectionListRequest.
 */
public class PRDConnectionListRequest extends Request implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDConnectionListRequest node = (PRDConnectionListRequest)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      PRDConnectionListRequest node = (PRDConnectionListRequest)clone();
      // The copy gets its own children container, so the setChild calls fullCopy makes on the copy
      // leave this node's slots alone.
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    PRDConnectionListRequest res = (PRDConnectionListRequest)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public PRDConnectionListRequest() {
  }
  protected int numChildren() {
    return 0;
  }
}
