/*
 * Describes a groupcast link from one LocalSID to a string group ID and maps it to and from a GrpC
 * XML element. The LocalSID lives in child slot 0 while the name and group ID are plain fields, so
 * clone carries the fields and copy or fullCopy also duplicate the child array or the children
 * themselves. Equality and isAboutTheSameEntityAs compare only the LocalSID and the group ID. Only
 * the service-part ID of the LocalSID is written as 'ls', and parsing rebuilds the LocalSID with a
 * null first argument.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Groupcast connection between LocalSID and a groupID
 * 
 *
 */
public class PRDGroupcastConnection extends PRDConnection implements Cloneable {
    public void flushCache() {
        super.flushCache();
    }
    public Object clone() throws CloneNotSupportedException {
        PRDGroupcastConnection node = (PRDGroupcastConnection) super.clone();
        return node;
    }
    /**
     * Shallow copy: the clone gets its own child array, but that array holds the same child nodes.
     * If cloning fails it prints to stderr and returns null.
     */
    public ASTNode copy() {
      try {
          PRDGroupcastConnection node = (PRDGroupcastConnection) clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " +
          getClass().getName() + "!");
      return null;
    }
    /**
     * Deep copy: starts from copy(), then replaces each slot with a fullCopy of the untransformed
     * child, leaving empty slots null.
     */
    public ASTNode fullCopy() {
        PRDGroupcastConnection res = (PRDGroupcastConnection) copy();
        for(int i = 0; i < getNumChild(); i++) {
            ASTNode node = getChildNoTransform(i);
            if(node != null) node = node.fullCopy();
            res.setChild(node, i);
        }
        return res;
    }
    
    /**
     * Same test as equals, plus an explicit null check: the other node must be a groupcast
     * connection with an equal LocalSID and an equal group ID.
     */
    public boolean isAboutTheSameEntityAs(PRDData data){
		if (data==null)
			return false;
	
		if (data instanceof PRDGroupcastConnection){
			PRDGroupcastConnection c = (PRDGroupcastConnection) data;
			return (c.getLocalSID().equals(this.getLocalSID())
					&& c.getGroupID().equals(this.getGroupID()));	
		}
			
		return false;
    }
    
    /** checks whether on data object equals another data object
    *
    * @param o the other data object
    * @return true iff the other object is equal
    */
    public boolean equals(Object o){
    	if(o instanceof PRDGroupcastConnection){
    		PRDGroupcastConnection c = (PRDGroupcastConnection) o;
    		return (c.getLocalSID().equals(this.getLocalSID())
    				&& c.getGroupID().equals(this.getGroupID()));		
    	}
    	
    	return false;
      }
    
    /**
     * Delegates to the LocalSID in slot 0, so that child must be set.
     */
    public DeviceID getDeviceID(){
		return getLocalSID().getDeviceID();
	}
    
    /**
     * The name joins the LocalSID text and the group ID with "->". For example, a LocalSID
     * printing as X and group "g1" give "X->g1".
     */
    public PRDGroupcastConnection(LocalSID localSID, String groupID){
    	this(localSID.toString()+"->"+groupID, localSID, groupID);
    }
    
    public String getTagName(){
    	return "GrpC";
    }
	
	/**
	 * Inherited attributes are read first. 'ls' becomes a new LocalSID only when present, and
	 * 'gid' is stored as given, possibly null.
	 */
	public void initializeFromElement(XmlPullParser parser){
        super.initializeFromElement(parser);
        
        String localSID = parser.getAttributeValue(null, "ls");
        if (localSID!=null)
        	this.setLocalSID(new LocalSID(null, localSID));
        
        this.setGroupID(parser.getAttributeValue(null, "gid"));
	}
    
    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    	serializer.startTag(null, getTagName());
    	super.writeAttributes(serializer);
    	// Each attribute is written only when its value is non-null, and only the service-part
    	// half of the LocalSID goes out.
    	if (this.getLocalSID() != null && this.getLocalSID().getServicePartID() != null ) serializer.attribute (null, "ls", this.getLocalSID().getServicePartID());
        if (this.getGroupID() != null) serializer.attribute (null, "gid", this.getGroupID());
    	serializer.endTag(null, getTagName());
    }
    /**
     * @apilevel low-level
     */
    protected int numChildren() {
        // One child slot, holding the LocalSID.
        return 1;
    }
    /**
     * @apilevel low-level
     */
    public PRDGroupcastConnection() {
		super();
		// Slot 0 is reserved empty so the LocalSID accessors have a slot to read and replace.
		setChild(null, 0);

    }
    public PRDGroupcastConnection(String properties0,LocalSID p1,String properties1) {
		super();
		setName(properties0);
		setChild(p1, 0);
		setGroupID(properties1);

    }
    private String tokenString_Name;
    public void setName(String value) {
        tokenString_Name = value;
    }
    public String getName() {
        return tokenString_Name;
    }public void setLocalSID(LocalSID node) {
        setChild(node, 0);
    }
    public LocalSID getLocalSID() {
        return (LocalSID) getChild(0);
    }
    public LocalSID getLocalSIDNoTransform() {
        return (LocalSID) getChildNoTransform(0);
    }
    private String tokenString_GroupID;
    public void setGroupID(String value) {
        tokenString_GroupID = value;
    }
    public String getGroupID() {
        return tokenString_GroupID;
    }
}
