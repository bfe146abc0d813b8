/*
 * An AST node for a self-test service with three child slots: slot 0 holds a ServiceInfo, slot 1 a
 * ServiceDescription, and slot 2 an Opt whose child 0, when present, is a ServiceProxy. Copying
 * builds up in layers: clone gives a shallow copy, copy gives it its own children array, and
 * fullCopy recursively copies every child. performSelfTest runs the proxy's "do_self_test" command
 * when both the proxy and the command exist.
 */
package ist.palcom.resource.descriptor;

public class SelfTestService extends ControlService implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  @SuppressWarnings({"unchecked", "cast"})
  public Object clone() throws CloneNotSupportedException {
    SelfTestService node = (SelfTestService)super.clone();
    return node;
  }
  @SuppressWarnings({"unchecked", "cast"})
  public ASTNode copy() {
    try {
      SelfTestService node = (SelfTestService) clone();
      // The copy gets its own children array, so setChild on the copy leaves the original's slots
      // alone, but the child nodes themselves are still shared.
      if(children != null) node.children = (ASTNode[]) children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
      System.err.println("Error: Could not clone node of type " +
        getClass().getName()  + "!");
    }
    return null;
  }
  @SuppressWarnings({"unchecked", "cast"})
  public ASTNode fullCopy() {
    SelfTestService res = (SelfTestService) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      // Each shared child is swapped for its own deep copy, and null slots stay null.
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
* Implements the self test functionality by invoking the proxy's
* "do_self_test" command, if there is a proxy and it has that command.
*/
public void performSelfTest() {
    if (hasProxy()) {
	Command c = (Command)getProxy().findItem("do_self_test");
	if (c != null) {
	    System.out.println("SelfTestService.performSelfTest");
	    c.invoke();
	}
    }
}
  public SelfTestService() {
    super();
    setChild(null, 0);
    setChild(null, 1);
    // Slot 2 starts as an empty Opt, so hasProxy returns false instead of failing on a null
    // option.
    setChild(new Opt(), 2);
  }
  public SelfTestService(ServiceInfo p0, ServiceDescription p1, Opt p2) {
    setChild(p0, 0);
    setChild(p1, 1);
    setChild(p2, 2);
  }
  protected int numChildren() {
    return 3;
  }
  public void setInfo(ServiceInfo node) {
    setChild(node, 0);
  }
  public ServiceInfo getInfo() {
    return (ServiceInfo)getChild(0);
  }
  public ServiceInfo getInfoNoTransform() {
    return (ServiceInfo)getChildNoTransform(0);
  }
  public void setDescription(ServiceDescription node) {
    setChild(node, 1);
  }
  public ServiceDescription getDescription() {
    return (ServiceDescription)getChild(1);
  }
  public ServiceDescription getDescriptionNoTransform() {
    return (ServiceDescription)getChildNoTransform(1);
  }
  public void setProxyOpt(Opt opt) {
    setChild(opt, 2);
  }
  public boolean hasProxy() {
    // A proxy counts as present only when the Opt holds at least one child.
    return getProxyOpt().getNumChild() != 0;
  }
  public ServiceProxy getProxy() {
    return (ServiceProxy)getProxyOpt().getChild(0);
  }
  public void setProxy(ServiceProxy node) {
    // The proxy is written into the existing Opt, so slot 2 must already hold one.
    getProxyOpt().setChild(node, 0);
  }
  public Opt getProxyOpt() {
    return (Opt)getChild(2);
  }
  public Opt getProxyOptNoTransform() {
    return (Opt)getChildNoTransform(2);
  }
}
