package ist.palcom.hgraph;

import java.util.Iterator;

/**
 * Interface IHgraphNode
 *
 * Interface for all hierarchical graph node implementations.
 *
 *
 */
public interface IHgraphNode {

    // Two generations of callers use this interface. The second passes the caller's path along
    // with every change and asks for XML forms. Each pair below has default bodies that call the
    // other member, so an implementer overrides one member of each pair (HgraphNode overrides the
    // first-generation ones). The XML forms are written by XML from the node's getters, and the
    // printable forms default to them.

    // the following states represent the current status of the node
    // and is used for communicating the result of the last operation of the node.

    /**
     *  Specifies an ERROR status.
     */
    public final static int ERROR = -1;


    /**
     * Standard STATUS OK response to all successful operations.
     */
    public final static int STATUS_OK = 0;


    /**
     * Given name already exist in children set - name clash.
     */
    public final static int CHILD_NAME_CLASH = 1;


    /**
     * Given node is not a child of this node - no child.
     */
    public final static int NODE_NOT_CHILD = 3;

    /**
     * Given node when added as a child creates graph circularity.
     */
    public final static int CIRCULARITY_CLASH = 4;

    /**
     * A command or node name is missing in the command.
     */
    public final static int COMMAND_OR_NODE_MISSING = 11;

    /**
     * A value with the given key is not present.
     */
    public final static int VALUE_NOT_PRESENT =  5;

    /**
     * A value with the given key already exists.
     */
    public final static int VALUE_ALREADY_EXISTS = 6;

    /**
     * A given sibling does not exist.
     */
    public final static int SIBLING_NONEXISTENT = 7;

    /**
     * A given sibling already exists.
     */
    public final static int SIBLING_ALREADY_EXISTS = 8;

    /**
     * A given sibling reference already exists.
     */
    public final static int SIBLING_REFERENCE_ALREADY_EXISTS = 9;

    /**
     * A given sibling reference does not exist.
     */
    public final static int SIBLING_REFERENCE_NONEXISTENT = 10;

    /**
     * A given path is missing.
     */
    public final static int PATH_MISSING = 12;

    /**
     * A given listener is missing
     */
    public final static int LISTENER_MISSING = 13;

    /**
     * A given handler is missing
     */
    public final static int HANDLER_MISSING = 14;

    /**
     * Returns the name that this node holds.
     *
     * @return a String instance holding the name of this node.
     */
    public String getNodeName();

    /**
     * Sets the name of a node.
     *
     * The method also notifies the parent node of the name change.
     *
     * @param name a String instance containing the new name of the node.
     *
     * @return an int reporting the status of the call.
     */
    public default int setNodeName(String name){
        return setNodeName(name, null);
    }

    /**
     * Sets the name of a node for the caller at callerPath.
     */
    public default int setNodeName(String name, Path callerPath){
        return setNodeName(name);
    }


    /**
     * HgraphNode replaces the Path object on rename and on reparenting instead of changing it, so
     * a Path obtained earlier still describes the old location.
     */
    public Path getPath();

    /**
     * Recomputes this node's path from the parent's path, or from the name alone when there is no
     * parent. It must then recompute every child, since child paths embed the parent's fragments.
     * Example: x under #a#b# has path #a#b#x#; after b is renamed c, it must read #a#c#x#.
     */
    public void updatePath();

    /**
     * Returns the IHgraphNode parent of this node, NULL if there is none.
     *
     * @return the IHgraphNode parent of this node.
     */
    public IHgraphNode getNodeParent();

    /**
     * Sets the parent node
     * @param newParent
     */
    public default int setNodeParent(IHgraphNode newParent){
        return setNodeParent(newParent, null);
    }

    public default int setNodeParent(IHgraphNode newParent, Path callerPath){
        return setNodeParent(newParent);
    }

    /**
     * Returns an iterator to the children nodes.
     *
     * @return an Iterator object containing the children of this node.
     */
    public Iterator getChildIterator();

    /**
     * Adds a child to the list of children nodes.
     *
     * @param node an IHgraphNode instance to add as a child to this node
     * @return an int code describing the result of the operation.
     */
    public default int addNodeChild(IHgraphNode node){
        return addNodeChild(node, null);
    }

    public default int addNodeChild(IHgraphNode node, Path callerPath){
        return addNodeChild(node);
    }

    /**
     * Removes a child with the specific name if it exists as a child of this node.
     *
     * @param name a String instance containing the name of the child to be removed.
     * @return an int code describing the result of the operation.
     */
    public default int removeNodeChild(String name){
        return removeNodeChild(name, null);
    }

    public default int removeNodeChild(String name, Path callerPath){
        return removeNodeChild(name);
    }

    /**
     * Returns true if this node has a child node with the specified name.
     *
     * @param name a String containing a name of a node that is sought.
     * @return a boolean value - true if a child by that name is present else false.
     */
    public boolean hasChildNamed(String name);

    /**
     * Returns true if this node is an ancestor of the specified node, else false.
     *
     * @param n an IHgraphNode which is sought to be contained by this node as descendant.
     * @return a boolean value - true if node is descendant else false.
     *
     */
    public boolean isAncestorOf(IHgraphNode n);

    /**
     * Returns the SiblingFunc contained by this node.
     *
     * @return the SiblingFunc contained by this node.
     */
    public SiblingFunc getSiblingFunc();

    /**
     * Returns the ValueFunc contained by this node.
     *
     * @return the ValueFunc contained by this node.
     */
    public ValueFunc getValueFunc();

    /**
     * Returns the FuncFunc contained by this node.
     *
     * @return the FuncFunc contained by this node.
     */
    public FuncFunc getFuncFunc();

    /**
     * Returns a printable representation of the node.
     *
     * @return a String representation of this node.
     */
    public default String toStringSimple(){
        return toXML();
    }

    /**
     * Returns a full printable representation of the node.
     *
     * @return a String representation of this node.
     */
    public default String toStringFull(){
        return toXMLFull();
    }

    /**
     * Returns a printable representation of the node and its sub-tree.
     *
     * @return a String representation of this node and its sub-tree.
     */
    public default String toStringRecursively(int indent){
        return toXMLRecursively();
    }

    /**
     * Returns a full printable representation of the node and its sub-structure.
     *
     * @return a String representation of this node and its sub-structure.
     */
    public default String toStringFullRecursively(int indent){
        return toXMLFullRecursively();
    }

    /**
     * Returns the node and its direct children as XML (see XML).
     */
    public default String toXML(){
        return XML.toXML(this);
    }

    /**
     * Returns the node with its values, handler signatures and direct children as XML.
     */
    public default String toXMLFull(){
        return XML.toXMLFull(this);
    }

    public default String toXMLRecursively(){
        return XML.toXMLRecursively(this);
    }

    public default String toXMLFullRecursively(){
        return XML.toXMLFullRecursively(this);
    }
}
