/*
 * Represents one link between a provider URN and a customer URN as a tree node with two child
 * slots: provider in slot 0 and customer in slot 1. It also keeps a separate name string.
 * Equality, hashing and the same-entity check compare only those two URNs, so the name plays no
 * part in identity. Setting a non-null name also renames the mirrored hgraph node and records the
 * name in its value table. In XML, both URNs are stored as attributes and no child elements are
 * written.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class PRDConnection extends PRDSecondOrder implements Cloneable {
    public void flushCache() {
        super.flushCache();
    }
    @SuppressWarnings({"unchecked", "cast"})
    public Object clone() throws CloneNotSupportedException {
        PRDConnection node = (PRDConnection)super.clone();
        return node;
    }
    @SuppressWarnings({"unchecked", "cast"})
    public ASTNode copy() {
      try {
          PRDConnection node = (PRDConnection) clone();
          // Cloning the children array gives the copy its own slot array, so setChild on the copy
          // leaves the original's slots alone; the child nodes themselves stay shared until
          // fullCopy replaces them.
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      // Reached only when clone throws, and callers then get null instead of an exception.
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
    }
    @SuppressWarnings({"unchecked", "cast"})
    public ASTNode fullCopy() {
      PRDConnection res = (PRDConnection) copy();
      for(int i = 0; i < getNumChild(); i++) {
        ASTNode node = getChildNoTransform(i);
        if(node != null) node = node.fullCopy();
        res.setChild(node, i);
      }
      return res;
    }
    
    
    
    /**
     * Return an array of the string representation of the ServiceURNs on the linked devices
     */
    public Object[] getChildArray() {
      // urnToServiceURN keeps what follows the first slash after the palcom URN prefix, or the
      // whole URN when there is none, so each entry reads as service part, " on ", device part.
      String provD = getProviderURN().getDeviceURN().toString();
      String provS = PRDData.urnToServiceURN(getProviderURN()).toString();
      String custD = getCustomerURN().getDeviceURN().toString();
      String custS = PRDData.urnToServiceURN(getCustomerURN()).toString();
      
      return new Object[] {
          new String(provS + " on " + provD),
          new String(custS + " on " + custD)
      };
    }

    /**
     * @return TRUE if data is a PRDConnection with the same provider and customer URNs
     */
    public boolean isAboutTheSameEntityAs(PRDData data) {
      if( data == null ) {
        return false;
      }
      
      if(data instanceof PRDConnection) {
        PRDConnection c = (PRDConnection) data;
        // Same test as equals, plus a null guard; the name is ignored.
        return c.getProviderURN().equals(getProviderURN()) && c.getCustomerURN().equals(getCustomerURN());
      }
      
      return false;
    }
    
    public boolean equals(Object o) {
      if(o instanceof PRDConnection) {
        PRDConnection c = (PRDConnection) o;
        return c.getProviderURN().equals(getProviderURN()) && c.getCustomerURN().equals(getCustomerURN());
      }
      
      return false;
    }
    
    public int hashCode() {
      // Hashes the joined string forms of both URNs, ignoring the name just as equals does.
      return (getProviderURN().toString() + getCustomerURN()).hashCode(); 
    }
    
    public URN getDeviceURN() {
      // The connection is attributed to the customer's device; a missing customer yields null
      // instead of a NullPointerException.
      if(getCustomerURN() == null) {
        return null;
      }
      
      return getCustomerURN().getDeviceURN();
    }
    
        
    
    public PRDConnection(URN provider, URN customer) {
      // The name joins both URNs with " <->>" between them, e.g. provider A and customer B give "A
      // <->>B".
      this(provider.toString() + " <->>" + customer.toString(), provider, customer);
    }

    /**
     * @return <code>PRDConnection</code>
     */
    public String getTagName() {
       return "PRDConnection";
    }
    public void initializeFromElement(XmlPullParser parser) {
      // Superclass attributes are read first, then the two URN attributes that writeXMLElement
      // emits.
      super.initializeFromElement(parser);
    
      setProviderURN(new URN(parser.getAttributeValue(null, "providerURN")));    
      setCustomerURN(new URN(parser.getAttributeValue(null, "customerURN")));    
    }
    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
        serializer.startTag(null , getTagName());
        super.writeAttributes(serializer);
        serializer.attribute(null, "providerURN", getProviderURN().toString());
        serializer.attribute(null, "customerURN", getCustomerURN().toString());
       
        serializer.endTag(null , getTagName());
    }

    public void refined_PalcomResourceDescriptor_PRDConnection() {
        // Both URN slots start empty until setProviderURN and setCustomerURN fill them, as
        // initializeFromElement does.
        setChild(null, 0);
        setChild(null, 1);
    }
    public PRDConnection(String p0, URN p1, URN p2) {
        setName(p0);
      // Notice URN provider comes before URN customer in connection definitions.
        setChild(p1, 0);
        setChild(p2, 1);   
    }
    
      public void refined_PalcomResourceDescriptor_setName(String value) {
        tokenString_Name = value;
      }
      
    
      public String getName() { return tokenString_Name; }
      
    private String tokenString_Name;
    protected int numChildren() {
        return 2;
    }
    public void setProviderURN(URN node) {
        setChild(node, 0);
    }
    public URN getProviderURN() {
        return (URN) getChild(0);
    }
    public URN getProviderURNNoTransform() {
        return (URN) getChildNoTransform(0);
    }
    public void setCustomerURN(URN node) {
        setChild(node, 1);
    }
    public URN getCustomerURN() {
        return (URN) getChild(1);
    }
    public URN getCustomerURNNoTransform() {
        return (URN) getChildNoTransform(1);
    }
    public PRDConnection() {
      
        refined_PalcomResourceDescriptor_PRDConnection();
        // The hgraph node carries the bare tag name until setName renames it.
        _node.setNodeName("PRDConnection");
    }
    public void setName(java.lang.String p0) {
    refined_PalcomResourceDescriptor_setName(p0);
    // A null name is still stored but leaves the hgraph node untouched.
    if( p0 != null )
    {
    	// With name "A <->>B" the node becomes "PRDConnection - A <->>B"; a non-zero return means
    	// the rename failed, and then only a message is printed and the value table is not
    	// updated.
    	int i = _node.setNodeName(getTagName() + " - " + p0);
    	if( i!= 0 )
    	{
    		System.out.println("Could not set node name: " + p0 + " , errcode: " + i);
    	}else
    	{
    		this._node.getValueFunc().setValue("name", p0);
    	}
    }
    }
}
