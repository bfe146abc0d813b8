package ist.palcom.resource.descriptor;

/**
 * An action of an event handler clause: a command name and, in child slot 0, the list of Use
 * values for its parameters in order.
 */
public abstract class ActionWithParams extends PRDData implements Cloneable {
  public ActionWithParams() {
    setChild(new List(), 0);
  }
  protected int numChildren() {
    return 1;
  }
  private String tokenString_Command;
  public void setCommand(String value) {
    tokenString_Command = value;
  }
  public String getCommand() {
    return tokenString_Command;
  }
  public List getParamValueList() {
    return (List)getChild(0);
  }
  public int getNumParamValue() {
    return getParamValueList().getNumChild();
  }
  public Use getParamValue(int i) {
    return (Use)getParamValueList().getChild(i);
  }
  public void addParamValue(Use node) {
    List list = getParamValueList();
    list.setChild(node, list.getNumChild());
  }
  /**
   * The command with its parameter labels, e.g. "Show(value, "x")".
   */
  protected String getCallLabel() {
    String params = "";
    for(int i = 0; i < getNumParamValue(); i++)
      params += (i > 0 ? ", " : "") + getParamValue(i).getAssemblyLabel();
    return getCommand() + "(" + params + ")";
  }
  /**
   * An action prints on one line.
   */
  public boolean prettyPrintChildren() { return false; }
  protected boolean ai_visited = false;
  public PRDAssembly ai() {
    if(ai_visited)
      throw new RuntimeException("Circular definition of attr: ai in class: ");
    ai_visited = true;
    PRDAssembly ai_value = getParent().Define_PRDAssembly_ai(this, null);
    ai_visited = false;
    return ai_value;
  }
}
