/*
 * Carries the contents of a heart beat message as a node: five string values, an acknowledgement
 * flag, and the discovery selector held as its only child. initializeFromElement reads every
 * attribute, building a Selector from the ds text. writeXMLElement writes only the values that are
 * set, so an absent attribute reads as null and is left out again on writing. copy and fullCopy
 * duplicate the node, the latter with its own selector.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * What a device's heart beat tells: its id, its device cache value (changed whenever its
 * descriptions change), its status, the selector that takes its discovery requests (slot 0), its
 * discovery version, and whether the beat acknowledges another device's beat.
 * XML: HeartBeat id dc st ds dv ack, each attribute only when set.
 */
public class HeartBeat extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    HeartBeat node = (HeartBeat)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      HeartBeat node = (HeartBeat)clone();
      // The clone shares children with the original until the holder is duplicated here.
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    HeartBeat res = (HeartBeat)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      // Unlike copy, this gives the result its own selector node.
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public void initializeFromElement(XmlPullParser parser) {
    setDeviceID(parser.getAttributeValue(null, "id"));
    setDeviceCache(parser.getAttributeValue(null, "dc"));
    setDeviceStatus(parser.getAttributeValue(null, "st"));
    String s = parser.getAttributeValue(null, "ds");
    // Only a present ds attribute fills slot 0; when absent, the slot keeps what it held, which is
    // null after the no-argument constructor.
    if(s != null) setDiscoverySelector(new Selector(s));
    setDiscoveryVersion(parser.getAttributeValue(null, "dv"));
    // Only the exact text "1" counts as an acknowledgement; a missing attribute or "true" gives
    // false.
    setIsHeartBeatAck("1".equals(parser.getAttributeValue(null, "ack")));
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    if(getDeviceID() != null) serializer.attribute(null, "id", getDeviceID());
    if(getDeviceCache() != null) serializer.attribute(null, "dc", getDeviceCache());
    if(getDeviceStatus() != null) serializer.attribute(null, "st", getDeviceStatus());
    // The selector is written as its toString text; reading passes the ds text to the
    // Selector(String) constructor.
    if(getDiscoverySelector() != null) serializer.attribute(null, "ds", getDiscoverySelector().toString());
    if(getDiscoveryVersion() != null) serializer.attribute(null, "dv", getDiscoveryVersion());
    // A false flag writes no attribute, which reads back as false.
    if(getIsHeartBeatAck()) serializer.attribute(null, "ack", "1");
    serializer.endTag(null, getTagName());
  }
  public HeartBeat() {
    // getDiscoverySelector returns null until a ds attribute or setDiscoverySelector fills this
    // slot; writeXMLElement checks for that null.
    setChild(null, 0);
  }
  public HeartBeat(String p0, String p1, String p2, Selector p3, String p4, boolean p5) {
    setDeviceID(p0);
    setDeviceCache(p1);
    setDeviceStatus(p2);
    // The selector is held as child 0 rather than a field, so fullCopy copies it with the tree.
    setChild(p3, 0);
    setDiscoveryVersion(p4);
    setIsHeartBeatAck(p5);
  }
  protected int numChildren() {
    return 1;
  }
  public void setDiscoverySelector(Selector node) {
    setChild(node, 0);
  }
  public Selector getDiscoverySelector() {
    return (Selector)getChild(0);
  }
  public Selector getDiscoverySelectorNoTransform() {
    return (Selector)getChildNoTransform(0);
  }
  private String tokenString_DeviceID;
  public void setDeviceID(String value) {
    tokenString_DeviceID = value;
  }
  public String getDeviceID() {
    return tokenString_DeviceID;
  }
  private String tokenString_DeviceCache;
  public void setDeviceCache(String value) {
    tokenString_DeviceCache = value;
  }
  public String getDeviceCache() {
    return tokenString_DeviceCache;
  }
  private String tokenString_DeviceStatus;
  public void setDeviceStatus(String value) {
    tokenString_DeviceStatus = value;
  }
  public String getDeviceStatus() {
    return tokenString_DeviceStatus;
  }
  private String tokenString_DiscoveryVersion;
  public void setDiscoveryVersion(String value) {
    tokenString_DiscoveryVersion = value;
  }
  public String getDiscoveryVersion() {
    return tokenString_DiscoveryVersion;
  }
  private boolean tokenboolean_IsHeartBeatAck;
  public void setIsHeartBeatAck(boolean value) {
    tokenboolean_IsHeartBeatAck = value;
  }
  public boolean getIsHeartBeatAck() {
    return tokenboolean_IsHeartBeatAck;
  }
}
