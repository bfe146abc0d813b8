/*
 * Models the reply to a service instance ID query as a node serialized as an SIIA element. Child
 * slot 0 holds the LocalSID, written as the "ls" attribute, and slot 1 holds the
 * ServiceInstanceID, written as a nested SIID element. Parsing fills slot 0 from the attribute in
 * initializeFromElement and slot 1 when addChildFromXMLElement is handed the nested element.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ServiceInstanceIDReply extends Reply implements Cloneable {
  
  /** @apilevel low-level */
  public void flushCache() {
    super.flushCache();
  }
  /** @apilevel internal */
  public Object clone() throws CloneNotSupportedException  {
    ServiceInstanceIDReply node = (ServiceInstanceIDReply) super.clone();
    return node;
  }
  /** @apilevel internal */
  public ASTNode copy() {
      try {
          ServiceInstanceIDReply node = (ServiceInstanceIDReply) clone();
           // The copy gets children.clone() rather than the original's container, so fullCopy can
           // then replace both the LocalSID and ServiceInstanceID slots with deep copies.
           if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " +  getClass().getName() + "!");
      return null;
  }
  /** @apilevel low-level */
  public ASTNode fullCopy() {
    ServiceInstanceIDReply res = (ServiceInstanceIDReply) copy();
    for (int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }

    public String getTagName() {
        return "SIIA";
    }


    public void initializeFromElement(XmlPullParser parser) {
        // A LocalSID is always created, even when the "ls" attribute is absent and null is passed
        // into its constructor.
        setLocalSID(new LocalSID(parser.getAttributeValue(null, "ls")));
    }

    public void addChildFromXMLElement(XMLRepresentable child) {
        // Only a ServiceInstanceID child is accepted; anything else is dropped.
        if(child instanceof ServiceInstanceID)
            setServiceInstanceID((ServiceInstanceID) child);
    }

    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
        serializer.startTag(null, getTagName());
        
        // An absent LocalSID omits the ls attribute entirely rather than writing an empty one.
        if (getLocalSID() != null)
            serializer.attribute(null, "ls", getLocalSID().getString());
        
        if (getServiceInstanceID() != null)
            getServiceInstanceID().writeXMLElement(serializer);
        
        serializer.endTag(null, getTagName());
    }


    public ServiceInstanceIDReply() {
        super();

        // Both slots declared by numChildren start empty until the setters or the parse callbacks
        // fill them.
        setChild(null, 0);
        setChild(null, 1);

    }


    public ServiceInstanceIDReply(LocalSID localSID, ServiceInstanceID serviceInstanceID) {
        super();

        setChild(localSID, 0);
        setChild(serviceInstanceID, 1);

    }


 protected int numChildren() {
    return 2;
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

    public void setServiceInstanceID(ServiceInstanceID node) {
        setChild(node, 1);
    }
    

    public ServiceInstanceID getServiceInstanceID() {
        return (ServiceInstanceID) getChild(1);
    }
    

    public ServiceInstanceID getServiceInstanceIDNoTransform() {
        return (ServiceInstanceID) getChildNoTransform(1);
    }
}
