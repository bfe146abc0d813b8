package ist.palcom.resource.descriptor;

import java.util.ArrayList;

/**
 * A node of the control tree through which a service is driven: a Command, a Param or a Group
 * (a ServiceProxy is the root group). Slot 0 of every item holds its ControlInfo.
 */
public abstract class ControlItem extends ASTNode implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ControlItem node = (ControlItem)super.clone();
    return node;
  }
  public abstract ControlInfo getInfo();
  /** The XML of its info. */
  public String toString() {
    return getInfo().toString();
  }
  public String getID() {
    return getInfo().getID();
  }
  public void setHelp(String help) {
    getInfo().setHelp(help);
  }
  /**
   * This item if it has the id, else the first item with it below this one.
   */
  public ControlItem findItem(String id) {
    return id.equals(getID()) ? this : null;
  }
  /**
   * The command at or below this item with the id and direction of the given command.
   */
  public Command findMatchingCommand(Command command) {
    return null;
  }
  /**
   * The command at or below this item with this id and direction.
   */
  public Command findCommand(String id, String direction) {
    return null;
  }
  /**
   * Gives each parameter with data the index its data gets in the list, and adds the data.
   */
  public void setDataRefsAndAddDataToList(ArrayList dataList) {
  }
  /**
   * Sets each parameter's data from the entry its data ref names.
   */
  public void setDataAccordingToDataRefs(byte[][] data) {
  }
  /**
   * The proxy this item is in, or null.
   */
  public ServiceProxy getServiceProxy() {
    ASTNode node = getParent();
    while(node != null && !(node instanceof ServiceProxy))
      node = node.getParent();
    return (ServiceProxy)node;
  }
}
