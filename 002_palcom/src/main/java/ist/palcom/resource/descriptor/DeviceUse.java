/*
 * Names a declared device through the Identifier in its one child slot: it writes and reads that
 * identifier as its XML child, resolves it to a DeviceDecl through the ai attribute that its
 * parent defines, and copies itself with the cycle guard cleared.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * A reference to a declared device by its identifier (slot 0); XML: DeviceUse with an Identifier
 * child.
 */
public class DeviceUse extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    // Clears the cycle guard along with the cached values.
    ai_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    DeviceUse node = (DeviceUse)super.clone();
    // A clone starts with the guard cleared, so it can evaluate ai() even while the original is
    // mid-evaluation.
    node.ai_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      DeviceUse node = (DeviceUse)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    DeviceUse res = (DeviceUse)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getAssemblyLabel() { return getIdentifier().getID(); }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    getIdentifier().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Children of other types are ignored, leaving slot 0 unchanged.
    if(child instanceof Identifier) setIdentifier((Identifier)child);
  }
  public DeviceUse() {
    // Slot 0 stays empty until an Identifier child arrives from XML or through setIdentifier.
    setChild(null, 0);
  }
  public DeviceUse(Identifier p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setIdentifier(Identifier node) {
    setChild(node, 0);
  }
  public Identifier getIdentifier() {
    return (Identifier)getChild(0);
  }
  public Identifier getIdentifierNoTransform() {
    return (Identifier)getChildNoTransform(0);
  }
  /**
   * The declaration of the device this names, or null.
   */
  public DeviceDecl getDecl() {
    return ai().lookupDevice(getIdentifier());
  }
  protected boolean ai_visited = false;
  public PRDAssembly ai() {
    if(ai_visited)
      throw new RuntimeException("Circular definition of attr: ai in class: ");
    // Marks the evaluation as in progress; a re-entrant call before the flag is cleared means the
    // parent's definition leads back here, and it throws.
    ai_visited = true;
    PRDAssembly ai_value = getParent().Define_PRDAssembly_ai(this, null);
    ai_visited = false;
    return ai_value;
  }
}
