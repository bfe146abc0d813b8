/*
 * Holds one device's description as a tree node and moves it to and from XML.
 * initializeFromElement turns the start tag's attributes into the three node slots and the three
 * string tokens, and writeXMLElement writes them back, leaving out any that is null. Identity is
 * split: isAboutTheSameEntityAs and hashCode look only at the URN, while equals compares all six
 * fields. So an updated description of the same device counts as the same entity but is not equal
 * to the old one.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Description of a device: slot 0 its URN, slot 1 the selector its discovery requests go to,
 * slot 2 the selector that takes remote connect requests; tokens name, status and help text.
 * XML: PRDDevice name urn ds rcs st h, each attribute only when set.
 */
public class PRDDevice extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDDevice node = (PRDDevice)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      PRDDevice node = (PRDDevice)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    PRDDevice res = (PRDDevice)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public URN getDeviceURN() {
    return getURN() == null ? null : getURN().getDeviceURN();
  }
  public String toString() {
    return getName() + " (" + getURN() + ")";
  }
  public boolean isAboutTheSameEntityAs(PRDData data) {
    return data instanceof PRDDevice && safeEqual(((PRDDevice)data).getURN(), getURN());
  }
  public boolean equals(Object o) {
    if(!(o instanceof PRDDevice)) return false;
    PRDDevice d = (PRDDevice)o;
    return safeEqual(d.getName(), getName()) && safeEqual(d.getURN(), getURN())
      && safeEqual(d.getDiscoverySelector(), getDiscoverySelector())
      && safeEqual(d.getRemoteConnectSelector(), getRemoteConnectSelector())
      && safeEqual(d.getDeviceStatus(), getDeviceStatus()) && safeEqual(d.getHelp(), getHelp());
  }
  public int hashCode() {
    // Hashes the URN alone. That stays consistent with equals, because equal devices have equal
    // URNs, and every device without a URN hashes to 0.
    return getURN() == null ? 0 : getURN().hashCode();
  }
  public void initializeFromElement(XmlPullParser parser) {
    // Name, status and help are set even when the attribute is absent, so a missing one becomes
    // null. The URN and the selectors are only set when present, which leaves their slots as the
    // constructor made them.
    setName(parser.getAttributeValue(null, "name"));
    String s = parser.getAttributeValue(null, "urn");
    if(s != null) setURN(new URN(s));
    s = parser.getAttributeValue(null, "ds");
    if(s != null) setDiscoverySelector(new Selector(s));
    s = parser.getAttributeValue(null, "rcs");
    if(s != null) setRemoteConnectSelector(new Selector(s));
    setDeviceStatus(parser.getAttributeValue(null, "st"));
    setHelp(parser.getAttributeValue(null, "h"));
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    // A serializer takes attributes only right after startTag, so all six are written here and the
    // element has no content.
    serializer.startTag(null, getTagName());
    if(getName() != null) serializer.attribute(null, "name", getName());
    if(getURN() != null) serializer.attribute(null, "urn", getURN().toString());
    if(getDiscoverySelector() != null) serializer.attribute(null, "ds", getDiscoverySelector().toString());
    if(getRemoteConnectSelector() != null) serializer.attribute(null, "rcs", getRemoteConnectSelector().toString());
    if(getDeviceStatus() != null) serializer.attribute(null, "st", getDeviceStatus());
    if(getHelp() != null) serializer.attribute(null, "h", getHelp());
    serializer.endTag(null, getTagName());
  }
  public PRDDevice() {
    // Creates the three slots empty, so the URN and selector getters return null until something
    // is set.
    setChild(null, 0);
    setChild(null, 1);
    setChild(null, 2);
  }
  public PRDDevice(URN urn) {
    this();
    setURN(urn);
  }
  /**
   * The status byte is kept as a one-character string, the form heart beats carry it in.
   */
  public PRDDevice(String p0, URN p1, Selector p2, byte p3, Selector p4, String p5) {
    setName(p0);
    setChild(p1, 0);
    setChild(p2, 1);
    // The single byte is decoded with the platform's default charset; for example, byte 65 gives
    // the status "A".
    setDeviceStatus(new String(new byte[] { p3 }));
    setChild(p4, 2);
    setHelp(p5);
  }
  protected int numChildren() {
    return 3;
  }
  public void setURN(URN node) {
    setChild(node, 0);
  }
  public URN getURN() {
    return (URN)getChild(0);
  }
  public URN getURNNoTransform() {
    return (URN)getChildNoTransform(0);
  }
  public void setDiscoverySelector(Selector node) {
    setChild(node, 1);
  }
  public Selector getDiscoverySelector() {
    return (Selector)getChild(1);
  }
  public Selector getDiscoverySelectorNoTransform() {
    return (Selector)getChildNoTransform(1);
  }
  public void setRemoteConnectSelector(Selector node) {
    setChild(node, 2);
  }
  public Selector getRemoteConnectSelector() {
    return (Selector)getChild(2);
  }
  public Selector getRemoteConnectSelectorNoTransform() {
    return (Selector)getChildNoTransform(2);
  }
  private String tokenString_Name;
  public void setName(String value) {
    tokenString_Name = value;
    // A null name leaves the node name set earlier unchanged. Otherwise the node name is the tag
    // name, a dash and the name.
    if(value != null) _node.setNodeName(getTagName() + " - " + value);
  }
  public String getName() {
    return tokenString_Name;
  }
  private String tokenString_DeviceStatus;
  public void setDeviceStatus(String value) {
    tokenString_DeviceStatus = value;
  }
  public String getDeviceStatus() {
    return tokenString_DeviceStatus;
  }
  private String tokenString_Help;
  public void setHelp(String value) {
    tokenString_Help = value;
  }
  public String getHelp() {
    return tokenString_Help;
  }
}
