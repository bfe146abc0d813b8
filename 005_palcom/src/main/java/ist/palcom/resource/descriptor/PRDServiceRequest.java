/*
 * Request naming one LocalSID, mapped to and from an "SQ" XML element. The LocalSID is kept in
 * child slot 0, and copy and fullCopy duplicate the child array or the LocalSID itself. Only the
 * service-part ID of the LocalSID travels through XML under 'ls'.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Request for localSIDs based on provider service definitions
 * 
 *
 */
public class PRDServiceRequest extends Request implements Cloneable {
    public void flushCache() {
        super.flushCache();
    }
    public Object clone() throws CloneNotSupportedException {
        PRDServiceRequest node = (PRDServiceRequest) super.clone();
        return node;
    }
    /**
     * Shallow copy: the child array is new but shares the LocalSID node; on clone failure it
     * prints to stderr and returns null.
     */
    public ASTNode copy() {
      try {
          PRDServiceRequest node = (PRDServiceRequest) clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " +
          getClass().getName() + "!");
      return null;
    }
    /**
     * Deep copy: the LocalSID slot gets a fullCopy of the untransformed child, or stays null.
     */
    public ASTNode fullCopy() {
        PRDServiceRequest res = (PRDServiceRequest) copy();
        for(int i = 0; i < getNumChild(); i++) {
            ASTNode node = getChildNoTransform(i);
            if(node != null) node = node.fullCopy();
            res.setChild(node, i);
        }
        return res;
    }
    public String getTagName(){
    	return "SQ";		
    }
	
	/**
	 * Does not call the superclass parser. It always builds a LocalSID with a null first argument
	 * and the 'ls' value, even when 'ls' is absent.
	 */
	public void initializeFromElement(XmlPullParser parser){
        this.setLocalSID( new LocalSID(null, parser.getAttributeValue(null, "ls")));
	}
    
    /**
     * Writes no inherited attributes, only 'ls', and only when the LocalSID and its service-part
     * ID are set.
     */
    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    	serializer.startTag(null, getTagName());
    	if (this.getLocalSID() != null && this.getLocalSID().getServicePartID() != null ) serializer.attribute (null, "ls", this.getLocalSID().getServicePartID());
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
    public PRDServiceRequest() {
		super();
		setChild(null, 0);

    }
    public PRDServiceRequest(LocalSID p0) {
		super();
		setChild(p0, 0);

    }
    public void setLocalSID(LocalSID node) {
        setChild(node, 0);
    }
    public LocalSID getLocalSID() {
        return (LocalSID) getChild(0);
    }
    public LocalSID getLocalSIDNoTransform() {
        return (LocalSID) getChildNoTransform(0);
    }
}
