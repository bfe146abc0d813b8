package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * The script of an assembly: its variables (slot 0) and its event handler clauses (slot 1).
 */
public class EventHandlerScript extends PRDData implements Cloneable {
  public EventHandlerScript() {
    this(new VariableList(), new EventHandlerList());
  }
  public EventHandlerScript(VariableList p0, EventHandlerList p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  protected int numChildren() {
    return 2;
  }
  public VariableList getVariables() {
    return (VariableList)getChild(0);
  }
  public EventHandlerList getEventHandlers() {
    return (EventHandlerList)getChild(1);
  }
  public String getTagName() { return "EventHandlerScript"; }
  public String getAssemblyLabel() { return "Script"; }
  /** A fixed part of its version, though held in an Opt: it is not removed. */
  public boolean remove() { return false; }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    getVariables().writeXMLElement(serializer);
    getEventHandlers().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    if(child instanceof VariableList) setChild((VariableList)child, 0);
    else setChild((EventHandlerList)child, 1);
  }
  /**
   * Adds no line and no indent of its own: its two lists print at the assembly's level.
   */
  public String getPrettyString() { return ""; }
  public String getIndent() { return ""; }
}
