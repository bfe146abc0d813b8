package ist.palcom.hgraph;

import ist.palcom.base.HashMap;
import ist.palcom.base.StringBuilder;

import java.util.Iterator;

/**
 * Class HgraphNode.
 * Represents a Hgraph node.
 *
 * A Hgraph node is unique and can exist once in a graph.
 * A node is addressed via its unique path.
 * The node contains handlers which respond to messages sent to the node.
 * A node has a unique name which is the name associated with its key in
 * a parent node children mapping.
 *
 * A node may contain values, which may also be referenced via the path
 * to the node, using additional fragments.
 *
 * Additionally, a node may refer to siblings to add by name to the path.
 *
 */

public class HgraphNode implements IHgraphNode {


    /**
     * The parent of this node.
     */
    private IHgraphNode parent;

    /**
     * The name of this node.
     */
    private String name;

    /**
     * The path to this node.
     */
    private Path path;

    /**
     * The child nodes, keyed by name.
     */
    private HashMap children;


    private PrintHandler printHandler;

    private NodeHandler nodeHandler;

    private ValueHandler valueHandler;

    /**
     * Represents the structure for handling sibling relationships between nodes.
     */
    private SiblingFunc sf;

    /**
     * Structure that holds the methods embodied by this node for manipulating values that it contains.
     */
    private ValueFunc vf;

    /**
     * Structures representing the methods embodied by this node for executing behavior.
     */
    private FuncFunc ff;

    /**
     * Constructor()
     *
     * Default constructor, creates a graph node without a name and adds
     * the necessary structure and handlers for managing properties of a graph node.
     */
    public HgraphNode(){
        // super.toString() is Object's form (class name and hash code), not this class's override.
        // The override reads path, which is still null before init. The result gives anonymous
        // nodes a name derived from the identity hash.
        name = "ANONYMOUS:" + super.toString();
        init(name);
    }

    /**
     * Constructor(String)
     *
     * Constructor that takes a name as an argument and sets it as the name of the node.
     * @param name a String name to assign to this node.
     */
    public HgraphNode(String name){
        this.name = name;
        init(name);
    }

    public IHgraphNode getNodeParent() {
    	return parent;
    }
    
    
    /**
     * init(String)
     *
     * Initializes the graph node structure for holding important informationa and references to behavior and values.
     * @param name a String name on which to base the creation of unique path and references.
     */
    private void init(String name){
        children = new HashMap();
        sf = new SiblingFunc(this);
        ff = new FuncFunc(this);
        vf = new ValueFunc(ff);
        printHandler = new PrintHandler(this);
        ff.addHandler(printHandler);
        nodeHandler = new NodeHandler(this);
        ff.addHandler(nodeHandler);
        valueHandler = new ValueHandler(this);
        ff.addHandler(valueHandler);
        // The path is built last so that the signatures of all three handlers registered above are
        // already on ff when the path captures them.
        path = new Path(name, ff.getSignatures());
    }

    /**
     * getSiblingFunc()
     *
     * Gets the SiblingFunc structure associated with this node.
     * @return an instance of SiblingFunc associated with this node.
     */
    public SiblingFunc getSiblingFunc(){
        return sf;
    }

    /**
     * getValueFunc()
     *
     * Gets the ValueFunc structure associated with this node.
     * @return an instance of ValueFunc associated with this node.
     */
    public ValueFunc getValueFunc(){
        return vf;
    }

    /**
     * getFuncFunc()
     *
     * Gets the FuncFunc structure container associated with this node.
     * @return an instance of FuncFunc associated with this node.
     */
    public FuncFunc getFuncFunc(){
        return ff;
    }

    /**
     * getNodeName()
     *
     * Gets the current name associated with this node.
     * @return a String containing the node name.
     */
    public String getNodeName(){
        return name;
    }


    /**
     * A rename is refused with CHILD_NAME_CLASH when the parent already holds a child under the
     * new name. A node sits in its parent's map under its own name, so renaming to the current
     * name is refused too. A node without a parent accepts any name.
     */
    public int setNodeName(String name){
        if (parent!= null){
            if (parent.hasChildNamed(name)){
                return HgraphNode.CHILD_NAME_CLASH;
            }
        }
	    String oldName = this.name;
        this.name = name;
        if (parent != null){
            // The parent's sibling func receives both the old and the new name after the field
            // changes and before any path is rebuilt.
            parent.getSiblingFunc().childSatName(oldName, name);
            // The parent keys its children by name, so the entry (this node, or the object that
            // wraps it) is filed again under the new one.
            if (parent instanceof HgraphNode){
                HashMap siblings = ((HgraphNode)parent).children;
                siblings.put(name, siblings.remove(oldName));
            }
        }
        // Paths are rebuilt for this node and every descendant, because each child path embeds
        // this name. For example, renaming b under #a# to c turns child x from #a#b#x# into
        // #a#c#x#.
        updatePath();
        // Fired only after a successful rename, so listeners already see the new name and path.
        this.ff.trigger(NodeHandler.CMD_SETNAME, new Value("name", name));
        return HgraphNode.STATUS_OK;
    }


    /**
     * The node's own path is replaced before recursing, because each child copies this node's
     * current path array as its prefix.
     */
    public void updatePath(){
        if (parent != null){
            path = new Path(name, parent.getPath().getPathArray(), ff.getSignatures(), this);
        }
        else {
            path = new Path(name, ff.getSignatures());
        }
        Iterator iter = children.values().iterator();
        while (iter.hasNext()){
            IHgraphNode n = (IHgraphNode)iter.next();
            n.updatePath();
        }
    }

    /**
     * getPath()
     *
     * Returns the path associated with this node.
     * @return an instance of Path.
     */
    public Path getPath(){
        return path;
    }


    /**
     * setNodeParent(IHgraphNode)
     *
     * Sets a new parent for this node.
     * @param newParent a IHgraphNode instance that should become the new parent for this node.
     * @return an int code specifying the status of the operation after its termination.
     */
    public int setNodeParent(IHgraphNode newParent) {
        // Refuses a parent that is this node or lies in its subtree, since that would close a
        // cycle.
        if (isAncestorOf(newParent)){
            return HgraphNode.CIRCULARITY_CLASH;
        }
        if (parent != null){
            // The old parent drops this node only when the new parent's FuncFunc is a different
            // object. HgraphNode builds one FuncFunc per node, so re-attaching to the same
            // HgraphNode parent keeps the existing entry.
            if (parent.getFuncFunc() != newParent.getFuncFunc()){
                parent.removeNodeChild(name);
            }
        }
        // Nothing is added to newParent's children map here; addNodeChild does that before calling
        // this method.
        parent = newParent;
        updatePath();
        return HgraphNode.STATUS_OK;
    }


    /**
     * hasChildNamed(String)
     *
     * Returns true if this node contains a child with the specified name.
     * @return a boolean value.
     */
    public boolean hasChildNamed(String name){
        return children.containsKey(name);
    }


    /**
     * addNodeChild(IHgraphNode)
     *
     * Adds the specified node to this nodes children list.
     *
     * @param node an IHgraphNode instance to add as a child to this node.
     * @return an int code indicating the status of the operation after termination.
     */
    public int addNodeChild(IHgraphNode node) {
        if (children == null) {
            children = new HashMap();
            children.put(node.getNodeName(), node);
        } else {
            // The name clash is checked before circularity, so a clashing name yields
            // CHILD_NAME_CLASH even when the node would also close a cycle.
            if (children.containsKey(node.getNodeName())) {
                return HgraphNode.CHILD_NAME_CLASH;
            } else {
                // Rejects adding this node itself or any node already in its subtree.
                if (isAncestorOf(node)){
                    return HgraphNode.CIRCULARITY_CLASH;
                }
                children.put(node.getNodeName(), node);
            }
        }
        // The map entry exists before setNodeParent runs. setNodeParent detaches the node from
        // another parent and builds its path from this node's path. Sibling references and the
        // CMD_ADDCHILD trigger follow once the child is linked.
        int status = node.setNodeParent(this);
        if (status != HgraphNode.STATUS_OK){
            children.remove(node.getNodeName());
            return status;
        }
        this.sf.updateChildSiblingReferences(node.getNodeName(), node);
        ff.trigger(NodeHandler.CMD_ADDCHILD, new Value("node", node));
        return HgraphNode.STATUS_OK;
    }

    /**
     * True for the node itself and for any descendant, found by depth-first search over the
     * children. HgraphNode does not override equals, so the match is by object identity.
     */
    public boolean isAncestorOf(IHgraphNode node){
        if (this.equals(node)){
            return true;
        }
        if (children == null){
            return false;
        }
        Iterator iter = children.values().iterator();
        while (iter.hasNext()){
            IHgraphNode n = (IHgraphNode)iter.next();
            if (n.isAncestorOf(node)){
                return true;
            }
        }
        return false;
    }

    /**
     * removeNodeChild(String)
     *
     * Removes the specified node from this nodes children list.
     *
     * @param name a String containing the name of the child to be removed.
     * @return an int code indicating the status of the operation after termination.
     */
    public int removeNodeChild(String name) {
        // An unknown name is not an error: the result is STATUS_OK whether or not a child was
        // present. A removed node keeps its own parent reference and path.
        if (children == null) {
            return HgraphNode.STATUS_OK;
        } else {
	        if ((IHgraphNode)children.get(name) != null){
		        if(((IHgraphNode)children.get(name)).getPath() != null && this.getPath() != null) {		        }
            }
            children.remove(name);
            return HgraphNode.STATUS_OK;
        }
    }

    /**
     * toString()
     *
     * Returns a string representation of this node.
     *
     * @return a String instance representing this node.
     */
    public String toString(){
        return toStringSimple();
    }

    /**
     * Writes the node's own line, then one line per direct child: six spaces, the child name and a
     * trailing '#', each ended with CRLF.
     */
    public String toStringSimple(){
        StringBuilder build = StringBuilder.instantiate();
        build.append(getNodeName() + "  :  " + path.toString());
        build.append("\r\n");
        if (children != null){
            Iterator iter = children.values().iterator();
            while (iter.hasNext()){
                build.append("      ");
                build.append(((IHgraphNode)iter.next()).getNodeName());
                build.append("#\r\n");
            }
        }
        return build.toString();
    }

    public String toStringFull(){
        StringBuilder build = StringBuilder.instantiate();
        build.append(getNodeName() + "  :  " + path.toString());
        build.append("\r\n");
        build.append(vf.printValues(6));
        build.append(ff.printHandlers(6));
        build.append(sf.printSiblingReferences(6));
        build.append(sf.printChildSiblingReferenceMap(6));
        if (children != null){
            Iterator iter = children.values().iterator();
            while (iter.hasNext()){
                build.append("      ");
                build.append(((IHgraphNode)iter.next()).getNodeName());
                build.append("#\r\n");
            }
        }
        return build.toString();
    }

    public String toStringRecursively(int indent){
        StringBuilder build = StringBuilder.instantiate();
        // The loop runs indent+1 times, so the root at 0 gets one space and each level adds six: a
        // child line starts with seven.
        for (int i = 0; i <= indent; i++){
            build.append(" ");
        }
        build.append(getNodeName() + "  :  " + path.toString());
        build.append("\r\n");
        build.append(vf.printValues(indent + 6));
        Iterator iter = children.values().iterator();
        while (iter.hasNext()){
            build.append(((IHgraphNode)iter.next()).toStringRecursively(indent+6));
        }
        return build.toString();
    }

    public String toStringFullRecursively(int indent){
        StringBuilder build = StringBuilder.instantiate();
        for (int i = 0; i <= indent; i++){
            build.append(" ");
        }
        build.append(getNodeName() + "  :  " + path.toString());
        build.append("\r\n");
        build.append(vf.printValues(indent+6));
        build.append(ff.printHandlers(indent+6));
        build.append(sf.printSiblingReferences(indent+6));
        build.append(sf.printChildSiblingReferenceMap(indent+6));
        Iterator iter = children.values().iterator();
        while (iter.hasNext()){
            build.append(((IHgraphNode)iter.next()).toStringFullRecursively(indent+6));
        }
        return build.toString();
    }


    public Iterator getChildIterator(){
        return children.values().iterator();
    }


}
