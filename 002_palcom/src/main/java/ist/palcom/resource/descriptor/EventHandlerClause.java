/*
 * Holds one clause of an event handler script as a tree node with three fixed child slots: the
 * source service expression, an optional command info, and the action list. Parsing fills it in
 * two steps: initializeFromElement takes the command name attribute, then addChildFromXMLElement
 * routes each nested element by its type into its slot. writeXMLElement writes the parts back as
 * service, info, then actions. Actions asking for ci get this clause's command info, while ai is
 * asked of the parent chain.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.io.PrintStream;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * When the service of slot 0 sends the command named CommandName, the actions of slot 2 run in
 * order. Slot 1 optionally holds the command's info, which names its parameters.
 */
public class EventHandlerClause extends PRDData implements Cloneable {
  /**
   * Slot 0 stays null until a ServiceExp is set or parsed; getServiceExp is dereferenced in
   * writeXMLElement and getAssemblyLabel, so those need it filled first.
   */
  public EventHandlerClause() {
    setChild(null, 0);
    setChild(new Opt(), 1);
    setChild(new List(), 2);
  }
  public EventHandlerClause(String p0, ServiceExp p1, Opt p2, List p3) {
    setCommandName(p0);
    setChild(p1, 0);
    setChild(p2, 1);
    setChild(p3, 2);
  }
  protected int numChildren() {
    return 3;
  }
  private String tokenString_CommandName;
  public void setCommandName(String value) {
    tokenString_CommandName = value;
  }
  public String getCommandName() {
    return tokenString_CommandName;
  }
  public void setServiceExp(ServiceExp node) {
    setChild(node, 0);
  }
  public ServiceExp getServiceExp() {
    return (ServiceExp)getChild(0);
  }
  public Opt getCommandInfoOpt() {
    return (Opt)getChild(1);
  }
  public boolean hasCommandInfo() {
    // An empty Opt means no command info; writeXMLElement and Define_CommandInfo_ci call
    // getCommandInfo only after this check.
    return getCommandInfoOpt().getNumChild() != 0;
  }
  public CommandInfo getCommandInfo() {
    return (CommandInfo)getCommandInfoOpt().getChild(0);
  }
  public void setCommandInfo(CommandInfo node) {
    getCommandInfoOpt().setChild(node, 0);
  }
  public List getActionList() {
    return (List)getChild(2);
  }
  public int getNumAction() {
    return getActionList().getNumChild();
  }
  public ActionWithParams getAction(int i) {
    return (ActionWithParams)getActionList().getChild(i);
  }
  public void addAction(ActionWithParams node) {
    List list = getActionList();
    // Appending at index getNumChild() keeps actions in the order they were added or parsed, which
    // is the order they run.
    list.setChild(node, list.getNumChild());
  }
  public String getTagName() { return "EventHandlerClause"; }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    serializer.attribute(null, "commandName", getCommandName());
    getServiceExp().writeXMLElement(serializer);
    // Reading routes children by type, so it does not depend on this write order.
    if(hasCommandInfo()) getCommandInfo().writeXMLElement(serializer);
    for(int i = 0; i < getNumAction(); i++)
      getAction(i).writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public void initializeFromElement(XmlPullParser parser) {
    setCommandName(parser.getAttributeValue(null, "commandName"));
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Any child that is neither ServiceExp nor CommandInfo is cast to ActionWithParams; another
    // type raises ClassCastException.
    if(child instanceof ServiceExp) setServiceExp((ServiceExp)child);
    else if(child instanceof CommandInfo) setCommandInfo((CommandInfo)child);
    else addAction((ActionWithParams)child);
  }
  /**
   * For example, command "play" from a service whose label is "tv" gives "when play from tv".
   */
  public String getAssemblyLabel() { return "when " + getCommandName() + " from " + getServiceExp().getAssemblyLabel(); }
  /**
   * Prints the label and the actions; the source and command info are part of the label.
   */
  void pp(PrintStream s, String indent) {
    s.println(indent + getPrettyString() + " {");
    getActionList().pp(s, indent + getIndent());
    s.println(indent + "}");
  }
  /**
   * The Use values of the actions refer to the parameters of this clause's command.
   */
  public CommandInfo Define_CommandInfo_ci(ASTNode caller, ASTNode child) {
    // An empty Opt gives null, so actions looking up ci must handle a command that has no info.
    return hasCommandInfo() ? getCommandInfo() : null;
  }
  protected boolean ai_visited = false;
  public PRDAssembly ai() {
    // The flag turns a lookup that comes back to this same node into a RuntimeException instead of
    // endless recursion.
    if(ai_visited)
      throw new RuntimeException("Circular definition of attr: ai in class: ");
    ai_visited = true;
    PRDAssembly ai_value = getParent().Define_PRDAssembly_ai(this, null);
    ai_visited = false;
    return ai_value;
  }
}
