/*
 * Models a request for a service instance ID as a node serialized as an empty SIIQ element. Its
 * only content is the LocalSID in child slot 0, carried by the "ls" attribute, and it defines no
 * addChildFromXMLElement of its own, so nested elements are not taken up here.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ServiceInstanceIDRequest extends Request implements Cloneable {
  
  /** @apilevel low-level */
  public void flushCache() {
    super.flushCache();
  }
  /** @apilevel internal */
  public Object clone() throws CloneNotSupportedException  {
    ServiceInstanceIDRequest node = (ServiceInstanceIDRequest) super.clone();
    return node;
  }
  /** @apilevel internal */
  public ASTNode copy() {
      try {
          ServiceInstanceIDRequest node = (ServiceInstanceIDRequest) clone();
           // The copy gets children.clone() instead of sharing the container, and fullCopy then
           // swaps the LocalSID slot for a deep copy.
           if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " +  getClass().getName() + "!");
      return null;
  }
  /** @apilevel low-level */
  public ASTNode fullCopy() {
    ServiceInstanceIDRequest res = (ServiceInstanceIDRequest) copy();
    for (int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }


    public String getTagName() {
        return "SIIQ";
    }

    public void initializeFromElement(XmlPullParser parser) {
        // Wraps the ls value in a new LocalSID even when the attribute is missing, so a parsed
        // request always has a LocalSID node, possibly holding null.
        setLocalSID(new LocalSID(parser.getAttributeValue(null, "ls")));
    }

    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
        serializer.startTag(null, getTagName());

        // Skipping a null LocalSID yields a bare SIIQ element, which parses back as a LocalSID
        // built from null.
        if (getLocalSID() != null)
            serializer.attribute(null, "ls", getLocalSID().getString());

        serializer.endTag(null, getTagName());
    }


    public ServiceInstanceIDRequest() {
        super();

        setChild(null, 0);

    }


    public ServiceInstanceIDRequest(LocalSID localSID) {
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
