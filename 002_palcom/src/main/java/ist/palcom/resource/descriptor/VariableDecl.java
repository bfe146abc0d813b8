/*
 * Node of a script's syntax tree holding one Identifier. It writes itself as a VariableDecl XML
 * element that wraps that identifier's element, and reading XML back takes the identifier from the
 * child element passed in.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * Declares a script variable named by the Identifier of child slot 0.
 */
public class VariableDecl extends PRDData implements Cloneable {
  /**
   * Slot 0 stays null until setIdentifier or addChildFromXMLElement fills it, and both writing XML
   * and getAssemblyLabel need it filled.
   */
  public VariableDecl() {
    setChild(null, 0);
  }
  public VariableDecl(Identifier p0) {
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
  public String getTagName() { return "VariableDecl"; }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    getIdentifier().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    setIdentifier((Identifier)child);
  }
  public String getAssemblyLabel() { return getIdentifier().getID(); }
  public boolean prettyPrintChildren() { return false; }
}
