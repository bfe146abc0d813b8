/*
 * Represents one connection between a provider service expression (child 0) and a customer service
 * expression (child 1). asInfo reduces the node to a PRDConnection built from the two URNs.
 * writeXMLElement emits the provider and then the customer, and addChildFromXMLElement rebuilds
 * the node in that same order. addToAssembly and removeFromAssembly keep an assembly's connection
 * list and its live connection requests in step, then reset the tree so cached values are
 * recomputed. The lookup methods decide whether this declaration matches given service
 * expressions, and each is guarded by a visited mark that throws on re-entry.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.Assembly;

/**
 * @ast node
 */
public class ConnectionDecl extends PRDData implements Cloneable {
  /**
   * Calls super first, then discards every re-entry mark so that a later evaluation never finds a
   * stale mark left by an earlier one.
   */
  public void flushCache() {
    super.flushCache();
    lookupConnection_ServiceExp_ServiceExp_visited = new java.util.HashSet(4);
    lookupConnection_ServiceExp_visited = new java.util.HashSet(4);
    getAssemblyLabel_visited = false;
    prettyPrintChildren_visited = false;
    ai_visited = false;
  }
  /**
   * super.clone copies field references, so the guard sets are replaced with fresh ones. Without
   * this, the clone and the original would share a visited set, and a lookup in progress on one
   * would throw in the other.
   */
  public Object clone() throws CloneNotSupportedException {
    ConnectionDecl node = (ConnectionDecl)super.clone();
    node.lookupConnection_ServiceExp_ServiceExp_visited = new java.util.HashSet(4);
    node.lookupConnection_ServiceExp_visited = new java.util.HashSet(4);
    node.getAssemblyLabel_visited = false;
    node.prettyPrintChildren_visited = false;
    node.ai_visited = false;
    return node;
  }
  /**
   * Makes a shallow copy: the children array is cloned, but the child nodes themselves are shared
   * with the original. If cloning fails, the error is printed to standard error and null is
   * returned.
   */
  public ASTNode copy() {
      try {
          ConnectionDecl node = (ConnectionDecl)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /**
   * Deep-copies each child recursively, reading through getChildNoTransform so the copy does not
   * trigger rewrites. A null child stays null in the copy.
   */
  public ASTNode fullCopy() {
      ConnectionDecl res = (ConnectionDecl)copy();
      for(int i = 0; i < getNumChild(); i++) {
          ASTNode node = getChildNoTransform(i);
          if(node != null) node = node.fullCopy();
          res.setChild(node, i);
      }
      return res;
  }


	/**
	 * Both the provider and the customer must already be set, since the URN of each is read
	 * directly.
	 */
	public PRDConnection asInfo(){
		URN provURN=getProvider().getURN();
		URN custURN=getCustomer().getURN();
		return new PRDConnection(provURN,custURN);
	}

  public String getTagName() {
    return "ConnectionDecl";
  }

  /**
   * The provider is written before the customer, and addChildFromXMLElement depends on that order
   * to tell the two apart.
   */
  public void writeXMLElement(org.kxml2.io.KXmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(null,getTagName());
    getProvider().writeXMLElement(serializer);
    getCustomer().writeXMLElement(serializer);
    serializer.endTag(null,getTagName());
  }

  public void initializeFromElement(org.xmlpull.v1.XmlPullParser parser) {
  }

  /**
   * The first child read while no provider is set becomes the provider, and any later child
   * becomes the customer. For example, with children A then B, A is the provider and B the
   * customer; a third child C would replace B.
   */
  public void addChildFromXMLElement(ist.palcom.xml.XMLRepresentable child) {
  if(getProvider()==null) setProvider((ServiceExp)child);
  else setCustomer((ServiceExp)child);
  }

/**
 * The declaration is registered in the assembly info before this-references are replaced and
 * before the connection request is sent. resetTree comes last, so attributes are recomputed over
 * the updated connection list.
 */
public void addToAssembly(Assembly assembly){
		PRDAssembly ai=assembly.assemblyInfo;
		// Add the connection declaration to the assembly info
		ai.getConnections().addConnectionDecl(this);
	
		// Replace references to "this" service with the device URN
		assembly.setThisReferencesToDeviceURN();

   		// Send request for connection
		assembly.doRequestConnection(this);
		ai.resetTree();
}

/**
 * Disconnection is requested first. The registered declaration is then found by equality, with
 * customer before provider, so the node removed may be a different object from this one. The tree
 * is reset afterwards.
 */
public void removeFromAssembly(Assembly assembly){
		PRDAssembly ai=assembly.assemblyInfo;
		assembly.doRequestDisconnection(this);
		ConnectionDecl cd=ai.getConnections().lookupConnection(getCustomer(),getProvider());
		cd.remove();
		ai.resetTree();
}

   /**
    * Both ends start as null and must be set before asInfo, writeXMLElement or a lookup is used.
    */
   public ConnectionDecl() {
    super();




    setChild(null, 0);
    setChild(null, 1);
  }

  public ConnectionDecl(ServiceExp provider, ServiceExp customer) {
    super();

    setChild(provider, 0);
    setChild(customer, 1);
  }

  protected int numChildren() {
    return 2;
  }

  public void setProvider(ServiceExp node) {
      setChild(node, 0);
  }

  public ServiceExp getProvider() {
    return (ServiceExp)getChild(0);
  }

  /**
   * Retrieves the child without triggering node rewrites
   */
  public ServiceExp getProviderNoTransform() {
    return (ServiceExp)getChildNoTransform(0);
  }

  public void setCustomer(ServiceExp node) {
      setChild(node, 1);
  }

  public ServiceExp getCustomer() {
    return (ServiceExp)getChild(1);
  }

  /**
   * Retrieves the child without triggering node rewrites
   */
  public ServiceExp getCustomerNoTransform() {
    return (ServiceExp)getChildNoTransform(1);
  }
  /**
   * Keyed by the two-element list [cust, prov], so one argument pair is only marked while it is
   * being evaluated.
   */
  protected java.util.Set lookupConnection_ServiceExp_ServiceExp_visited = new java.util.HashSet(4);
  public ConnectionDecl lookupConnection(ServiceExp cust, ServiceExp prov) {
    java.util.List _parameters = new java.util.ArrayList(2);
    _parameters.add(cust);
    _parameters.add(prov);
    if(lookupConnection_ServiceExp_ServiceExp_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupConnection in class: ");
    lookupConnection_ServiceExp_ServiceExp_visited.add(_parameters);
    // The mark is removed after the computation, so calling again later with the same pair is
    // allowed; only a nested call with that pair throws.
    ConnectionDecl lookupConnection_ServiceExp_ServiceExp_value = lookupConnection_compute(cust, prov);
    lookupConnection_ServiceExp_ServiceExp_visited.remove(_parameters);
    return lookupConnection_ServiceExp_ServiceExp_value;
  }
  private ConnectionDecl lookupConnection_compute(ServiceExp cust, ServiceExp prov) {
		// Both ends are compared by equals, with cust checked against the customer and prov
		// against the provider. A pair given in swapped order matches only if the two ends are
		// themselves equal.
		if (cust.equals(getCustomer()) && prov.equals(getProvider())) {
			return this;
		} else {
			return null;
		}
	}
  protected java.util.Set lookupConnection_ServiceExp_visited = new java.util.HashSet(4);
  public ConnectionDecl lookupConnection(ServiceExp svc) {
    Object _parameters = svc;
    if(lookupConnection_ServiceExp_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupConnection in class: ");
    lookupConnection_ServiceExp_visited.add(_parameters);
    ConnectionDecl lookupConnection_ServiceExp_value = lookupConnection_compute(svc);
    lookupConnection_ServiceExp_visited.remove(_parameters);
    return lookupConnection_ServiceExp_value;
  }
  private ConnectionDecl lookupConnection_compute(ServiceExp svc) {
		// For a ServiceUse, the declaration matches if either end matches its identifier. For a
		// ThisService, it matches if either end is a ThisService. Any other kind of expression
		// gives null.
		if (svc instanceof ServiceUse){
			Identifier id = ((ServiceUse)svc).getIdentifier();
			if(getCustomer().matches(id) || getProvider().matches(id))
				return this;
		}
		else if (svc instanceof ThisService){
			if ((getCustomer() instanceof ThisService) || (getProvider() instanceof ThisService))
			return this;
			else
				return null;
		}
		return null;
	}
  /**
   * A plain boolean is enough as the guard here, because this attribute takes no arguments.
   */
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  /**
   * Builds the label as the provider label, a space, the arrow "-->", then the customer label with
   * no space before it; provider "a" and customer "b" give "a -->b".
   */
  private String getAssemblyLabel_compute() 
			{return getProvider().getAssemblyLabel()+  " -->"+getCustomer().getAssemblyLabel();}
  protected boolean prettyPrintChildren_visited = false;
  public boolean prettyPrintChildren() {
    if(prettyPrintChildren_visited)
      throw new RuntimeException("Circular definition of attr: prettyPrintChildren in class: ");
    prettyPrintChildren_visited = true;
    boolean prettyPrintChildren_value = prettyPrintChildren_compute();
    prettyPrintChildren_visited = false;
    return prettyPrintChildren_value;
  }
  private boolean prettyPrintChildren_compute() {return  false;}
  protected boolean ai_visited = false;
  public PRDAssembly ai() {
    if(ai_visited)
      throw new RuntimeException("Circular definition of attr: ai in class: ");
    ai_visited = true;
    // Delegates to the parent, so the node must be attached to a tree for this to work.
    PRDAssembly ai_value = getParent().Define_PRDAssembly_ai(this, null);
    ai_visited = false;
    return ai_value;
  }
}
