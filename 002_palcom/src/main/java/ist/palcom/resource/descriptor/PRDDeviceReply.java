/*
 * Carries a device's answer to a description request: the PRDDevice node in its single slot, plus
 * two cache strings kept in the sc and cc attributes. A parser builds it in two steps,
 * initializeFromElement for the attributes and then addChildFromXMLElement for each nested
 * element. writeXMLElement reverses this, writing the attributes first and the device nested
 * inside.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Answer to a PRDDeviceRequest: the PRDDevice in slot 0, and the service and connection cache
 * values, which change whenever the device's service list or connections do.
 * XML: PRDDeviceReply sc cc, with the PRDDevice as child.
 */
public class PRDDeviceReply extends Reply implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDDeviceReply node = (PRDDeviceReply)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      PRDDeviceReply node = (PRDDeviceReply)clone();
      // The copy gets its own children container, so fullCopy's setChild calls don't change this
      // reply's slot.
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    PRDDeviceReply res = (PRDDeviceReply)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public void initializeFromElement(XmlPullParser parser) {
    // A missing attribute sets the cache value to null, and writeXMLElement then leaves that
    // attribute out.
    setServiceCache(parser.getAttributeValue(null, "sc"));
    setConnectionCache(parser.getAttributeValue(null, "cc"));
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Children of any other type are dropped, and a second PRDDevice replaces the first.
    if(child instanceof PRDDevice) setPRDDevice((PRDDevice)child);
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    // The cache attributes must come before the nested device, because a serializer accepts
    // attributes only right after startTag.
    if(getServiceCache() != null) serializer.attribute(null, "sc", getServiceCache());
    if(getConnectionCache() != null) serializer.attribute(null, "cc", getConnectionCache());
    if(getPRDDevice() != null) getPRDDevice().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public PRDDeviceReply() {
    // The slot starts empty, so getPRDDevice returns null until a device is parsed or set.
    setChild(null, 0);
  }
  public PRDDeviceReply(PRDDevice p0, String p1, String p2) {
    setChild(p0, 0);
    setServiceCache(p1);
    setConnectionCache(p2);
  }
  protected int numChildren() {
    return 1;
  }
  public void setPRDDevice(PRDDevice node) {
    setChild(node, 0);
  }
  public PRDDevice getPRDDevice() {
    return (PRDDevice)getChild(0);
  }
  public PRDDevice getPRDDeviceNoTransform() {
    return (PRDDevice)getChildNoTransform(0);
  }
  private String tokenString_ServiceCache;
  public void setServiceCache(String value) {
    tokenString_ServiceCache = value;
  }
  public String getServiceCache() {
    return tokenString_ServiceCache;
  }
  private String tokenString_ConnectionCache;
  public void setConnectionCache(String value) {
    tokenString_ConnectionCache = value;
  }
  public String getConnectionCache() {
    return tokenString_ConnectionCache;
  }
}
