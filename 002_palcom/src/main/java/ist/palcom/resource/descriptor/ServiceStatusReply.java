/*
 * Models the reply to a service status query as a node serialized as an SSA element with three
 * attributes: "ls" for the LocalSID in child slot 0, "ss" for a one-byte status, and "h" for
 * optional help text. The status and help text are plain fields rather than children, so only the
 * LocalSID counts toward numChildren and is deep-copied by fullCopy.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ServiceStatusReply extends Reply implements Cloneable {
  
  /** @apilevel low-level */
  public void flushCache() {
    super.flushCache();
  }
  /** @apilevel internal */
  public Object clone() throws CloneNotSupportedException  {
    ServiceStatusReply node = (ServiceStatusReply) super.clone();
    return node;
  }
  /** @apilevel internal */
  public ASTNode copy() {
      try {
          ServiceStatusReply node = (ServiceStatusReply) clone();
           if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " +  getClass().getName() + "!");
      return null;
  }
  /** @apilevel low-level */
  public ASTNode fullCopy() {
    ServiceStatusReply res = (ServiceStatusReply) copy();
    for (int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }

  public String getTagName() {
    return "SSA";
  }


  public void initializeFromElement(XmlPullParser parser) {
    setLocalSID(new LocalSID(parser.getAttributeValue(null, "ls")));
    // The status is the first byte of the "ss" text encoded in the platform default charset; an
    // absent attribute throws NullPointerException and an empty one
    // ArrayIndexOutOfBoundsException. For example, "A" under an ASCII-compatible charset gives 65.
    setServiceStatus(parser.getAttributeValue(null, "ss").getBytes()[0]);
    setStatusHelpText(parser.getAttributeValue(null, "h"));
  }

  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());

    if (getLocalSID() != null)
      serializer.attribute(null, "ls", getLocalSID().getString());

    // Unlike ls and h, the status is always written, as the string decoded from its single byte,
    // mirroring how initializeFromElement reads it back.
    serializer.attribute(null, "ss", new String(new byte[] { getServiceStatus() }));

    // A null help text omits h, and parsing then restores null because getAttributeValue returns
    // null for a missing attribute.
    if (getStatusHelpText() != null)
      serializer.attribute(null, "h", getStatusHelpText());

    serializer.endTag(null, getTagName());
  }


  public ServiceStatusReply() {
    super();

    setChild(null, 0);

  }


  public ServiceStatusReply(LocalSID localSID, byte serviceStatus, String statusHelpText) {
    super();

    setChild(localSID, 0);

    setServiceStatus(serviceStatus);

    setStatusHelpText(statusHelpText);

  }


 protected int numChildren() {
    return 1;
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
    private byte tokenbyte_ServiceStatus;
    public void setServiceStatus(byte value) {
        tokenbyte_ServiceStatus = value;
    }
    public byte getServiceStatus() {
        return tokenbyte_ServiceStatus;
    }
    private String tokenString_StatusHelpText;
    public void setStatusHelpText(String value) {
        tokenString_StatusHelpText = value;
    }
    public String getStatusHelpText() {
        return tokenString_StatusHelpText;
    }
}
