/*
 * Models a service with four children: an info node, a list of nested services, an optional
 * description, and an Opt that may hold a proxy. getChildArray flattens these for display, placing
 * the nested services first, then the proxy's own children, then the description last.
 * wasDisconnected drops the proxy, so hasProxy becomes false afterwards. lookupCommand resolves a
 * command name through the description, with a re-entry guard keyed by that name.
 */
package ist.palcom.resource.descriptor;

public class ControlService extends Service implements Cloneable {
  /**
   * Discards the lookupCommand guard set so stale marks cannot trigger a false circularity error.
   */
  public void flushCache() {
    super.flushCache();
    lookupCommand_String_visited = new java.util.HashSet(4);
  }
  /**
   * Gives the clone its own guard set instead of sharing the original's.
   */
  public Object clone() throws CloneNotSupportedException {
    ControlService node = (ControlService)super.clone();
    node.lookupCommand_String_visited = new java.util.HashSet(4);
    return node;
  }
  /**
   * Makes a shallow copy that shares the child nodes; it returns null and prints an error if
   * cloning fails.
   */
  public ASTNode copy() {
      try {
          ControlService node = (ControlService)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /**
   * Deep-copies each child without triggering rewrites; null children stay null.
   */
  public ASTNode fullCopy() {
      ControlService res = (ControlService)copy();
      for(int i = 0; i < getNumChild(); i++) {
          ASTNode node = getChildNoTransform(i);
          if(node != null) node = node.fullCopy();
          res.setChild(node, i);
      }
      return res;
  }

	public void wasDisconnected(){
		if (hasProxy()){
			// Removes the proxy from the Opt by its index. With no proxy, nothing changes.
			getProxyOpt().removeChild(getProxyOpt().getIndexOfChild(getProxy()));
		}
	}
	
    public Object[] getChildArray() {
	// Returns null only when there is no proxy, no description and no nested service. A proxy
	// whose own child array is null, with nothing else present, gives an empty array instead.
	if (!hasProxy() && getDescription()==null && getNumService()<=0)
	    return null;
	else {
	    // Sizes the array as the services, plus one for a description, plus the proxy's children.
	    // For example, 2 services, 3 proxy children and a description give 6 slots: services at 0
	    // to 1, proxy items at 2 to 4, and the description at 5.
	    int nbrChildren = getNumService();
	    if (getDescription()!=null)
		nbrChildren++;
	    if (hasProxy() && getProxy().getChildArray()!=null)
		nbrChildren+= getProxy().getChildArray().length;
	    Object[] tmp = new Object[nbrChildren];
	    for (int i=0;i<getNumService();i++)
		tmp[i]=getService(i);
	    if (hasProxy() && getProxy().getChildArray()!=null){
		Object[] ca = getProxy().getChildArray();
		for (int j=0;j<ca.length;j++){
		    tmp[getNumService()+j]=ca[j];
		}
	    }
	    // The description always takes the last slot, so it is placed after the proxy items.
	    if(getDescription()!=null) tmp[nbrChildren-1]=getDescription();
	
	    return tmp;
	}
    }

  /**
   * The info and description start as null, while the list and the Opt start empty, so hasProxy is
   * false.
   */
  public ControlService() {
    super();




    setChild(null, 0);
    setChild(new List(), 1);
    setChild(null, 2);
    setChild(new Opt(), 3);
  }

  public ControlService(PRDService p0, List p1, PRDServiceFMDescription p2, Opt p3) {
    super();

    setChild(p0, 0);
    setChild(p1, 1);
    setChild(p2, 2);
    setChild(p3, 3);
  }

  protected int numChildren() {
    return 4;
  }

  public void setInfo(PRDService node) {
    setChild(node, 0);
  }

  public PRDService getInfo() {
    return (PRDService)getChild(0);
  }
  /**
   * Retrieves the child without triggering node rewrites
   */
  public PRDService getInfoNoTransform() {
    return (PRDService)getChildNoTransform(0);
  }

  public void setServiceList(List list) {
    setChild(list, 1);
  }

  public int getNumService() {
    return getServiceList().getNumChild();
  }

  public Service getService(int i) {
    return (Service)getServiceList().getChild(i);
  }

  public void addService(Service node) {
    List list = getServiceList();
    list.setChild(node, list.getNumChild());
  }

  public void setService(Service node, int i) {
    List list = getServiceList();
    list.setChild(node, i);
  }

  public List getServiceList() {
    return (List)getChild(1);
  }
  /**
   * Retrieves the child without triggering node rewrites
   */
  public List getServiceListNoTransform() {
    return (List)getChildNoTransform(1);
  }

  public void setDescription(PRDServiceFMDescription node) {
    setChild(node, 2);
  }

  public PRDServiceFMDescription getDescription() {
    return (PRDServiceFMDescription)getChild(2);
  }
  /**
   * Retrieves the child without triggering node rewrites
   */
  public PRDServiceFMDescription getDescriptionNoTransform() {
    return (PRDServiceFMDescription)getChildNoTransform(2);
  }

  public void setProxyOpt(Opt opt) {
    setChild(opt, 3);
  }

  public boolean hasProxy() {
    // A proxy is present exactly when the Opt holds a child.
    return getProxyOpt().getNumChild() != 0;
  }

  /**
   * Reads index 0 of the Opt, so callers check hasProxy first.
   */
  public ServiceProxy getProxy() {
    return (ServiceProxy)getProxyOpt().getChild(0);
  }

  public void setProxy(ServiceProxy node) {
    getProxyOpt().setChild(node, 0);
  }

  public Opt getProxyOpt() {
    return (Opt)getChild(3);
  }
  /**
   * Retrieves the child without triggering node rewrites
   */
  public Opt getProxyOptNoTransform() {
    return (Opt)getChildNoTransform(3);
  }
  /**
   * Keyed by the command id, so only a nested lookup of the same id throws.
   */
  protected java.util.Set lookupCommand_String_visited = new java.util.HashSet(4);
  public CommandInfo lookupCommand(String id) {
    Object _parameters = id;
    if(lookupCommand_String_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupCommand in class: ");
    lookupCommand_String_visited.add(_parameters);
    CommandInfo lookupCommand_String_value = lookupCommand_compute(id);
    lookupCommand_String_visited.remove(_parameters);
    return lookupCommand_String_value;
  }
  /**
   * Requires a description to be set, and casts whatever the description returns to CommandInfo.
   */
  private CommandInfo lookupCommand_compute(String id) 	{return (CommandInfo)getDescription().lookupCommand(id);}
}
