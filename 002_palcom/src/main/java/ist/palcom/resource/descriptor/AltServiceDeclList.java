/*
 * Groups alternative service declarations under one node, as a single List child of AltServiceDecl
 * entries. The alternatives are built from parsed XML through addChildFromXMLElement and written
 * back as nested elements; discovery listening is passed to each one in turn.
 * getChildrenInPriorityOrder returns a copy sorted by priority, while the lookups search the
 * alternatives in stored order. Each attribute method guards against re-entry with a visited flag
 * or set and throws RuntimeException on a cycle; flushCache and clone give every guard a fresh
 * value so a node never starts with another call's in-progress state.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A group of alternative <CODE>ServiceDecl</CODE>s 
 */
public class AltServiceDeclList extends AbstractServiceDecl implements Cloneable {	
	
	/** @apilevel internal */
	public void flushCache(){
		super.flushCache();
		// Guard sets are replaced with new empty sets rather than cleared, so every guard starts
		// from the not-visited state.
		isAlternative_visited = false;
		getURN_visited = false;
		lookupService_URN_visited = new HashSet<Object>(4);
		lookupService_Identifier_visited = new HashSet<Object>(4);
		getAssemblyLabel_visited = false;
	}
	
	/** @apilevel internal */
	public Object clone() throws CloneNotSupportedException {
		AltServiceDeclList node = (AltServiceDeclList) super.clone();
		// The clone gets its own guard values; otherwise a lookup running on the original would
		// make the same lookup on the copy throw a circularity error.
		node.isAlternative_visited = false;
		node.getURN_visited = false;
		node.lookupService_URN_visited = new HashSet<Object>(4);
		node.lookupService_Identifier_visited = new HashSet<Object>(4);
		node.getAssemblyLabel_visited = false;
		return node;
	}
	
	/** @apilevel internal */
	public ASTNode copy() {
		try {
			AltServiceDeclList node = (AltServiceDeclList) clone();
			// Only the child array is duplicated, so the copy has its own slots but still points
			// at the same child nodes; fullCopy replaces them with deep copies.
			if (children != null) node.children = children.clone();
			return node;
		} catch (CloneNotSupportedException e) {
			// Clone failure is reported on standard error and the method returns null instead of
			// throwing.
			System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
			return null;
		}
	}
	
	/** @apilevel internal */
	public ASTNode fullCopy() {
		AltServiceDeclList res = (AltServiceDeclList) copy();
		for (int i = 0; i < getNumChild(); i++) {
			// Children are read without transformation and copied recursively; a null slot stays
			// null in the copy.
			ASTNode node = this.getChildNoTransform(i);
			if (node != null) node = node.fullCopy();
			res.setChild(node, i);
		}
		return res;
	}
	
	public String getTagName() {
		return "AltServiceDeclList";
	}
	
	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		serializer.startTag(null, getTagName());
		// Each alternative writes its own element nested inside this one; the list element itself
		// carries no attributes.
		for(int i=0; i<getNumServiceDecl(); i++)
			getServiceDecl(i).writeXMLElement(serializer);				
		serializer.endTag(null, getTagName());
	}
	
	/**
	 * No attributes are read; all content arrives through addChildFromXMLElement.
	 */
	public void initializeFromElement(XmlPullParser parser){}
	
	public void addChildFromXMLElement(XMLRepresentable child){
		// Every XML child must be an AltServiceDecl, or the cast throws ClassCastException.
		this.addServiceDecl((AltServiceDecl)child);
	}
	
	public void listenForDiscovery(ResourceManager man,PalcomThread t, boolean active){
		for(int i=0;i<getNumServiceDecl();i++){
			// The active flag reaches every alternative unchanged.
			getServiceDecl(i).listenForDiscovery(man,t,active);
		}
	}
	
	/**
	 * Insertion sort the list of <code>AltServiceDecl</code>s by their priority
	 * @return sorted children
	 */
	public ArrayList getChildrenInPriorityOrder(){
		// Builds a new list with ascending priority values; the tree itself is not reordered.
		// Example with priorities 3,1,3,2: [3], then 1 goes before 3 giving [1,3], then 3 is not
		// smaller than any entry and is appended giving [1,3,3], then 2 goes before the first 3
		// giving [1,2,3,3]. Because the test is strictly less-than, equal priorities keep their
		// original order.
		ArrayList list = new ArrayList();

		if(this.getNumServiceDecl()>0)
			list.add(this.getServiceDecl(0));//first
		for(int i=1;i<this.getNumServiceDecl();i++){
			AltServiceDecl asd = getServiceDecl(i);
			boolean add = true;
			
			Iterator iter = list.iterator();
			// The add flag is checked before hasNext, so the loop stops right after an insertion
			// and the iterator is never advanced over the modified list.
			while(add && iter.hasNext()){
				AltServiceDecl tmp = (AltServiceDecl)iter.next();
				if(asd.getPriority()<tmp.getPriority()){
					list.add(list.indexOf(tmp),asd);
					add = false;
				}
			}
			// Nothing in the list has a larger priority, so the entry goes at the end.
			if(add){
				list.add(asd);
			}	
		}
		
		return list;
	}

	public AltServiceDeclList() {
		super();
		// Starting with an empty List means the getters never see a null child at slot 0.
		setChild(new List(), 0);
	}

	public AltServiceDeclList(List serviceDeclList) {
		super();
		setChild(serviceDeclList, 0);
	}

	/**
	 * @apilevel low-level
	 */
	protected int numChildren() {
		return 1;
	}

	/** @apilevel internal */
	public void setServiceDeclList(List list) {
		setChild(list, 0);
	}

	/**
	 * Getter for property numServiceDecl.
	 */
	public int getNumServiceDecl() {
		return getServiceDeclList().getNumChild();
	}

	/**
	 * Getter for getServiceDecl.
	 */
	public AltServiceDecl getServiceDecl(int i) {
		return (AltServiceDecl) getServiceDeclList().getChild(i);
	}

	/**
	 * Add provided AltServiceDecl as new child.
	 */
	public void addServiceDecl(AltServiceDecl node) {
		List list = getServiceDeclList();
		// Setting at index equal to the current count appends to the list.
		list.setChild(node, list.getNumChild());
	}

	/**
	 * Setter for child in list.
	 */
	public void setServiceDecl(AltServiceDecl node, int i) {
		List list = getServiceDeclList();
		list.setChild(node, i);
	}

	/**
	 * Getter for property serviceDeclList.
	 */
	public List getServiceDeclList() {
		return (List) getChild(0);
	}

	/** @apilevel internal */
	public List getServiceDeclListNoTransform() {
		return (List) getChildNoTransform(0);
	}

	protected boolean isAlternative_visited = false;

	/**
	 * @attribute syn
	 */

	public boolean isAlternative() {
		if (isAlternative_visited) {
			throw new RuntimeException(
					"Circular definition of attr: isAlternative in class: ");
		}
		isAlternative_visited = true;
		boolean isAlternative_value = isAlternative_compute();
		isAlternative_visited = false;
		return isAlternative_value;
	}

	private boolean isAlternative_compute() {
		return true;
	}

	protected boolean getURN_visited = false;

	/**
	 * @attribute syn
	 */

	public URN getURN() {
		if (getURN_visited) {
			throw new RuntimeException(
					"Circular definition of attr: getURN in class: ");
		}
		getURN_visited = true;
		URN getURN_value = getURN_compute();
		getURN_visited = false;
		return getURN_value;
	}

	private URN getURN_compute() {
		// A placeholder URN is returned, because a group of alternatives has no URN of its own.
		return new URN("AltSDList.getURN() not applicable");
	}

	protected Set lookupService_URN_visited = new HashSet(4);

	/**
	 * @attribute syn
	 */

	public AbstractServiceDecl lookupService(URN urn) {
		Object _parameters = urn;
		// The guard is keyed by argument, so nested lookups for different URNs are allowed, but a
		// repeat of the same URN throws.
		if (lookupService_URN_visited.contains(_parameters)) {
			throw new RuntimeException(
					"Circular definition of attr: lookupService in class: ");
		}
		lookupService_URN_visited.add(_parameters);
		AbstractServiceDecl lookupService_URN_value = lookupService_compute(urn);
		lookupService_URN_visited.remove(_parameters);
		return lookupService_URN_value;
	}

	private AbstractServiceDecl lookupService_compute(URN urn) {
		// Alternatives are tried in stored order, not priority order; the first non-null result
		// wins, and an empty list gives null.
		for (int i = 0; i < getNumServiceDecl(); i++) {
			AbstractServiceDecl d = getServiceDecl(i).lookupService(urn);
			if (d != null)
				return d;
		}
		return null;
	}

	protected Set lookupService_Identifier_visited = new HashSet(4);

	/**
	 * @attribute syn
	 */

	public AbstractServiceDecl lookupService(Identifier id) {
		Object _parameters = id;
		if (lookupService_Identifier_visited.contains(_parameters)) {
			throw new RuntimeException(
					"Circular definition of attr: lookupService in class: ");
		}
		lookupService_Identifier_visited.add(_parameters);
		AbstractServiceDecl lookupService_Identifier_value = lookupService_compute(id);
		lookupService_Identifier_visited.remove(_parameters);
		return lookupService_Identifier_value;
	}

	private AbstractServiceDecl lookupService_compute(Identifier id) {
		// Same strategy as the URN lookup: the first alternative in stored order that finds the
		// identifier decides the result.
		for (int i = 0; i < getNumServiceDecl(); i++) {
			AbstractServiceDecl d = getServiceDecl(i).lookupService(id);
			if (d != null)
				return d;
		}
		return null;
	}

	protected boolean getAssemblyLabel_visited = false;

	/**
	 * @attribute syn
	 */

	public String getAssemblyLabel() {
		if (getAssemblyLabel_visited) {
			throw new RuntimeException(
					"Circular definition of attr: getAssemblyLabel in class: ");
		}
		getAssemblyLabel_visited = true;
		String getAssemblyLabel_value = getAssemblyLabel_compute();
		getAssemblyLabel_visited = false;
		return getAssemblyLabel_value;
	}

	private String getAssemblyLabel_compute() {
		return "Alternative declarations";
	}

}
