/*
 * A discovery request with no child slots and no attributes of its own. Its type alone tells the
 * receiving device to answer with its description.
 */
package ist.palcom.resource.descriptor;

/**
 * Asks a device for its PRDDevice; answered by a PRDDeviceReply. XML: an empty PRDDeviceRequest.
 */
public class PRDDeviceRequest extends Request implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDDeviceRequest node = (PRDDeviceRequest)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      PRDDeviceRequest node = (PRDDeviceRequest)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    PRDDeviceRequest res = (PRDDeviceRequest)copy();
    // numChildren is 0, so this loop does not run and fullCopy returns just the node made by
    // copy().
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public PRDDeviceRequest() {
  }
  protected int numChildren() {
    return 0;
  }
}
