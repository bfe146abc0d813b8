/*
 * Gives a consumer a local model of a remote service: a Group whose child slot 0 holds the
 * GroupInfo and slot 1 a List of ControlItems. Lookups such as findItem and findMatchingCommand
 * search the items in list order, and update copies a received command's state onto the matching
 * local command. Invoking a command copies it and queues a CommandEvent on each PalcomThread
 * registered for its direction, using separate receiver lists for "in" and "out".
 */
package ist.palcom.resource.descriptor;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomThread;

import java.util.ArrayList;

/**
 * A class representing the consumer view of a service provider.
 */
public class ServiceProxy extends Group implements Cloneable {
  
  /** @apilevel low-level */
  public void flushCache() {
    super.flushCache();
  }
  /** @apilevel internal */
  public Object clone() throws CloneNotSupportedException  {
    ServiceProxy node = (ServiceProxy) super.clone();
    return node;
  }
  /** @apilevel internal */
  public ASTNode copy() {
      try {
          ServiceProxy node = (ServiceProxy) clone();
           // The copy gets children.clone() rather than sharing the container; fullCopy then
           // replaces both the info and the item list with deep copies.
           if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " +  getClass().getName() + "!");
      return null;
  }
  /** @apilevel low-level */
  public ASTNode fullCopy() {
    ServiceProxy res = (ServiceProxy) copy();
    for (int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public static final String CONTENT_TYPE = "application/x-palcom-control+xml";

  /**
   * @return the <code>ControlService</code> containing this <code>ServiceProxy</code>
   */
  public ControlService getParentService() {
    // Requires that the proxy's grandparent node is a ControlService; any other grandparent makes
    // the cast throw ClassCastException.
    return (ControlService) getParent().getParent();
  }
  
  /**
   * Convenience method.
   * @return the URN of the provider
   */
  public URN getURN() {
    return getProviderURN();
  }
  
  /**
   * Convenience method.
   * @return the URN of the device containing this service provider if the URN is present, null otherwise
   */
  public URN getDeviceURN() {
    if (getProviderURN() == null)
      return null;
    return getProviderURN().getDeviceURN();
  }
  
  /**
   * Threads registered for commands whose direction is "in"; duplicates are allowed, so a thread
   * added twice gets two events per command.
   */
  private ArrayList inCommandReceivers = new ArrayList();
  private ArrayList outCommandReceivers = new ArrayList();
  
  public ServiceProxy(String id) {
    this();
    // Installs a PRDServiceFMDescription, which is what getProviderURN needs when it casts the
    // info.
    setInfo(new PRDServiceFMDescription(id));
  }

  /**
   * @return the info of this service proxy
   */
  public PRDData getInfoAsInfo() {
    return getInfo();
  }
  
  public void setHelp(String help) {
    this.getInfo().setHelp(help);
  }
  
  public URN getProviderURN() {
    // The cast holds only when the info is a PRDServiceFMDescription; a proxy built with another
    // GroupInfo subtype throws ClassCastException here, and so do getURN and getDeviceURN.
    return ((PRDServiceFMDescription)getInfo()).getProviderURN();
  }
  
  public ControlItem findItem(String id) {
    // Checks the proxy's own ID first, then searches each control item in order and returns the
    // first hit; id must not be null since equals is called on it.
    if (id.equals(getID()))
      return this;
    for (int i = 0; i < getNumControlItem(); i++) {
      ControlItem match = getControlItem(i).findItem(id);
      if (match != null)
        return match;
    }
    return null;
  }
  
  public ServiceProxy getServiceProxy() {
    return this;
  }
  
  public Command findMatchingCommand(Command command) {
    for (int i = 0; i < getNumControlItem(); i++) {
      Command match = getControlItem(i).findMatchingCommand(command);
      if (match != null)
        return match;
    }
    return null;
  }

  /**
   * Both data methods hand each control item the same argument in list order and leave the actual
   * work to the items.
   */
  public void setDataRefsAndAddDataToList(ArrayList dataList) {
    for (int i = 0; i < getNumControlItem(); i++) {
      getControlItem(i).setDataRefsAndAddDataToList(dataList);
    }
  }
  
  public void setDataAccordingToDataRefs(byte[][] data) {
    for (int i = 0; i < getNumControlItem(); i++) {
      getControlItem(i).setDataAccordingToDataRefs(data);
    }
  }
  
  /**
   * Convenience method. If a matching Command is found, its state will be updated with
   * the state of the specified command (see <code>Command.update</code>) and any listeners
   * on the command will be notified.
   * @param command the instructing <code>Command</code>
   * @see PalcomThread, Command#update
   */
  public void update(Command command) {
    Command match = findMatchingCommand(command);
    if (match != null) {
      // Receivers are notified with a copy of the updated local command, not the incoming one;
      // without a match nothing is updated or fired.
      match.update(command);
      invokeCommand(match);
    }
  }
  
  public void addInCommandReceiver(PalcomThread receiver) {
    inCommandReceivers.add(receiver);
  }

  public void removeInCommandReceiver(PalcomThread receiver) {
    // ArrayList.remove drops only the first occurrence, so a thread added twice stays registered
    // once.
    inCommandReceivers.remove(receiver);
  }

  public void addOutCommandReceiver(PalcomThread receiver) {
    outCommandReceivers.add(receiver);
  }
  
  public void removeOutCommandReceiver(PalcomThread receiver) {
    outCommandReceivers.remove(receiver);
  }
  
  public void invokeCommand(Command command) {
    // Directions other than "in" or "out" reach no receiver, and a null direction throws
    // NullPointerException.
    command = command.getCopy(); // receivers get a copy of the command
    if (command.getDirection().equals("in"))
      fireInCommand(command);
    else if (command.getDirection().equals("out"))
      fireOutCommand(command);
  }

  private void fireInCommand(Command command) {
    fireCommand(inCommandReceivers, command);
  }
  
  private void fireOutCommand(Command command) {
    fireCommand(outCommandReceivers, command);
  }
  
  private void fireCommand(ArrayList list, Command command) {
    for (int i = 0; i < list.size(); i++) {
      PalcomThread receiver = (PalcomThread) list.get(i);
      // Each receiver gets its own CommandEvent, but all of them wrap the same command copy made
      // in invokeCommand.
      receiver.putEvent(new CommandEvent(command, this)); // dispatch command copy
    }
  }

  public void addControlItemAndInfo(ControlItem item) {
    addControlItem(item);
    // Info is added only for Command, Group and Param items; other ControlItem types are appended
    // to the list without info.
    if      (item instanceof Command)
      getInfo().addControlInfo(((Command)item).getInfo());
    else if (item instanceof Group)
      getInfo().addControlInfo(((Group)item).getInfo());
    else if (item instanceof Param)
      getInfo().addControlInfo(((Param)item).getInfo());
  }
  
  public boolean isAboutTheSameEntityAs(PRDData data) {
    return getInfo().isAboutTheSameEntityAs(data);
  }


    public ServiceProxy() {
        super();

        setChild(null, 0);
        // The default constructor provides an empty item list so addControlItem works at once,
        // while the info stays null until setInfo, so setHelp would throw NullPointerException
        // before then.
        setChild(new List(), 1);

    }


    public ServiceProxy(GroupInfo info, List controlItemList) {
        super();

        setChild(info, 0);
        setChild(controlItemList, 1);

    }


 protected int numChildren() {
    return 2;
  }

    public void setInfo(GroupInfo node) {
        setChild(node, 0);
    }
    

    public GroupInfo getInfo() {
        return (GroupInfo) getChild(0);
    }
    

    public GroupInfo getInfoNoTransform() {
        return (GroupInfo) getChildNoTransform(0);
    }

    public void setControlItemList(List list) {
        setChild(list, 1);
    }
    
    public int getNumControlItem() {
        return getControlItemList().getNumChild();
    }
    
    public ControlItem getControlItem(int i) {
        return (ControlItem) getControlItemList().getChild(i);
    }
    
    public void addControlItem(ControlItem node) {
        List list = (getControlItemList());
        // Appends by writing to the index just past the last child: for a list holding 3 items the
        // new one goes to index 3.
        list.setChild(node, list.getNumChild());
    }
    
    public void setControlItem(ControlItem node, int i) {
        List list = (getControlItemList());
        list.setChild(node, i);
    }
    

    public List getControlItemList() {
        return (List) getChild(1);
    }
    

    public List getControlItemListNoTransform() {
        return (List) getChildNoTransform(1);
    }

}
