/*
 * A service expression that stands for the current service itself and has no children. Its URN is
 * a plain field that starts as a new ThisURN per instance and can be replaced with setURN. Its
 * label is always "this". In XML it is an empty ThisService element, so the URN field is never
 * written. ai() asks the parent for the enclosing assembly, guarded against re-entry like the
 * other nodes.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ThisService extends ServiceExp implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getAssemblyLabel_visited = false;
    ai_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    ThisService node = (ThisService)super.clone();
    node.getAssemblyLabel_visited = false;
    node.ai_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      ThisService node = (ThisService)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    ThisService res = (ThisService)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * The URN is kept outside the child slots, so getChild and fullCopy never visit it, and
   * writeXMLElement does not serialize it.
   */
  private URN urn = new ThisURN(); public void setURN(URN u) {urn = u;} public URN getURN() { return urn; }
  public String getTagName() { return "ThisService"; }
  
  /**
   * Empty element with no attributes or children; the read side in initializeFromElement
   * accordingly has nothing to parse.
   */
  public void writeXMLElement (KXmlSerializer serializer) throws IOException {
    serializer.startTag (null, getTagName ());
    serializer.endTag (null, getTagName ());
  }

  public void initializeFromElement(XmlPullParser parser){}

protected int numChildren() {
    return 0;
  }
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  /**
   * Constant label, independent of the URN field.
   */
  private String getAssemblyLabel_compute() { return "this"; }
  protected boolean ai_visited = false;
  /**
   * Re-entry while the flag is set throws RuntimeException.
   */
  public PRDAssembly ai() {
    if(ai_visited)
      throw new RuntimeException("Circular definition of attr: ai in class: ");
    ai_visited = true;
    PRDAssembly ai_value = getParent().Define_PRDAssembly_ai(this, null);
    ai_visited = false;
    return ai_value;
  }
}
