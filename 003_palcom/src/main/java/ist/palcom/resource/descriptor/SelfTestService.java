/*
 * A control service node with four children (info, a list of nested services, a description and an
 * optional proxy) that adds self-test behaviour to ControlService. performSelfTest finds the
 * proxy's item named do_self_test and invokes it. The browser label appends the data the proxy's
 * control item 1 currently holds, so a report appears only while a proxy is attached.
 */
package ist.palcom.resource.descriptor;

/**
 * Control service that can ask the device, through its proxy, to run a
 * self-test, and that shows the self-test report in its browser label.
 */
public class SelfTestService extends ControlService implements Cloneable {
    /**
     * Clears the browser label recursion guard along with the inherited cache.
     */
    public void flushCache() {
  	  super.flushCache();
  	  getBrowserLabel_visited = false;
  	}
    public Object clone() throws CloneNotSupportedException {
  	  SelfTestService node = (SelfTestService)super.clone();
  	  node.getBrowserLabel_visited = false;
  	  return node;
  	}
    public ASTNode copy() {
  	  try {
  			SelfTestService node = (SelfTestService) clone();
  			// Only the children array is cloned, and child nodes stay shared until fullCopy
  			// replaces each slot with a deep copy.
  			if(children != null) node.children = children.clone();
  			return node;
  		} catch (CloneNotSupportedException e) {
  		}
  	  System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
  	  return null;
  	}
    public ASTNode fullCopy() {
  		SelfTestService res = (SelfTestService) copy();
  		for(int i = 0; i < getNumChild(); i++) {
  			ASTNode node = getChildNoTransform(i);
  			if(node != null) node = node.fullCopy();
  			res.setChild(node, i);
  		}
  		return res;
  	}
    
    /**
     * @return "[<self test data>]"
     */
    String doSelfTestIfConnected(){
		// Without a proxy the suffix is empty. With one, control item 1 must be a Command whose
		// first param holds the report bytes, decoded with the platform default charset, so the
		// bytes of "ok" give "[ok]". Null data also gives an empty suffix.
		if(hasProxy()){
			Command result = (Command)getProxy().getControlItem(1);
			Param p = result.getParam(0);
			if (p.getData() != null) {
				return "[" + new String(p.getData()) + "]";
			}
		}
		return "";
    }
    
	/**
	 * Send a command to the device (name=do_self_test).
	 * Since it uses findItem by name, it can also call this method
	 * on Services in the proxyDescription.
	 */
	public void performSelfTest(){
		if(hasProxy()){
			// The lookup is by name, so nothing is invoked if the proxy has no item called
			// do_self_test.
			Command c = (Command)getProxy().findItem("do_self_test");
	    	if (c != null){
    			System.out.println("SelfTestService.performSelfTest"); // DEBUG
	    		c.invoke();
	    	}
		}
	}
    
    
  public SelfTestService() {
    // Info and description start null, while the service list and proxy Opt start empty so their
    // accessors work at once.
    setChild(null, 0);
    setChild(new List(), 1);
    setChild(null, 2);
    setChild(new Opt(), 3);
  }

	
  public SelfTestService(PRDService info, List serviceList, PRDServiceFMDescription description, Opt proxyOpt) {
    setChild(info, 0);
    setChild(serviceList, 1);
    setChild(description, 2);
    setChild(proxyOpt, 3);
  }

	protected int numChildren() {
		return 4;
	}

	public void setInfo(PRDService node) {
    setChild(node, 0);
  }

	public PRDService getInfo_2() {
    return (PRDService)getChild(0);
  }

	public PRDService getInfoNoTransform_2() {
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

	public List getServiceListNoTransform() {
    return (List)getChildNoTransform(1);
  }

	public void setDescription(PRDServiceFMDescription node) {
    setChild(node, 2);
  }

	public PRDServiceFMDescription getDescription_2() {
    return (PRDServiceFMDescription)getChild(2);
  }

	public PRDServiceFMDescription getDescriptionNoTransform_2() {
    return (PRDServiceFMDescription)getChildNoTransform(2);
  }

	public void setProxyOpt(Opt opt) {
  	  setChild(opt, 3);
    }

	public boolean hasProxy() {
    // The proxy is present exactly when the Opt at child 3 has a child.
    return getProxyOpt().getNumChild() != 0;
  }

	public ServiceProxy getProxy() {
    return (ServiceProxy)getProxyOpt().getChild(0);
  }

	public void setProxy(ServiceProxy node) {
    getProxyOpt().setChild(node, 0);
  }

	public Opt getProxyOpt() {
    return (Opt)getChild(3);
  }

	public Opt getProxyOptNoTransform() {
    return (Opt)getChildNoTransform(3);
  }

	protected boolean getBrowserLabel_visited = false;
  public String getBrowserLabel() {
      // Re-entry during computation throws, and the flag is cleared only after a normal return.
      if(getBrowserLabel_visited) throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
      getBrowserLabel_visited = true;
      String getBrowserLabel_value = getBrowserLabel_compute();
      getBrowserLabel_visited = false;
      return getBrowserLabel_value;
  }
  private String getBrowserLabel_compute() { 
		// Appends the self-test suffix to the inherited label, so "Tester" becomes "Tester[ok]",
		// or stays "Tester" without a proxy.
		return super.getBrowserLabel() + doSelfTestIfConnected();
	 }

}
