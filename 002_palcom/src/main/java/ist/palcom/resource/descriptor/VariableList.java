/*
 * Holds a script's variable declarations in a List in child slot 0. It appends each declaration,
 * including those read from XML child elements, and writes them in order inside one VariableList
 * element.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * The variables of an event handler script, in child slot 0.
 */
public class VariableList extends PRDData implements Cloneable {
  public VariableList() {
    // The List is created here, so the getters never meet an empty slot 0, and a new VariableList
    // has zero declarations.
    setChild(new List(), 0);
  }
  protected int numChildren() {
    return 1;
  }
  public List getVariableDeclList() {
    return (List)getChild(0);
  }
  public int getNumVariableDecl() {
    return getVariableDeclList().getNumChild();
  }
  public VariableDecl getVariableDecl(int i) {
    return (VariableDecl)getVariableDeclList().getChild(i);
  }
  public void addVariableDecl(VariableDecl node) {
    List list = getVariableDeclList();
    // Setting at index getNumChild() appends: with two declarations held, the new one goes to
    // index 2.
    list.setChild(node, list.getNumChild());
  }
  public String getTagName() { return "VariableList"; }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    for(int i = 0; i < getNumVariableDecl(); i++)
      getVariableDecl(i).writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    addVariableDecl((VariableDecl)child);
  }
  public String getAssemblyLabel() { return "Variables"; }
  public boolean encloseInBraces() { return true; }
}
