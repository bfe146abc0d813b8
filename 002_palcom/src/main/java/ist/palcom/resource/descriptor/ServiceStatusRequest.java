/*
 * Models a request for a service's status as a node serialized as an SSQ element whose only
 * content is the "ls" attribute holding the LocalSID in child slot 0. Parsing always builds a
 * LocalSID from that attribute, and writing omits the attribute when the LocalSID is null.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ServiceStatusRequest extends Request implements Cloneable {
  
  /** @apilevel low-level */
  public void flushCache() {
    super.flushCache();
  }
  /** @apilevel internal */
  public Object clone() throws CloneNotSupportedException  {
    ServiceStatusRequest node = (ServiceStatusRequest) super.clone();
    return node;
  }
  /** @apilevel internal */
  public ASTNode copy() {
      try {
          ServiceStatusRequest node = (ServiceStatusRequest) clone();
           // The copy gets children.clone() rather than sharing the container, so fullCopy can
           // replace the LocalSID slot with a deep copy.
           if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " +  getClass().getName() + "!");
      return null;
  }
  /** @apilevel low-level */
  public ASTNode fullCopy() {
    ServiceStatusRequest res = (ServiceStatusRequest) copy();
    for (int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName() {
    return "SSQ";
  }

  public void initializeFromElement(XmlPullParser parser) {
    setLocalSID(new LocalSID(parser.getAttributeValue(null, "ls")));
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());

    if (getLocalSID() != null) serializer.attribute(null, "ls", getLocalSID().getString());

    serializer.endTag(null, getTagName());
  }


  public ServiceStatusRequest() {
    super();

    // Slot 0 starts empty; setLocalSID or initializeFromElement fills it.
    setChild(null, 0);

  }


  public ServiceStatusRequest(LocalSID localSID) {
    super();

    setChild(localSID, 0);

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
}
