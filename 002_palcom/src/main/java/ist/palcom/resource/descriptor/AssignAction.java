package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.SemanticError;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sets a variable of the script (named where other actions name their command) to the value of
 * its one Use when its clause runs. XML: AssignAction variable, the Use.
 */
public class AssignAction extends ActionWithParams implements Cloneable {
  public AssignAction() {
  }
  public AssignAction(String variable, Use value) {
    setCommand(variable);
    addParamValue(value);
  }
  public String getTagName() { return "AssignAction"; }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    serializer.attribute(null, "variable", getCommand());
    for(int i = 0; i < getNumParamValue(); i++)
      getParamValue(i).writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public void initializeFromElement(XmlPullParser parser) {
    setCommand(parser.getAttributeValue(null, "variable"));
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    addParamValue((Use)child);
  }
  /**
   * One TYPE_ERROR when the script declares no variable of this name.
   */
  public ArrayList getErrorList() {
    ArrayList l = super.getErrorList();
    VariableList v = ai().getEventHandlerScript().getVariables();
    for(int i = 0; i < v.getNumVariableDecl(); i++)
      if(v.getVariableDecl(i).getIdentifier().getID().equals(getCommand())) return l;
    l.add(new SemanticError(SemanticError.TYPE_ERROR, "Unknown variable " + getCommand(), this));
    return l;
  }
  public String getAssemblyLabel() {
    return getCommand() + " := " + (getNumParamValue() > 0 ? getParamValue(0).getAssemblyLabel() : "?");
  }
}
