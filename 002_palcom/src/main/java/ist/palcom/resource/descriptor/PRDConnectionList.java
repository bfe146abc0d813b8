/*
 * Holds the connections of one device: slot 0 is a List of PRDConnection nodes and slot 1 is the
 * device URN, which may be empty. Two lists describe the same entity when their device URNs match,
 * with null matching null. Full equality also needs the same connections in the same order. XML
 * reading mirrors writing: the device URN travels as an optional attribute and each connection as
 * a nested element, which the parser feeds back through addChildFromXMLElement.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class PRDConnectionList extends PRDSecondOrderList implements Cloneable {
    public void flushCache() {
        super.flushCache();
    }
    @SuppressWarnings({"unchecked", "cast"})
    public Object clone() throws CloneNotSupportedException {
        PRDConnectionList node = (PRDConnectionList)super.clone();
        return node;
    }
    @SuppressWarnings({"unchecked", "cast"})
    public ASTNode copy() {
      try {
          PRDConnectionList node = (PRDConnectionList) clone();
          // The copy gets its own slot array but shares the connection list and URN nodes until
          // fullCopy replaces them.
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
    }
    @SuppressWarnings({"unchecked", "cast"})
    public ASTNode fullCopy() {
      PRDConnectionList res = (PRDConnectionList) copy();
      for(int i = 0; i < getNumChild(); i++) {
        ASTNode node = getChildNoTransform(i);
        // Each slot is deep-copied in turn, and an empty device URN slot stays null in the result.
        if(node != null) node = node.fullCopy();
        res.setChild(node, i);
      }
      return res;
    }

    
    public PRDConnectionList(URN deviceURN) {
      // Runs the no-argument constructor first, so the empty connection list and the node name
      // exist before the URN goes into slot 1.
      this();
      setDeviceURN(deviceURN);
    }

    /**
     * @return TRUE if the given data is a PRDConnectionList for the same urn
     */
    public boolean isAboutTheSameEntityAs(PRDData data) {
      if( data == null ) {
        return false;
      }
      
      if(data instanceof PRDConnectionList) {
        PRDConnectionList cil = (PRDConnectionList) data;
        // safeEqual treats two missing device URNs as equal, so two device-less lists count as the
        // same entity.
        return PRDData.safeEqual(cil.getDeviceURN(), getDeviceURN());
      }
      
      return false;
    }
    
    /**
     * @return TRUE if the given data is a PRDConnectionList that contains the same connections ...
     */
    public boolean equals(Object o) {
      if(o instanceof PRDConnectionList) {
        PRDConnectionList cil = (PRDConnectionList) o;
        // Check if the same connections in the same order
        if( !PRDData.safeEqual(cil.getDeviceURN(), getDeviceURN()) ) {
          return false;
        }
        
        // Counts are checked before the elements so the loop below never indexes past the shorter
        // list.
        if( cil.getNumPRDConnection() != getNumPRDConnection() ) {
          return false;
        }
        
        for(int i = 0; i< getNumPRDConnection(); i++) {
          // Position matters: the same connections in a different order make the lists unequal.
          if(! cil.getPRDConnection(i).equals(getPRDConnection(i)) ) {
            return false;
          }
        }
        
        return true;
      }
      
      return false;      
    }
    
        
    /**
     * @return <code>PRDConnectionList</code>
     */
    public String getTagName() {
       return "PRDConnectionList";
    }
    public void initializeFromElement(XmlPullParser parser) {
      // The writer omits this attribute when there is no device URN; in that case the
      // slot is left empty.
      String deviceURN = parser.getAttributeValue(null, "deviceURN");
      setDeviceURN(deviceURN == null ? null : new URN(deviceURN));
    }
    public void addChildFromXMLElement(XMLRepresentable child) {
      // Any child element that is not a PRDConnection is dropped silently.
      if(child instanceof PRDConnection) addPRDConnection((PRDConnection)child);
    }
    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
        serializer.startTag(null , getTagName());
        if( getDeviceURN() != null ) {
          serializer.attribute(null, "deviceURN", getDeviceURN().toString());
        }
        // Connections are written in list order, so a list read back keeps the order that equals
        // compares.
        for(int i = 0; i <getNumPRDConnection(); i++) {
          getPRDConnection(i).writeXMLElement(serializer);
        }
       
        serializer.endTag(null , getTagName());
    }

    public int getNumPRDConnection() {
        return getPRDSecondOrderList().getNumChild();
    }
    public PRDConnection getPRDConnection(int i) {
        return (PRDConnection) getPRDSecondOrderList().getChild(i);
    }
    public void addPRDConnection(PRDConnection node) {
        List list = getPRDSecondOrderList();
        
        // Appending at index getNumChild puts the node after the last connection.
        list.setChild(node, list.getNumChild()); 
    }
    public void setPRDConnection(PRDConnection node, int i) {
        List list = getPRDSecondOrderList();
        
        list.setChild(node, i); 
    }
    public PRDConnectionList(List p0, URN p1) {
        // Fills both slots directly, without the "PRDConnectionList" node name that the
        // no-argument constructor sets.
        setChild(p0, 0);
        setChild(p1, 1);
    }
    protected int numChildren() {
        return 2;
    }
    public void setPRDSecondOrderList(List list) {
        setChild(list, 0);
    }
    /**
     * Counts the same list as getNumPRDConnection, seen through the generic second-order type.
     */
    public int getNumPRDSecondOrder() {
        return getPRDSecondOrderList().getNumChild();
    }
    public PRDSecondOrder getPRDSecondOrder(int i) {
        return (PRDSecondOrder) getPRDSecondOrderList().getChild(i);
    }
    public void addPRDSecondOrder(PRDSecondOrder node) {
        List list = getPRDSecondOrderList();
        list.setChild(node, list.getNumChild()); 
    }
    public void setPRDSecondOrder(PRDSecondOrder node, int i) {
        List list = getPRDSecondOrderList();
        list.setChild(node, i); 
    }
    public List getPRDSecondOrderList() {
        return (List) getChild(0);
    }
    public List getPRDSecondOrderListNoTransform() {
        return (List) getChildNoTransform(0);
    }
    public void setDeviceURN(URN node) {
        // A null URN just empties the slot, since PRDData.setChild mirrors only non-null children
        // into the hgraph node.
        setChild(node, 1);
    }
    public URN getDeviceURN() {
        return (URN) getChild(1);
    }
    public URN getDeviceURNNoTransform() {
        return (URN) getChildNoTransform(1);
    }
    public PRDConnectionList() {
      
        refined_PalcomResourceDescriptor_PRDConnectionList();
        _node.setNodeName("PRDConnectionList");
    }
    public void refined_PalcomResourceDescriptor_PRDConnectionList() {
        // Starts with an empty connection list and no device URN.
        setChild(new List(), 0);
        setChild(null, 1);
    }
}
