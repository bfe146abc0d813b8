/*
 * Describes a radiocast link between a sender LocalSID and a listener LocalSID and maps it to and
 * from a RadC XML element. The sender sits in child slot 0 and the listener in slot 1, while the
 * name is a plain field. Equality and isAboutTheSameEntityAs compare both endpoints and ignore the
 * name. Unlike the groupcast form, the XML carries both the device ID and the service-part ID of
 * each endpoint, so both halves of each LocalSID are rebuilt on parsing.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Radiocast connection between sender and listener LocalSIDs
 */
public class PRDRadiocastConnection extends PRDConnection implements Cloneable {
    public void flushCache() {
        super.flushCache();
    }
    public Object clone() throws CloneNotSupportedException {
        PRDRadiocastConnection node = (PRDRadiocastConnection) super.clone();
        return node;
    }
    /**
     * Shallow copy with a fresh child array that still points at the same endpoint nodes. On clone
     * failure it prints to stderr and returns null.
     */
    public ASTNode copy() {
      try {
          PRDRadiocastConnection node = (PRDRadiocastConnection) clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " +
          getClass().getName() + "!");
      return null;
    }
    /**
     * Deep copy: each endpoint slot is replaced by a fullCopy of the untransformed child, and null
     * slots stay null.
     */
    public ASTNode fullCopy() {
        PRDRadiocastConnection res = (PRDRadiocastConnection) copy();
        for(int i = 0; i < getNumChild(); i++) {
            ASTNode node = getChildNoTransform(i);
            if(node != null) node = node.fullCopy();
            res.setChild(node, i);
        }
        return res;
    }
    
    /**
     * A null or non-radiocast argument gives false. Otherwise both the sender and the listener
     * must be equal, in that order, so A to B does not match B to A.
     */
    public boolean isAboutTheSameEntityAs(PRDData data){
		if (data==null)
			return false;
	
		if (data instanceof PRDRadiocastConnection){
			PRDRadiocastConnection c = (PRDRadiocastConnection) data;
			return (c.getSenderLocalSID().equals(this.getSenderLocalSID())
					&& c.getListenerLocalSID().equals(this.getListenerLocalSID()));
			
		}
			
		return false;
    }
    
    /** checks whether on data object equals another data object
    *
    * @param o the other data object
    * @return true iff the other object is equal
    */
    public boolean equals(Object o){
    	// Direction matters here as well: sender is compared with sender and listener with
    	// listener.
    	if(o instanceof PRDRadiocastConnection){
    		PRDRadiocastConnection c = (PRDRadiocastConnection) o;
    		return (c.getSenderLocalSID().equals(this.getSenderLocalSID())
    				&& c.getListenerLocalSID().equals(this.getListenerLocalSID()));
    	}
    	
    	return false;
      }
    
    /**
     * The device is that of the sender endpoint in slot 0.
     */
    public DeviceID getDeviceID(){
		return getSenderLocalSID().getDeviceID();
	}
    
    public PRDRadiocastConnection(LocalSID senderLocalSID, LocalSID listenerLocalSID){
    	// The name joins the two endpoint texts with " <->>". For example, endpoints printing as A
    	// and B give "A <->>B".
    	this(senderLocalSID.toString()+" <->>"+listenerLocalSID.toString(), senderLocalSID, listenerLocalSID);
    }
    
    public String getTagName(){
    	return "RadC";
    }
	
		/**
		 * Both endpoints are always rebuilt, each from a DeviceID made from 'sdid' or 'ldid' and a
		 * service-part value from 'slsid' or 'llsid', even when those attributes are absent.
		 */
		public void initializeFromElement(XmlPullParser parser){
        super.initializeFromElement(parser);
        
        this.setSenderLocalSID(new LocalSID(new DeviceID(parser.getAttributeValue(null, "sdid")),
											parser.getAttributeValue(null, "slsid")) );
        this.setListenerLocalSID(new LocalSID(new DeviceID(parser.getAttributeValue(null, "ldid")),
											parser.getAttributeValue(null, "llsid")) );

	}
    
    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    	serializer.startTag(null, getTagName());
    	super.writeAttributes(serializer);
    	// Each of the four attributes is written only when its endpoint and that part of it are
    	// non-null. The device ID is written through its toString.
    	if (this.getSenderLocalSID() != null && this.getSenderLocalSID().getDeviceID() != null)
    		serializer.attribute (null, "sdid", this.getSenderLocalSID().getDeviceID().toString());
    	if (this.getSenderLocalSID() != null && this.getSenderLocalSID().getServicePartID() != null )
    		serializer.attribute (null, "slsid", this.getSenderLocalSID().getServicePartID());
    	if (this.getListenerLocalSID() != null && this.getListenerLocalSID().getDeviceID() != null)
    		serializer.attribute (null, "ldid", this.getListenerLocalSID().getDeviceID().toString());
    	if (this.getListenerLocalSID() != null && this.getListenerLocalSID().getServicePartID() != null )
    		serializer.attribute (null, "llsid", this.getListenerLocalSID().getServicePartID());
        serializer.endTag(null, getTagName());

    }
    /**
     * @apilevel low-level
     */
    protected int numChildren() {
        // Two child slots: sender at 0, listener at 1.
        return 2;
    }
    /**
     * @apilevel low-level
     */
    public PRDRadiocastConnection() {
		super();
		setChild(null, 0);
		// Both slots are reserved empty so the sender and listener accessors have fixed positions.
		setChild(null, 1);

    }
    public PRDRadiocastConnection(String properties0,LocalSID p1,LocalSID p2) {
		super();
		setName(properties0);
		setChild(p1, 0);
		setChild(p2, 1);

    }
    private String tokenString_Name;
    public void setName(String value) {
        tokenString_Name = value;
    }
    public String getName() {
        return tokenString_Name;
    }public void setSenderLocalSID(LocalSID node) {
        setChild(node, 0);
    }
    public LocalSID getSenderLocalSID() {
        return (LocalSID) getChild(0);
    }
    public LocalSID getSenderLocalSIDNoTransform() {
        return (LocalSID) getChildNoTransform(0);
    }
    public void setListenerLocalSID(LocalSID node) {
        setChild(node, 1);
    }
    public LocalSID getListenerLocalSID() {
        return (LocalSID) getChild(1);
    }
    public LocalSID getListenerLocalSIDNoTransform() {
        return (LocalSID) getChildNoTransform(1);
    }
}
