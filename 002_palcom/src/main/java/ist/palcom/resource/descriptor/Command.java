package ist.palcom.resource.descriptor;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MultiPartMessage;
import ist.palcom.palcomthreads.PalcomThread;

import java.util.ArrayList;

/**
 * A command of a service: slot 0 holds its CommandInfo, slot 1 its Params. Invoking it hands a
 * copy to the receivers its ServiceProxy has for its direction ("in" or "out").
 */
public class Command extends ControlItem implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    Command node = (Command)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      Command node = (Command)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    Command res = (Command)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public Command(String id, String direction) {
    this(new CommandInfo(id, direction), new List());
  }
  public Command(CommandInfo p0, List p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  /** The parameters, for trees that show the command (not its info). */
  public Object[] getChildArray() {
    return getParamList().getChildArray();
  }
  public String getDirection() {
    return getInfo().getDirection();
  }
  /**
   * Adds the parameter and its info, so the command's description lists it too.
   */
  public void addParamAndInfo(Param param) {
    addParam(param);
    getInfo().addParamInfo(param.getInfo());
  }
  public Param getParam(String id) {
    for(int i = 0; i < getNumParam(); i++)
      if(id.equals(getParam(i).getID())) return getParam(i);
    return null;
  }
  public Command findMatchingCommand(Command command) {
    return findCommand(command.getID(), command.getDirection());
  }
  public Command findCommand(String id, String direction) {
    return id.equals(getID()) && direction.equals(getDirection()) ? this : null;
  }
  public void invoke() {
    getServiceProxy().invokeCommand(this);
  }
  /**
   * Hands a copy of this command straight to each of the given threads.
   */
  public void invoke(ArrayList receivers) {
    for(int i = 0; i < receivers.size(); i++)
      ((PalcomThread)receivers.get(i)).putEvent(new CommandEvent(getCopy(), getServiceProxy()));
  }
  /**
   * A copy with its own info and parameters holding the same data. It keeps this command's parent
   * link (without being that parent's child), so it can still be invoked.
   */
  public Command getCopy() {
    Command copy = (Command)((CommandInfo)getInfo().fullCopy()).createInstance();
    copy.update(this);
    copy.setParent(getParent());
    return copy;
  }
  /**
   * Takes the data of the given command's parameters with the same ids.
   */
  public void update(Command command) {
    for(int i = 0; i < getNumParam(); i++) {
      Param p = command.getParam(getParam(i).getID());
      if(p != null) getParam(i).setData(p.getData());
    }
  }
  /**
   * This command as a multipart message: part 0 is the CommandInfo's XML, the parameters' data
   * follow as parts 1, 2, ...; a parameter's dataRef n names part n+1 (-1: no data).
   * services.ControlItemFactory reads it back.
   */
  public Message getMessage() {
    Command copy = getCopy();
    ArrayList data = new ArrayList();
    copy.setDataRefsAndAddDataToList(data);
    Message message = new MultiPartMessage();
    message.addPart(new Message(copy.getInfo().getXMLData()));
    for(int i = 0; i < data.size(); i++)
      message.addPart(new Message((byte[])data.get(i)));
    return message;
  }
  public void setDataRefsAndAddDataToList(ArrayList dataList) {
    for(int i = 0; i < getNumParam(); i++)
      getParam(i).setDataRefsAndAddDataToList(dataList);
  }
  public void setDataAccordingToDataRefs(byte[][] data) {
    for(int i = 0; i < getNumParam(); i++)
      getParam(i).setDataAccordingToDataRefs(data);
  }
  protected int numChildren() {
    return 2;
  }
  public void setInfo(CommandInfo node) {
    setChild(node, 0);
  }
  public CommandInfo getInfo() {
    return (CommandInfo)getChild(0);
  }
  public CommandInfo getInfoNoTransform() {
    return (CommandInfo)getChildNoTransform(0);
  }
  public void setParamList(List list) {
    setChild(list, 1);
  }
  public int getNumParam() {
    return getParamList().getNumChild();
  }
  public Param getParam(int i) {
    return (Param)getParamList().getChild(i);
  }
  public void addParam(Param node) {
    List list = getParamList();
    list.setChild(node, list.getNumChild());
  }
  public void setParam(Param node, int i) {
    getParamList().setChild(node, i);
  }
  public List getParamList() {
    return (List)getChild(1);
  }
  public List getParamListNoTransform() {
    return (List)getChildNoTransform(1);
  }
  /** The label in the browser, as its description's: "In [in]". */
  public String getBrowserLabel() {
    return getID() + " [" + getDirection() + "]";
  }
}
