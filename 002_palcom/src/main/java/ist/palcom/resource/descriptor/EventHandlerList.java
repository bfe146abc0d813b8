/*
 * Keeps the clauses of an event handler script in one list slot. Parsing appends each
 * EventHandlerClause in document order, and writing emits them in that same order inside this
 * element.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * The clauses of an event handler script, in child slot 0.
 */
public class EventHandlerList extends PRDData implements Cloneable {
  public EventHandlerList() {
    setChild(new List(), 0);
  }
  protected int numChildren() {
    return 1;
  }
  public List getEventHandlerClauseList() {
    return (List)getChild(0);
  }
  public int getNumEventHandlerClause() {
    return getEventHandlerClauseList().getNumChild();
  }
  public EventHandlerClause getEventHandlerClause(int i) {
    return (EventHandlerClause)getEventHandlerClauseList().getChild(i);
  }
  public void addEventHandlerClause(EventHandlerClause node) {
    List list = getEventHandlerClauseList();
    // Appending at the current count keeps clauses in document order.
    list.setChild(node, list.getNumChild());
  }
  public String getTagName() { return "EventHandlerList"; }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    for(int i = 0; i < getNumEventHandlerClause(); i++)
      getEventHandlerClause(i).writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Every child element is cast to EventHandlerClause; any other type raises ClassCastException.
    addEventHandlerClause((EventHandlerClause)child);
  }
  public String getAssemblyLabel() { return "EventHandlers"; }
  public boolean encloseInBraces() { return true; }
}
