/*
 * Represents a network-tree connection whose only child is a PRDConnection holding its
 * description. The provider and customer services are not stored on the node. They are found on
 * every call through the inherited attributes inhProv and inhCust, which ask the parent tree to
 * resolve this connection. toString and getInfo depend on the info child, while getChildArray and
 * the browser label depend on both services resolving. When either service cannot be found, they
 * fall back to null or "Stale connection". A separate view object can be attached for display, and
 * the visited guards are reset by flushCache and clone.
 */
package ist.palcom.resource.descriptor;

import java.util.HashSet;
import java.util.Set;

/**
 * A connection declaration between a provider and a customer
 * <code>Service</code>.
 */
public class Connection extends NetworkNode implements Cloneable {	
	
	/** @apilevel internal */
	public void flushCache(){
		super.flushCache();
		getCustomer_visited = false;
		getProvider_visited = false;
		getBrowserLabel_visited = false;
		inhCust_Connection_visited = new HashSet<Object>(4);
		inhProv_Connection_visited = new HashSet<Object>(4);
	}
	
	/** @apilevel internal */
	public Object clone() throws CloneNotSupportedException {
		Connection node = (Connection) super.clone();
		node.getCustomer_visited = false;
		node.getProvider_visited = false;
		node.getBrowserLabel_visited = false;
		node.inhCust_Connection_visited = new HashSet<Object>(4);
		node.inhProv_Connection_visited = new HashSet<Object>(4);
		return node;
	}
	
	/** @apilevel internal */
	public ASTNode copy() {
		try {
			Connection node = (Connection) clone();
			if (children != null) node.children = children.clone();
			return node;
		} catch (CloneNotSupportedException e) {
			System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
			return null;
		}
	}
	
	/** @apilevel internal */
	public ASTNode fullCopy() {
		Connection res = (Connection) copy();
		for (int i = 0; i < getNumChild(); i++) {
			ASTNode node = this.getChildNoTransform(i);
			if (node != null) node = node.fullCopy();
			res.setChild(node, i);
		}
		return res;
	}
	
	/**
	 * Opaque slot for a display object; nothing in this class reads it except getView.
	 */
	private Object myView;
	
	/**
	 * @param v the view object
	 */
	public void setView(Object v){
		this.myView = v;
	}
	
	/**
	 * Retrieve the view object
	 * @return view object
	 */
	public Object getView(){
		return myView;
	}

	public Object[] getChildArray(){
		// The array holds the provider info's content type, then the provider, then the customer;
		// it is null when either service is unresolved.
		if(getProvider()!=null && getCustomer()!=null)
			return new Object[]{getProvider().getInfo().getContentType(),getProvider(), getCustomer()};
		else
			return null;
	}
	
	public String toString(){
		// Requires an info child, which the no-argument constructor leaves unset until setInfo is
		// called.
		return this.getInfo().toString();
	}

	public Connection() {
		super();
		// Slot 0 stays null until an info node is supplied.
		setChild(null, 0);
	}

	public Connection(PRDConnection info) {
		super();
		setChild(info, 0);
	}

	/**
	 * @apilevel low-level
	 */
	protected int numChildren() {
		return 1;
	}

	/** @apilevel internal */
	public void setInfo(PRDConnection node) {
		setChild(node, 0);
	}

	/**
	 * Getter for property info.
	 */
	public PRDConnection getInfo() {
		return (PRDConnection) getChild(0);
	}

	/** @apilevel internal */
	public PRDConnection getInfoNoTransform() {
		return (PRDConnection) getChildNoTransform(0);
	}

	protected boolean getCustomer_visited = false;

	/**
	 * @attribute syn
	 */

	public Service getCustomer() {
		if (getCustomer_visited) {
			throw new RuntimeException(
					"Circular definition of attr: getCustomer in class: ");
		}
		getCustomer_visited = true;
		Service getCustomer_value = getCustomer_compute();
		getCustomer_visited = false;
		return getCustomer_value;
	}

	private Service getCustomer_compute() {
		// The connection passes itself as the argument, so the enclosing tree can resolve each
		// connection separately.
		return inhCust(this);
	}

	protected boolean getProvider_visited = false;

	/**
	 * @attribute syn
	 */

	public Service getProvider() {
		if (getProvider_visited) {
			throw new RuntimeException(
					"Circular definition of attr: getProvider in class: ");
		}
		getProvider_visited = true;
		Service getProvider_value = getProvider_compute();
		getProvider_visited = false;
		return getProvider_value;
	}

	private Service getProvider_compute() {
		return inhProv(this);
	}

	protected boolean getBrowserLabel_visited = false;

	/**
	 * Get the string to be used for labelling the node in the browser
	 * 
	 * @attribute syn
	 */

	public String getBrowserLabel() {
		if (getBrowserLabel_visited) {
			throw new RuntimeException(
					"Circular definition of attr: getBrowserLabel in class: ");
		}
		getBrowserLabel_visited = true;
		String getBrowserLabel_value = getBrowserLabel_compute();
		getBrowserLabel_visited = false;
		return getBrowserLabel_value;
	}

	private String getBrowserLabel_compute() {
		// Both ends must resolve first. Example: provider "cam" on device "dev1" and customer
		// "viewer" on "dev2" give "dev1/cam --> dev2/viewer".
		if(this.getProvider()!=null && this.getCustomer()!=null){
			String provD = this.getProvider().parentDevice().getName();
			String provName = this.getProvider().getName();

			String custD = this.getCustomer().parentDevice().getName();
			String custName = this.getCustomer().getName();

			return provD+"/"+provName+" --> "+custD+"/"+custName;
		}else{
			// Either end could not be found in the tree.
			return "Stale connection";
		}
	}

	protected Set inhCust_Connection_visited = new HashSet(4);

	/**
	 * @attribute inh
	 */

	public Service inhCust(Connection c) {
		Object _parameters = c;
		// The guard is keyed by the connection argument, so only a repeated request for the same
		// connection counts as circular.
		if (inhCust_Connection_visited.contains(_parameters)) {
			throw new RuntimeException(
					"Circular definition of attr: inhCust in class: ");
		}
		inhCust_Connection_visited.add(_parameters);
		// The parent defines the value, with this node passed as the asking child; this needs the
		// connection to be attached to a parent.
		Service inhCust_Connection_value = getParent()
				.Define_Service_inhCust(this, null, c);
		inhCust_Connection_visited.remove(_parameters);
		return inhCust_Connection_value;
	}
	
	protected Set inhProv_Connection_visited = new HashSet(4);

	/**
	 * @attribute inh
	 */

	public Service inhProv(Connection c) {
		Object _parameters = c;
		if (inhProv_Connection_visited.contains(_parameters)) {
			throw new RuntimeException(
					"Circular definition of attr: inhProv in class: ");
		}
		inhProv_Connection_visited.add(_parameters);
		// The provider is resolved the same way as the customer, through the parent's definition
		// for this child.
		Service inhProv_Connection_value = getParent()
				.Define_Service_inhProv(this, null, c);
		inhProv_Connection_visited.remove(_parameters);
		return inhProv_Connection_value;
	}
}
