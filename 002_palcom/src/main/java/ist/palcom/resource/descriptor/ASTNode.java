/*
 * Base tree node. Each node keeps a growable child array, a child count, a parent link and its
 * cached position in the parent, and the methods here edit, copy, walk and pretty-print such
 * trees. Each attribute method guards its computation with a visited flag that throws on re-entry,
 * and flushCache, clone and resetTree clear those flags. Subclasses change behavior by overriding
 * the public attribute methods or numChildren(), which sets how many slots the loops here visit.
 * Define_ methods pass a question up the parent chain until an ancestor that overrides them
 * answers.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.debugging.DebugDispatcher;

import java.io.PrintStream;
import java.util.ArrayList;

public class ASTNode implements Cloneable {
  public void flushCache() {
    getParentPRDAssembly_visited = false;
    getErrorList_visited = false;
    getBrowserLabel_visited = false;
    getAssemblyLabel_visited = false;
    prettyPrintChildren_visited = false;
    getPrettyString_visited = false;
    getPrettyClosingString_visited = false;
    encloseInBraces_visited = false;
    getIndent_visited = false;
  }
  /**
   * Object.clone makes a shallow copy that shares the children array and the parent link. The
   * visited flags are cleared so the copy does not start in the middle of a computation.
   */
  public Object clone() throws CloneNotSupportedException {
    ASTNode node = (ASTNode)super.clone();
    node.getParentPRDAssembly_visited = false;
    node.getErrorList_visited = false;
    node.getBrowserLabel_visited = false;
    node.getAssemblyLabel_visited = false;
    node.prettyPrintChildren_visited = false;
    node.getPrettyString_visited = false;
    node.getPrettyClosingString_visited = false;
    node.encloseInBraces_visited = false;
    node.getIndent_visited = false;
    return node;
  }
  /**
   * The copy gets its own children array, so setting a slot on one node leaves the other's slots
   * alone, but the child nodes themselves are still shared. If cloning is refused, it prints an
   * error and returns null.
   */
  public ASTNode copy() {
      try {
          ASTNode node = (ASTNode) clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " +
          getClass().getName() + "!");
      return null;
  }
  /**
   * Makes a deep copy. Each non-null child is fullCopied and put into the same slot with setChild,
   * which points the new child's parent link at the copy. Null slots stay null.
   */
  public ASTNode fullCopy() {
      ASTNode res = copy();
      for(int i = 0; i < getNumChild(); i++) {
          ASTNode node = getChildNoTransform(i);
          if(node != null) node = node.fullCopy();
          res.setChild(node, i);
      }
      return res;
  }
  public String getIDforEditing() {
	  DebugDispatcher.debug("ASTNode.getIDforEditing():"+this,256);
	  return null;
  }
  public boolean updateIDfromEditor(String id) {
	  DebugDispatcher.debug("ASTNode.updateIDfromEditor:"+this,256);
	  return false;
  }
  /**
   * Returns null, not an empty array, when there are no children.
   */
  public Object[] getChildArray() {
	  int nc = getNumChild();
	  if(nc>0) {
		  Object[] tmp = new Object[nc];
		  for(int i=0;i<nc;i++) tmp[i]=getChild(i);
		  return tmp;
	  }
	  return null;
  }
/**
 * Appends this node and then its subtree in preorder: a root with children A and B yields root, A,
 * A's subtree, B, then B's subtree.
 */
public void addASTtoList(ArrayList l) {
	  l.add(l.size(),this);
	  for(int i=0;i<getNumChild();i++)	getChild(i).addASTtoList(l);
  }
  public void prettyprint(PrintStream s) { pp(s,""); }
  /**
   * Prints the pretty string at the given indent, adding " {" when encloseInBraces is true, then
   * prints the children one getIndent() deeper and closes with "}". For example, a braced node "A"
   * with a child "B" prints "A {", "    B", "}". A node with an empty pretty string prints no line
   * of its own.
   */
  void pp(PrintStream ppStream,String indent) {
	    if(getPrettyString().length()>0) {
		          ppStream.print(indent+getPrettyString());
		          if(encloseInBraces()) ppStream.print(" {");
		          ppStream.println();
	      }
	      if(prettyPrintChildren()) {
		          for(int i=0;i<getNumChild();i++) getChild(i).pp(ppStream,indent+getIndent());
	      }
	      if(encloseInBraces()) ppStream.println(indent+"}");
  }
  /**
   * Clears the visited flags bottom-up over the whole subtree, skipping null slots.
   */
  public void resetTree() {
	  for(int i=0;i<getNumChild();i++)
		  if((getChild(i))!=null) getChild(i).resetTree();
	  flushCache();
	  
  }
  /**
   * Builds an array one shorter than the current array, not one shorter than numChildren, and
   * closes the gap: with length 3 and i=1, slots 0 and 2 are kept. An index at or past the array
   * length is ignored. The removed node's childIndex becomes -1, and an array left with no
   * children is replaced by null.
   */
  public void removeChild(int i) {
	  if(children!=null && children.length>i) {
		  ASTNode node=children[i];
		  ASTNode c[] = new ASTNode[children.length-1];
		  if(i>0) System.arraycopy(children,0,c,0,i);
		  System.arraycopy(children,i+1,c,i,c.length-i);
		  children=c;
		  numChildren--;
		  if(node!=null) node.childIndex=-1;
		  if(numChildren==0) children=null;
	  }
  }
	/**
	 * Only an element of a List or the child of an Opt is removed. Returns false for any other
	 * node, or when this node is not among the parent's children.
	 */
	public boolean remove() {
		ASTNode p=getParent();
		if(p instanceof List || p instanceof Opt) {
			int idx=p.getIndexOfChild(this);
			if(idx>=0) {
				parent.removeChild(idx);
				return true;
			}
		}
		return false;
	}
/** @apilevel internal */
public static boolean generatedWithCircularEnabled = true;
/** @apilevel internal */
public static boolean generatedWithCacheCycle = true;
/** @apilevel internal */
public static boolean generatedWithComponentCheck = false;
  /**
   * These flags are static, so they are shared by every node in every tree; reset() clears the
   * first three.
   */
  public static boolean IN_CIRCLE = false;
  public static boolean CHANGE = false;
  public static boolean LAST_CYCLE = false;
  public static boolean RESET_CYCLE = false;
  /**
   * Position of this node in its parent's array, set by setChild and insertChild and set to -1 by
   * removeChild. It goes stale when siblings are inserted, which getIndexOfChild checks for.
   */
  private int childIndex;
  protected ASTNode parent;
  protected ASTNode[] children;
  protected int numChildren;

public ASTNode getChild(int i) {
    ASTNode node = getChildNoTransform(i);
    return node;
  }

  /**
   * Trusts the cached index only if that slot still holds this exact node; otherwise it scans the
   * children and caches the index it finds. For example, after insertChild at slot 0, a node
   * cached at 2 now sits at 3, so the check fails and the scan returns 3. Returns -1 if the node
   * is not a child.
   */
  public int getIndexOfChild(ASTNode node) {
    // childIndex is -1 once the node has been removed
    if(node != null && node.childIndex >= 0 && node.childIndex < getNumChild() && node == getChildNoTransform(node.childIndex))
      return node.childIndex;
  
    for(int i = 0; i < getNumChild(); i++)
      if(getChildNoTransform(i) == node) {
        node.childIndex = i;
        return i;
      }
    return -1;
  }

  /**
   * Appends at getNumChild(), so a subclass that overrides numChildren() decides where new
   * children land.
   */
  public void addChild(ASTNode node) {
    setChild(node, getNumChild());
  }

  /**
   * Does no bounds check of its own, and throws NullPointerException while children is null.
   */
  public ASTNode getChildNoTransform(int i) {
    return children[i];
  }

  protected int numChildren() {
    return numChildren;
  }

  public int getNumChild() {
    return numChildren();
  }

  /**
   * With no array yet, it creates one of length i+1. When i is past the end, it makes an array of
   * length i doubled and copies the old slots: length 2 and i=2 give length 4. The count only
   * grows, and a null node is stored without touching any parent link.
   */
  public void setChild(ASTNode node, int i) {
    if(children == null) {
      children = new ASTNode[i + 1];
    } else if ( i >= children.length ) {
      ASTNode c[] = new ASTNode[i << 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = node;
    if(i >= numChildren) {
      numChildren = i + 1;
    }
    if(node != null) {
      node.setParent(this);
      node.childIndex = i;
    }
  }

  /**
   * Shifts the slots from i onward one place right, in a new array one longer than the current
   * one. With no array yet, it creates one of length i+1 that holds only the node.
   */
  public void insertChild(ASTNode node, int i) {
    if(children == null) {
      children = new ASTNode[i + 1];
      children[i] = node;
    } else {
      ASTNode c[] = new ASTNode[children.length + 1];  
      System.arraycopy(children, 0, c, 0, i);
      c[i] = node;
      if(i < children.length) {
        System.arraycopy(children, i, c, i+1, children.length - i);
      }  
      children = c;
    }
    numChildren++;
    if(node != null) {
      node.setParent(this);
      node.childIndex = i;
    }
  }

  public ASTNode getParent() {
    return parent;
  }

  public void setParent(ASTNode node) {
    parent = node;
  }

public static void reset() {
  IN_CIRCLE = false;
  CHANGE = false;
  LAST_CYCLE = false;
}
protected boolean getParentPRDAssembly_visited = false;
  /**
   * Climbs the parent chain, so the answer comes from the nearest ancestor whose override returns
   * a value. At a root without such an override, the result is null.
   */
  public PRDAssembly getParentPRDAssembly() {
    // All attribute methods here use the same guard. The flag stays set during the computation, so
    // asking for the same attribute on the same node again throws instead of recursing forever. If
    // the computation throws, the flag stays set until flushCache runs.
    if(getParentPRDAssembly_visited) {
      throw new RuntimeException("Circular definition of attr: getParentPRDAssembly in class: ");
    }
    getParentPRDAssembly_visited = true;
    PRDAssembly getParentPRDAssembly_value = getParentPRDAssembly_compute();
      getParentPRDAssembly_visited = false;
    return getParentPRDAssembly_value;
  }
  private PRDAssembly getParentPRDAssembly_compute()  {
      ASTNode parent = getParent();
      if(parent != null) return parent.getParentPRDAssembly();
      return null;
    }
protected boolean getErrorList_visited = false;
  public ArrayList getErrorList() {
    if(getErrorList_visited) {
      throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    }
    getErrorList_visited = true;
    ArrayList getErrorList_value = getErrorList_compute();
      getErrorList_visited = false;
    return getErrorList_value;
  }
  /**
   * Concatenates the children's error lists in child order, recursing depth-first. A new list is
   * built on every call.
   */
  private ArrayList getErrorList_compute()  {
      ArrayList l=new ArrayList();
      for(int i=0;i<getNumChild();i++)
        l.addAll(l.size(),getChild(i).getErrorList());

      return l;

    }
protected boolean getBrowserLabel_visited = false;
  public String getBrowserLabel() {
    if(getBrowserLabel_visited) {
      throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
    }
    getBrowserLabel_visited = true;
    String getBrowserLabel_value = getBrowserLabel_compute();
      getBrowserLabel_visited = false;
    return getBrowserLabel_value;
  }
  private String getBrowserLabel_compute()  {return "ASTNode";}
protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited) {
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    }
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
      getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  /**
   * getPrettyString defaults to getAssemblyLabel, which defaults to getBrowserLabel, so overriding
   * getBrowserLabel alone changes what pp prints.
   */
  private String getAssemblyLabel_compute()  {return getBrowserLabel();}
protected boolean prettyPrintChildren_visited = false;
  public boolean prettyPrintChildren() {
    if(prettyPrintChildren_visited) {
      throw new RuntimeException("Circular definition of attr: prettyPrintChildren in class: ");
    }
    prettyPrintChildren_visited = true;
    boolean prettyPrintChildren_value = prettyPrintChildren_compute();
      prettyPrintChildren_visited = false;
    return prettyPrintChildren_value;
  }
  private boolean prettyPrintChildren_compute()  { return true; }
protected boolean getPrettyString_visited = false;
  public String getPrettyString() {
    if(getPrettyString_visited) {
      throw new RuntimeException("Circular definition of attr: getPrettyString in class: ");
    }
    getPrettyString_visited = true;
    String getPrettyString_value = getPrettyString_compute();
      getPrettyString_visited = false;
    return getPrettyString_value;
  }
  private String getPrettyString_compute()  {return getAssemblyLabel();}
protected boolean getPrettyClosingString_visited = false;
  public String getPrettyClosingString() {
    if(getPrettyClosingString_visited) {
      throw new RuntimeException("Circular definition of attr: getPrettyClosingString in class: ");
    }
    getPrettyClosingString_visited = true;
    String getPrettyClosingString_value = getPrettyClosingString_compute();
      getPrettyClosingString_visited = false;
    return getPrettyClosingString_value;
  }
  private String getPrettyClosingString_compute()  {return "";}
protected boolean encloseInBraces_visited = false;
  public boolean encloseInBraces() {
    if(encloseInBraces_visited) {
      throw new RuntimeException("Circular definition of attr: encloseInBraces in class: ");
    }
    encloseInBraces_visited = true;
    boolean encloseInBraces_value = encloseInBraces_compute();
      encloseInBraces_visited = false;
    return encloseInBraces_value;
  }
  private boolean encloseInBraces_compute()  {return false;}
protected boolean getIndent_visited = false;
  public String getIndent() {
    if(getIndent_visited) {
      throw new RuntimeException("Circular definition of attr: getIndent in class: ");
    }
    getIndent_visited = true;
    String getIndent_value = getIndent_compute();
      getIndent_visited = false;
    return getIndent_value;
  }
  private String getIndent_compute()  {return "    ";}
/**
 * Each Define_ method hands the question to the parent, passing itself as the caller and the
 * original caller as the child, so an overriding ancestor can tell which subtree asked. At a root
 * that does not override it, this throws NullPointerException because the parent is null.
 */
public Device Define_Device_parentDevice(ASTNode caller, ASTNode child){
    return getParent().Define_Device_parentDevice(this, caller);
  }
public Service Define_Service_inhProv(ASTNode caller, ASTNode child, Connection c){
    return getParent().Define_Service_inhProv(this, caller, c);
  }
public PRDAssembly Define_PRDAssembly_ai(ASTNode caller, ASTNode child){
    return getParent().Define_PRDAssembly_ai(this, caller);
  }
public Identifier Define_Identifier_getLocalName(ASTNode caller, ASTNode child){
    return getParent().Define_Identifier_getLocalName(this, caller);
  }
public PRDSecondOrderList Define_PRDSecondOrderList_list(ASTNode caller, ASTNode child){
    return getParent().Define_PRDSecondOrderList_list(this, caller);
  }
public CommandInfo Define_CommandInfo_ci(ASTNode caller, ASTNode child){
    return getParent().Define_CommandInfo_ci(this, caller);
  }
public String Define_String_expectedType(ASTNode caller, ASTNode child){
    return getParent().Define_String_expectedType(this, caller);
  }
public NetworkNode Define_NetworkNode_lookup(ASTNode caller, ASTNode child, Object o){
    return getParent().Define_NetworkNode_lookup(this, caller, o);
  }
public Universe Define_Universe_universe(ASTNode caller, ASTNode child){
    return getParent().Define_Universe_universe(this, caller);
  }
public Service Define_Service_inhCust(ASTNode caller, ASTNode child, Connection c){
    return getParent().Define_Service_inhCust(this, caller, c);
  }
}
