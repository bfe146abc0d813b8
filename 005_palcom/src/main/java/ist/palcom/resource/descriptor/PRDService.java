/*
 * Describes one service offered by a resource and maps it to and from an "S" XML element. The
 * LocalSID sits in child slot 0, and optional group ID and topic sit in Opt wrappers in slots 1
 * and 2; the remaining properties are plain fields. Identity for isAboutTheSameEntityAs and
 * hashCode rests on the LocalSID alone, while equals compares every property. Setting the name or
 * LocalSID also pushes the value into the attached _node, so those setters rely on _node being
 * available.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Information about a service offered by a resource
 */
public class PRDService extends PRDServiceListItem implements Cloneable {
    /**
     * Role names as strings. The role tests below derive the role from the hasDesc and
     * remoteConnect flags instead.
     */
    public static final String ROLE_PROVIDER = "provider";
    public static final String ROLE_CUSTOMER = "customer";
    public void flushCache() {
        super.flushCache();
    }
    public Object clone() throws CloneNotSupportedException {
        PRDService node = (PRDService) super.clone();
        return node;
    }
    public ASTNode copy() {
      try {
          PRDService node = (PRDService) clone();
          // The child array is cloned, so slots can be replaced independently, but the child nodes
          // themselves are shared until fullCopy.
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " +
          getClass().getName() + "!");
      return null;
    }
    /**
     * Deep copy: every slot, including both Opt wrappers, is replaced by a fullCopy of the
     * untransformed child.
     */
    public ASTNode fullCopy() {
        PRDService res = (PRDService) copy();
        for(int i = 0; i < getNumChild(); i++) {
            ASTNode node = getChildNoTransform(i);
            if(node != null) node = node.fullCopy();
            res.setChild(node, i);
        }
        return res;
    }
    
    /**
     * A provider has a description and is not remote-connected. isCustomer is exactly the
     * negation, so every service is one or the other. For example, hasDesc true with remoteConnect
     * true counts as a customer.
     */
    public boolean isProvider(){
		return (getHasDesc() && !getRemoteConnect());
	}
	
	public boolean isCustomer(){
		return !getHasDesc() || getRemoteConnect();
	}
    /**
     * Creates a service with an empty group ID and topic.
     * 
     */
    public PRDService(String name, LocalSID localSID, byte distribution, boolean hasDesc, boolean remoteConnect, String protocol, boolean reliable, String versionName, String serviceHelpText){
    	// Passes two empty Opt nodes, so hasGroupID and hasTopic start out false.
    	this(name, localSID, distribution, hasDesc, remoteConnect, protocol, reliable, versionName, serviceHelpText, new Opt(), new Opt());
    }

    /**
     * Two services are the same entity when their LocalSIDs match under safeEqual, whatever their
     * other properties.
     */
    public boolean isAboutTheSameEntityAs(PRDData data){
		if (data==null)
			return false;
	
		if (data instanceof PRDService){
			PRDService s = (PRDService) data;
			return (safeEqual(s.getLocalSID(),this.getLocalSID()));
			
		}
			
		return false;
    }

    /** checks whether on PRD object equals another PRD object
    *
    * @param o the other PRD object
    * @return true iff the other object is equal
    */
    public boolean equals(Object o){
    	// Compares every stored property in turn and returns false at the first mismatch.
    	if(o instanceof PRDService){
    		PRDService s = (PRDService) o;
    		// local to the service
    		if(!(safeEqual(s.getName(),this.getName())))
    			return false;
    		if (!(safeEqual(s.getLocalSID(),this.getLocalSID())))
					return false;
    		if(s.getHasDesc()!=this.getHasDesc())
				return false;
    		if(s.getRemoteConnect()!=this.getRemoteConnect())
				return false;
    		if(!(safeEqual(s.getProtocol(),this.getProtocol())))
					return false;			
    		if(s.getReliable()!=this.getReliable())
					return false;
    		if(!(safeEqual(s.getVersionName(),this.getVersionName())))
					return false;
    		if(!(safeEqual(s.getServiceHelpText(),this.getServiceHelpText())))
					return false;
    		if(s.getDistribution()!=this.getDistribution())
				return false;
    		// to resource
    		if( (s.hasGroupID() && !this.hasGroupID()) || (!s.hasGroupID() && this.hasGroupID()) )
    			return false;
    		if( (s.hasTopic() && !this.hasTopic()) || (!s.hasTopic() && this.hasTopic()) )
    			return false;     		
    		// Group ID and topic must be both absent, or both present and equal; the presence
    		// checks above ensure the get calls here only run when both sides have a value.
    		if( s.hasGroupID() && this.hasGroupID() && !s.getGroupID().equals(this.getGroupID()) )
    			return false;
    		if( s.hasTopic() && this.hasTopic() && !s.getTopic().equals(this.getTopic()) )
    			return false;
    		return true;
    	}
    	else
    		return false;    	
      }
    
    /**
     * overrides Object.hashCode()
     */
    public int hashCode(){
    	// Hashes only the LocalSID's text, or 0 when the LocalSID is unset.
    	return getLocalSID() == null ? 0 : getLocalSID().toString().hashCode();
    }
    
    /**
     * Element tag used both for writing and for the name given to _node in setName.
     */
    public String getTagName(){
    	return "S";
    }
	/**
	 * The 'hd', 'rc' and 'r' values are read with equals on the returned string, so the element is
	 * expected to carry them. writeXMLElement always writes these three. A value other than "1"
	 * reads as false.
	 */
	public void initializeFromElement(XmlPullParser parser){
        super.initializeFromElement(parser);
        String localSID = parser.getAttributeValue(null, "ls");
        if (localSID!=null)
        	this.setLocalSID( new LocalSID(null, localSID));
        String distribution = parser.getAttributeValue(null, "d");
        // Only the first byte of 'd' is kept. For example, "G" yields GROUPCAST.
        if (distribution!=null)
        	this.setDistribution(distribution.getBytes()[0]);
        this.setHasDesc(parser.getAttributeValue(null, "hd").equals("1"));
        this.setRemoteConnect(parser.getAttributeValue(null, "rc").equals("1"));
        this.setProtocol(parser.getAttributeValue(null, "p"));
        this.setReliable(parser.getAttributeValue(null, "r").equals("1"));
        this.setVersionName(parser.getAttributeValue(null, "vn"));
        this.setServiceHelpText(parser.getAttributeValue(null, "h"));
        String groupID = parser.getAttributeValue(null, "grID");
        if (groupID!=null)
        	this.setGroupID( new GroupID( groupID ));
        String topic = parser.getAttributeValue(null, "t");
        if (topic!=null)
        	this.setTopic( new Topic( topic ));
        
	}
    /**
     * Booleans are written as "1" or "0" and 'd' is always written. Strings, the LocalSID part and
     * the optional group ID and topic are written only when set, matching what
     * initializeFromElement accepts.
     */
    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    	serializer.startTag(null, getTagName());
    	super.writeAttributes(serializer);
    	if (this.getLocalSID() != null && this.getLocalSID().getServicePartID() != null ) serializer.attribute (null, "ls", this.getLocalSID().getServicePartID());
        // The distribution byte becomes a one-character string, so 'N' for RADIOCAST is written as
        // "N".
        serializer.attribute (null, "d", new String (new byte[] {this.getDistribution()}));
        if (this.getHasDesc()) serializer.attribute (null, "hd", "1");
        else serializer.attribute (null, "hd", "0");
        if (this.getRemoteConnect()) serializer.attribute (null, "rc", "1");
        else serializer.attribute (null, "rc", "0");        
        if (this.getProtocol() != null) serializer.attribute (null, "p", this.getProtocol());
        if (this.getReliable()) serializer.attribute (null, "r", "1");
        else serializer.attribute (null, "r", "0");
        if (this.getVersionName() != null) serializer.attribute (null, "vn", this.getVersionName());
        if (this.getServiceHelpText() != null) serializer.attribute (null, "h", this.getServiceHelpText());
        if (this.hasGroupID()) serializer.attribute (null, "grID", this.getGroupID().toString() );
        if (this.hasTopic()) serializer.attribute (null, "t", this.getTopic().toString() );
    	serializer.endTag(null, getTagName());
    }
    /**
     * @apilevel low-level
     */
    protected int numChildren() {
        // Three child slots: LocalSID, group ID Opt and topic Opt.
        return 3;
    }
    /**
     * @apilevel low-level
     */
    public PRDService() {
		super();
		setChild(null, 0);
		// Slots 1 and 2 must hold Opt nodes rather than null, because hasGroupID and hasTopic ask
		// them for their child count.
		setChild(new Opt(), 1);
		setChild(new Opt(), 2);

    }
    /**
     * Distribution codes, each a single ASCII character stored as a byte and written as the 'd'
     * attribute.
     */
    public static final byte UNICAST = (byte)'1';
    public static final byte RADIOCAST = (byte)'N';
    public static final byte GROUPCAST = (byte)'G';
    public static final byte BROADCAST = (byte)'B';
    /**
     * setName runs first here, so it reaches _node before the LocalSID and the other fields are
     * set.
     */
    public PRDService(String properties0,LocalSID p1,byte properties1,boolean properties2,boolean properties3,String properties4,boolean properties5,String properties6,String properties7,Opt p8,Opt p9) {
		super();
		setName(properties0);
		setChild(p1, 0);
		setDistribution(properties1);
		setHasDesc(properties2);
		setRemoteConnect(properties3);
		setProtocol(properties4);
		setReliable(properties5);
		setVersionName(properties6);
		setServiceHelpText(properties7);
		setChild(p8, 1);
		setChild(p9, 2);

    }
    /**
     * Stores the name, then, if it is non-null, renames _node to the tag, " - " and the name. For
     * example, "printer" gives "S - printer". A non-zero return code is printed and the "name"
     * value on _node is left unset; zero leads to that value being set.
     */
    public void setName(String name) {
        refined_PalcomResourceDescriptor_setName(name);

        if (name != null) {
        	// set RT Perceptialisation name
        	int i = this._node.setNodeName(this.getTagName() + " - " + name,null);
			if (i!=0) {
				System.out.println("Could not set node name: " + name +
						" , errcode: " + i);
			} else {
				this._node.getValueFunc().setValue("name", name,null);
			}
	   }
    	
    }
    private String tokenString_Name;
    /**
     * Plain field store with no _node update; setName wraps it.
     */
    public void refined_PalcomResourceDescriptor_setName(String value) {
        tokenString_Name = value;
    }
    public String getName() {
        return tokenString_Name;
    }public void refined_PalcomResourceDescriptor_setLocalSID(LocalSID node) {
        setChild(node, 0);
    }
    /**
     * Stores the LocalSID in slot 0 and, when it is non-null, also records it as the "localSID"
     * value on _node. A null LocalSID clears the slot without touching _node.
     */
    public void setLocalSID(LocalSID localSID) {
    	refined_PalcomResourceDescriptor_setLocalSID(localSID);
        if (localSID != null) {
            
            this._node.getValueFunc().setValue("localSID", localSID,null);
        }
    }
    public LocalSID getLocalSID() {
        return (LocalSID) getChild(0);
    }
    public LocalSID getLocalSIDNoTransform() {
        return (LocalSID) getChildNoTransform(0);
    }
    private byte tokenbyte_Distribution;
    public void setDistribution(byte value) {
        tokenbyte_Distribution = value;
    }
    public byte getDistribution() {
        return tokenbyte_Distribution;
    }
    private boolean tokenboolean_HasDesc;
    public void setHasDesc(boolean value) {
        tokenboolean_HasDesc = value;
    }
    public boolean getHasDesc() {
        return tokenboolean_HasDesc;
    }
    private boolean tokenboolean_RemoteConnect;
    public void setRemoteConnect(boolean value) {
        tokenboolean_RemoteConnect = value;
    }
    public boolean getRemoteConnect() {
        return tokenboolean_RemoteConnect;
    }
    private String tokenString_Protocol;
    public void setProtocol(String value) {
        tokenString_Protocol = value;
    }
    public String getProtocol() {
        return tokenString_Protocol;
    }
    private boolean tokenboolean_Reliable;
    public void setReliable(boolean value) {
        tokenboolean_Reliable = value;
    }
    public boolean getReliable() {
        return tokenboolean_Reliable;
    }
    private String tokenString_VersionName;
    public void setVersionName(String value) {
        tokenString_VersionName = value;
    }
    public String getVersionName() {
        return tokenString_VersionName;
    }
    private String tokenString_ServiceHelpText;
    public void setServiceHelpText(String value) {
        tokenString_ServiceHelpText = value;
    }
    public String getServiceHelpText() {
        return tokenString_ServiceHelpText;
    }public void setGroupIDOpt(Opt opt) {
        setChild(opt, 1);
    }
    /**
     * A group ID counts as present when its Opt wrapper holds a child.
     */
    public boolean hasGroupID() {
        return getGroupIDOpt().getNumChild() != 0;
    }
    public GroupID getGroupID() {
        // Assumes the Opt holds a child, so callers check hasGroupID first, as equals and
        // writeXMLElement do.
        return (GroupID) getGroupIDOpt().getChild(0);
    }
    public void setGroupID(GroupID node) {
        // Fills the Opt's slot 0, which makes hasGroupID report true afterwards.
        getGroupIDOpt().setChild(node, 0);
    }
    public Opt getGroupIDOpt() {
        return (Opt) getChild(1);
    }
    public Opt getGroupIDOptNoTransform() {
        return (Opt) getChildNoTransform(1);
    }public void setTopicOpt(Opt opt) {
        setChild(opt, 2);
    }
    public boolean hasTopic() {
        // Presence test for the topic, done the same way as for the group ID.
        return getTopicOpt().getNumChild() != 0;
    }
    public Topic getTopic() {
        return (Topic) getTopicOpt().getChild(0);
    }
    public void setTopic(Topic node) {
        getTopicOpt().setChild(node, 0);
    }
    public Opt getTopicOpt() {
        return (Opt) getChild(2);
    }
    public Opt getTopicOptNoTransform() {
        return (Opt) getChildNoTransform(2);
    }
}
