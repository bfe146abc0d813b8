/*
 * Holds an ordered list of ConnectionDecl nodes in its single child, a List. It offers the usual
 * accessors to append, replace and read entries by index. XML output writes each entry in index
 * order, and XML input appends entries in the order they arrive, so a round trip keeps the order.
 * The two lookups ask each declaration in turn: one returns the first declaration matching a
 * customer/provider pair, the other collects every declaration touching one service. Each lookup
 * is guarded by a set of argument values under evaluation, and re-entry with the same value
 * throws.
 */
package ist.palcom.resource.descriptor;

import java.util.ArrayList;

/**
 * @ast node
 */
public class ConnectionDeclList extends PRDData implements Cloneable {
  /**
   * Clears every guard so that marks left by an interrupted evaluation do not cause false
   * circularity errors later.
   */
  public void flushCache() {
    super.flushCache();
    lookupConnection_ServiceExp_ServiceExp_visited = new java.util.HashSet(4);
    lookupConnections_ServiceExp_visited = new java.util.HashSet(4);
    getAssemblyLabel_visited = false;
    encloseInBraces_visited = false;
    ai_visited = false;
  }
  /**
   * Gives the clone its own fresh guard sets, since super.clone would otherwise leave the clone
   * sharing them with the original.
   */
  public Object clone() throws CloneNotSupportedException {
    ConnectionDeclList node = (ConnectionDeclList)super.clone();
    node.lookupConnection_ServiceExp_ServiceExp_visited = new java.util.HashSet(4);
    node.lookupConnections_ServiceExp_visited = new java.util.HashSet(4);
    node.getAssemblyLabel_visited = false;
    node.encloseInBraces_visited = false;
    node.ai_visited = false;
    return node;
  }
  /**
   * Makes a shallow copy that shares the child nodes. On a clone failure it prints to standard
   * error and returns null.
   */
  public ASTNode copy() {
      try {
          ConnectionDeclList node = (ConnectionDeclList)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /**
   * Deep-copies each child without triggering rewrites.
   */
  public ASTNode fullCopy() {
      ConnectionDeclList res = (ConnectionDeclList)copy();
      for(int i = 0; i < getNumChild(); i++) {
          ASTNode node = getChildNoTransform(i);
          if(node != null) node = node.fullCopy();
          res.setChild(node, i);
      }
      return res;
  }

    /**
     * Returns the entries of the inner List rather than the List node itself.
     */
    public Object[] getChildArray() {
		return getConnectionDeclList().getChildArray();
		}


  public String getTagName() {
    return "ConnectionDeclList";
  }

  public void writeXMLElement(org.kxml2.io.KXmlSerializer serializer) throws java.io.IOException {
    serializer.startTag(null,getTagName());
    // Entries are written in index order.
    for(int i=0;i<getNumConnectionDecl(); i++) getConnectionDecl(i).writeXMLElement(serializer);
		serializer.endTag(null,getTagName());
  }

  public void initializeFromElement(org.xmlpull.v1.XmlPullParser parser) {
  }

  public void addChildFromXMLElement(ist.palcom.xml.XMLRepresentable child) {
    // Each child read from XML is appended, so it must be a ConnectionDecl or the cast throws.
    addConnectionDecl((ConnectionDecl)child);
  }

   public ConnectionDeclList() {
    super();


    // Starts with an empty List, so the count is 0, lookupConnection returns null and
    // lookupConnections returns an empty list.
    setChild(new List(), 0);
  }

  public ConnectionDeclList(List p0) {
    super();

    setChild(p0, 0);
  }

  protected int numChildren() {
    return 1;
  }

  public void setConnectionDeclList(List list) {
    setChild(list, 0);
  }

  public int getNumConnectionDecl() {
    return getConnectionDeclList().getNumChild();
  }

  public ConnectionDecl getConnectionDecl(int i) {
    return (ConnectionDecl)getConnectionDeclList().getChild(i);
  }

  public void addConnectionDecl(ConnectionDecl node) {
    List list = getConnectionDeclList();
    // Appends at the index equal to the current count; with two entries, the new node goes to
    // index 2.
    list.setChild(node, list.getNumChild());
  }

  public void setConnectionDecl(ConnectionDecl node, int i) {
    List list = getConnectionDeclList();
    list.setChild(node, i);
  }

  public List getConnectionDeclList() {
    return (List)getChild(0);
  }
  /**
   * Retrieves the child without triggering node rewrites
   */
  public List getConnectionDeclListNoTransform() {
    return (List)getChildNoTransform(0);
  }
	
  /**
   * Keyed by the list [cust, prov].
   */
  protected java.util.Set lookupConnection_ServiceExp_ServiceExp_visited = new java.util.HashSet(4);
  public ConnectionDecl lookupConnection(ServiceExp cust, ServiceExp prov) {
    java.util.List _parameters = new java.util.ArrayList(2);
    _parameters.add(cust);
    _parameters.add(prov);
    if(lookupConnection_ServiceExp_ServiceExp_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupConnection in class: ");
    lookupConnection_ServiceExp_ServiceExp_visited.add(_parameters);
    ConnectionDecl lookupConnection_ServiceExp_ServiceExp_value = lookupConnection_compute(cust, prov);
    lookupConnection_ServiceExp_ServiceExp_visited.remove(_parameters);
    return lookupConnection_ServiceExp_ServiceExp_value;
  }
  /**
   * Scans in index order and stops at the first entry that returns a non-null match. For example,
   * if entries 1 and 3 both match, entry 1 is returned. An empty list or no match gives null.
   */
  private ConnectionDecl lookupConnection_compute(ServiceExp cust, ServiceExp prov) {
		ConnectionDecl retVal=null;
		for (int i=0;i<getNumConnectionDecl();i++)
			{
			retVal=getConnectionDecl(i).lookupConnection(cust,prov);
			if (retVal!=null)
				{
				break;
				}
			}
		return retVal;
	}

	
  protected java.util.Set lookupConnections_ServiceExp_visited = new java.util.HashSet(4);
  public ArrayList lookupConnections(ServiceExp svc) {
    Object _parameters = svc;
    if(lookupConnections_ServiceExp_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupConnections in class: ");
    lookupConnections_ServiceExp_visited.add(_parameters);
    ArrayList lookupConnections_ServiceExp_value = lookupConnections_compute(svc);
    lookupConnections_ServiceExp_visited.remove(_parameters);
    return lookupConnections_ServiceExp_value;
  }
  /**
   * Keeps every entry whose single-service lookup is non-null, in index order. If no entry
   * matches, the result is an empty ArrayList rather than null.
   */
  private ArrayList lookupConnections_compute(ServiceExp svc) {
		ArrayList al = new ArrayList();
		for (int i=0;i<getNumConnectionDecl();i++)
			{
			ConnectionDecl cd = getConnectionDecl(i).lookupConnection(svc);
			if (cd!=null)
				al.add(cd);
			}
		return al;
	}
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
   * The label is the fixed text "Connections", whatever the contents.
   */
  private String getAssemblyLabel_compute() {return "Connections";}
  protected boolean encloseInBraces_visited = false;
  public boolean encloseInBraces() {
    if(encloseInBraces_visited)
      throw new RuntimeException("Circular definition of attr: encloseInBraces in class: ");
    encloseInBraces_visited = true;
    boolean encloseInBraces_value = encloseInBraces_compute();
    encloseInBraces_visited = false;
    return encloseInBraces_value;
  }
  private boolean encloseInBraces_compute() {return true;}
  protected boolean ai_visited = false;
  public PRDAssembly ai() {
    if(ai_visited)
      throw new RuntimeException("Circular definition of attr: ai in class: ");
    ai_visited = true;
    // Asks the parent to supply the PRDAssembly, so the node must be attached to a tree.
    PRDAssembly ai_value = getParent().Define_PRDAssembly_ai(this, null);
    ai_visited = false;
    return ai_value;
  }
}
