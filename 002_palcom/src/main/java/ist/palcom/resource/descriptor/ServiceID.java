/*
 * A childless node holding four optional strings: creating device ID, creation number, updating
 * device ID and update number. They map to the attributes cdid, cn, udid and un of an SID element,
 * and equality compares all four.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ServiceID extends AbstractXMLRepresentable implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceID node = (ServiceID)super.clone();
    return node;
  }
  @SuppressWarnings({"unchecked", "cast"})
  public ASTNode copy() {
      try {
          ServiceID node = (ServiceID)clone();
          if(children != null) node.children = (ASTNode[])children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    ServiceID res = (ServiceID)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
	/**
	 * Two IDs are equal only when all four fields agree through PRDData.safeEqual; anything that
	 * is not a ServiceID is unequal.
	 */
	public boolean equals(Object o){
		if(o instanceof ServiceID) {
			ServiceID sid = (ServiceID) o;
			if(!PRDData.safeEqual(sid.getCreatingDeviceID(), getCreatingDeviceID())) return false;
			if(!PRDData.safeEqual(sid.getCreationNumber(), getCreationNumber())) return false;
			if(!PRDData.safeEqual(sid.getUpdatingDeviceID(), getUpdatingDeviceID())) return false;
			if(!PRDData.safeEqual(sid.getUpdateNumber(), getUpdateNumber())) return false;
		}
		else return false;
		return true;
	}
	public String getTagName(){ return "SID"; }
    /**
     * An absent attribute gives null from getAttributeValue, so the field stays unset.
     */
    public void initializeFromElement(XmlPullParser parser){	
		setCreatingDeviceID(parser.getAttributeValue(null, "cdid"));
		setCreationNumber(parser.getAttributeValue(null, "cn"));
		setUpdatingDeviceID(parser.getAttributeValue(null, "udid"));
		setUpdateNumber(parser.getAttributeValue(null, "un"));
    }
    /**
     * Null fields are left out of the element, so reading it back restores them as null.
     */
    public void writeXMLElement(KXmlSerializer serializer) throws IOException {		
		serializer.startTag(null, getTagName());
		if (getCreatingDeviceID() != null) serializer.attribute(null, "cdid", getCreatingDeviceID());
		if (getCreationNumber() != null) serializer.attribute(null, "cn", getCreationNumber());
		if (getUpdatingDeviceID() != null) serializer.attribute(null, "udid", getUpdatingDeviceID());
		if (getUpdateNumber() != null) serializer.attribute(null, "un", getUpdateNumber());
		serializer.endTag(null, getTagName());
    }

  /**
   * All four fields start as null.
   */
  public  ServiceID() {
    super();

  }
  /**
   * Arguments are, in order: creating device ID, creation number, updating device ID, update
   * number.
   */
  public  ServiceID(String p0, String p1, String p2, String p3) {
    setCreatingDeviceID(p0);
    setCreationNumber(p1);
    setUpdatingDeviceID(p2);
    setUpdateNumber(p3);
  }
  protected int numChildren() {
    return 0;
  }
  public void setCreatingDeviceID(String value) {
    tokenString_CreatingDeviceID = value;
  }
  private String tokenString_CreatingDeviceID;
  public String getCreatingDeviceID() {
    return tokenString_CreatingDeviceID;
  }
  public void setCreationNumber(String value) {
    tokenString_CreationNumber = value;
  }
  private String tokenString_CreationNumber;
  public String getCreationNumber() {
    return tokenString_CreationNumber;
  }
  public void setUpdatingDeviceID(String value) {
    tokenString_UpdatingDeviceID = value;
  }
  private String tokenString_UpdatingDeviceID;
  public String getUpdatingDeviceID() {
    return tokenString_UpdatingDeviceID;
  }
  public void setUpdateNumber(String value) {
    tokenString_UpdateNumber = value;
  }
  private String tokenString_UpdateNumber;
  public String getUpdateNumber() {
    return tokenString_UpdateNumber;
  }
}
