/*
 * Base for connection descriptor nodes. It keeps a name as a plain field, reports no device and no
 * child slots, and writes an element holding only its tag and the attributes written by the
 * superclass. The shown subclasses store their endpoints as child nodes, override the child count,
 * device lookup and XML writing, and call initializeFromElement through super so inherited
 * attributes are read first.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Abstract class for connection information
 * 
 *
 */
public abstract class PRDConnection extends PRDSecondOrder implements Cloneable {
    public void flushCache() {
        super.flushCache();
    }
    public Object clone() throws CloneNotSupportedException {
        PRDConnection node = (PRDConnection) super.clone();
        return node;
    }
    /**
     * No endpoint is known at this level, so null is returned; subclasses derive the device from
     * their LocalSID child.
     */
    public DeviceID getDeviceID(){
		return null;
	}
	
	public void initializeFromElement(XmlPullParser parser){
        super.initializeFromElement(parser);
	}
    
    /**
     * Writes an empty element: start tag, inherited attributes, end tag, with nothing nested.
     */
    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    	serializer.startTag(null, getTagName());
    	super.writeAttributes(serializer);
    	serializer.endTag(null, getTagName());
    }
    /**
     * @apilevel low-level
     */
    protected int numChildren() {
        // No child slots here; subclasses that hold endpoints as children report their own count.
        return 0;
    }
    /**
     * @apilevel low-level
     */
    public PRDConnection() {
		super();
		

    }
    public PRDConnection(String properties0) {
		super();
		setName(properties0);

    }
    /**
     * Held as a field rather than a child, so clone carries it over with the other fields.
     */
    private String tokenString_Name;
    public void setName(String value) {
        tokenString_Name = value;
    }
    public String getName() {
        return tokenString_Name;
    }
}
