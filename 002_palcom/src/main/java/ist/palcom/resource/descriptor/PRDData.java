package ist.palcom.resource.descriptor;

import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;

import java.util.Iterator;

public abstract class PRDData extends AbstractXMLRepresentable implements Cloneable, IHgraphNode {
    public void flushCache() {
        super.flushCache();
    }
    @SuppressWarnings({"unchecked", "cast"})
    public Object clone() throws CloneNotSupportedException {
        PRDData node = (PRDData)super.clone();
        node._node = new HgraphNode();
        node._node.setNodeName(this._node.getNodeName());
        return node;
    }
    
    /**
     * A helper to extract the service URN for a given resource URN
     * Note: That could be the device URN
     * @param urn
     */
    public static String urnToServiceURN(URN urn) {
      int slashIndex = urn.getString().indexOf("/", "urn:palcom://".length());
      if( slashIndex == -1 ) {
        return urn.toString();
      }
      
      return urn.getString().substring(slashIndex+1);
    }
    
    /**
     * @return TRUE if the given object is another PRDData or a node that represent info about the same entity (hopefully)<br>
     * Default is FALSE since PRDData itself does not know how to identify any entities!
     */
    public boolean isAboutTheSameEntityAs(PRDData data) {
      return false;
    }
    
    /**
     * Returns this or null, never another node.
     */
    public PRDData getPRDDataThatEquals(PRDData data) {
      if(this.equals(data)) {
        return this;
      }
      
      return null;
    }
    
    public PRDData getPRDDataThatIsAboutTheSameEntityAs(PRDData data) {
      if(isAboutTheSameEntityAs(data)) {
        return this;
      }
      return null;
    }
    
    protected static boolean safeEqual(Object o1, Object o2) {
      // Two nulls are equal, and a single null is never equal to anything.
      if(o1 == null && o2 == null) {
        return true;
      }
      
      if(o1 == null || o2 == null) {
        return false;        
      }
      
      return o1.equals(o2);
    }

/**
 * Also mirrors PRDData children in the hgraph node.
 */
public void setChild(ist.palcom.resource.descriptor.ASTNode newChild, int index)
{
	// The AST slot is set first. The hgraph mirror then drops any child with the same node name
	// before adding, so it keeps one child per name. A null or non-PRDData child changes only the
	// AST slot, and any earlier hgraph child stays.
	super.setChild(newChild, index);
	if( newChild != null && newChild instanceof PRDData )
	{
		this._node.removeNodeChild( ((PRDData)newChild).getNodeName() );
		this._node.addNodeChild( (PRDData)newChild );
	}
}


/**
 * Hgraph node that the IHgraphNode methods below forward to.
 * All classes that extend this class automatically get an _node object.
 */
protected IHgraphNode _node;

public Path getPath()
{
	return this._node.getPath();
}

public void updatePath()
{
	this._node.updatePath();
}

public boolean hasChildNamed(String name)
{
	return this._node.hasChildNamed(name);
}

public boolean isAncestorOf(IHgraphNode node)
{
	return this._node.isAncestorOf(node);
}

public int removeNodeChild(String name)
{
	return this._node.removeNodeChild(name);
}

public String toStringSimple()
{
	return this._node.toStringSimple();
}

public String toStringFull()
{
	return this._node.toStringFull();
}

public String toStringRecursively(int depth)
{
	return this._node.toStringRecursively(depth);
}

public String toStringFullRecursively(int depth)
{
	return this._node.toStringFullRecursively(depth);
}

public int setNodeParent(IHgraphNode newParent)
{
	return this._node.setNodeParent(newParent);
}

public int addNodeChild(IHgraphNode newChild)
{
	return this._node.addNodeChild(newChild);
}

public SiblingFunc getSiblingFunc()
{
	return this._node.getSiblingFunc();
}

public ValueFunc getValueFunc()
{
	return this._node.getValueFunc();
}

public FuncFunc getFuncFunc()
{
	return this._node.getFuncFunc();
}

public IHgraphNode getNodeParent()
{
	return this._node.getNodeParent();
}

public Iterator getChildIterator()
{
	return this._node.getChildIterator();
}

public String getNodeName()
{
	return this._node.getNodeName();
}

public int setNodeName(String name)
{
	return this._node.setNodeName(name);
}

public PRDData()
{
	super();
	// Created here so subclass constructors, which run after this, can already rename the node and
	// mirror children.
	this._node = new HgraphNode();
}

/**
 * Override this function in
 * derived classes in order to return the
 * applicable src ptr.
 * @return an URN
 */
public URN getURN(){return null;}


/**
 * Override this function in
 * derived classes in order to return the
 * applicable src ptr.
 * @return an URN
 */
public URN getDeviceURN(){return null;};


/**
 * Override this function in
 * derived classes in order to return the
 * applicable src ptr.
 * @return name str.
 */
public String getName(){return null;};

    /**
     * The base node has no AST children.
     */
    protected int numChildren() {
        return 0;
    }
}
