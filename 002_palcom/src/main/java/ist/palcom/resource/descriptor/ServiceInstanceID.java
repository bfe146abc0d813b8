/*
 * Represents a service instance identifier as a node that reads and writes itself as an XML
 * element tagged SIID. The service ID is held in child slot 0. The instance number is a plain
 * string field carried in the "in" attribute. Parsing takes two steps: initializeFromElement reads
 * the attribute, then addChildFromXMLElement receives the nested ServiceID, and writeXMLElement
 * emits both in that same shape.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ServiceInstanceID extends AbstractXMLRepresentable implements Cloneable {
  
  /** @apilevel low-level */
  public void flushCache() {
    super.flushCache();
  }
  /** @apilevel internal */
  public Object clone() throws CloneNotSupportedException  {
    ServiceInstanceID node = (ServiceInstanceID) super.clone();
    return node;
  }
  /** @apilevel internal */
  public ASTNode copy() {
      try {
          ServiceInstanceID node = (ServiceInstanceID) clone();
           // The copy is given children.clone() instead of sharing the original's container, and
           // fullCopy builds on this by replacing each slot with a fullCopy of the child.
           if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " +  getClass().getName() + "!");
      return null;
  }
  /** @apilevel low-level */
  public ASTNode fullCopy() {
    ServiceInstanceID res = (ServiceInstanceID) copy();
    for (int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }

    
    /**
     * Two identifiers are equal when both the instance number and the service ID match; any object
     * that is not a ServiceInstanceID, including null, compares unequal.
     */
    public boolean equals(Object o) {
        if (o instanceof ServiceInstanceID) {
            ServiceInstanceID sid = (ServiceInstanceID) o;
            // The instance number and the service ID go through PRDData.safeEqual.
            if (!PRDData.safeEqual(sid.getInstanceNumber(), getInstanceNumber())) return false;
            if (!PRDData.safeEqual(sid.getServiceID(), getServiceID())) return false;
            return true;
        }
        return false;
    }

    
    public String getTagName() {
        return "SIID";
    }


    
    public void initializeFromElement(XmlPullParser parser) {
        // A missing "in" attribute makes getAttributeValue return null, so the instance number
        // stays null and writeXMLElement will then leave the attribute out.
        setInstanceNumber(parser.getAttributeValue(null, "in"));
    }

     public void addChildFromXMLElement(XMLRepresentable child) {
        // Children of any other type are ignored without error.
        if(child instanceof ServiceID)
            setServiceID((ServiceID) child);
    }

    
    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
        serializer.startTag(null, getTagName());
        
        // attributes must be written before any child element
        if (getInstanceNumber() != null)
            serializer.attribute(null, "in", getInstanceNumber());

        if (getServiceID() != null)
            getServiceID().writeXMLElement(serializer);

        serializer.endTag(null, getTagName());
    }


    public ServiceInstanceID() {
        super();

        // Fills the one slot declared by numChildren with null until a ServiceID is set.
        setChild(null, 0);

    }


    public ServiceInstanceID(ServiceID serviceID, String instanceNumber) {
        super();

        setChild(serviceID, 0);

        setInstanceNumber(instanceNumber);

    }


 protected int numChildren() {
    return 1;
  }

    public void setServiceID(ServiceID node) {
        setChild(node, 0);
    }
    

    public ServiceID getServiceID() {
        return (ServiceID) getChild(0);
    }
    

    public ServiceID getServiceIDNoTransform() {
        return (ServiceID) getChildNoTransform(0);
    }
    /**
     * Kept outside the child slots, so fullCopy's loop never visits it, while equals compares it
     * directly.
     */
    private String tokenString_InstanceNumber;
    public void setInstanceNumber(String value) {
        tokenString_InstanceNumber = value;
    }
    public String getInstanceNumber() {
        return tokenString_InstanceNumber;
    }
}
