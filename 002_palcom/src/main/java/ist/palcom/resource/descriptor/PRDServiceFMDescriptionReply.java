/*
 * Reply message serialized under the tag "SDA", carrying a LocalSID in child slot 0 and optionally
 * a PRDServiceFMDescription in slot 1. When parsed, the LocalSID comes from the "ls" attribute and
 * the description from a nested child element. When written, each part is emitted only if present.
 * Copying follows the same shallow-then-deep pattern as the other descriptor nodes.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class PRDServiceFMDescriptionReply extends Reply implements Cloneable {
    public void flushCache() {
        super.flushCache();
    }
    public Object clone() throws CloneNotSupportedException {
        PRDServiceFMDescriptionReply node = (PRDServiceFMDescriptionReply)super.clone();
        return node;
    }
    public ASTNode copy() {
      try {
          PRDServiceFMDescriptionReply node = (PRDServiceFMDescriptionReply)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + 
        getClass().getName() + "!");
      return null;
    }
    public ASTNode fullCopy() {
        PRDServiceFMDescriptionReply res = (PRDServiceFMDescriptionReply)copy();
        for(int i = 0; i < getNumChild(); i++) {
            ASTNode node = getChildNoTransform(i);
            if(node != null) node = node.fullCopy();
            res.setChild(node, i);
        }
        return res;
    }
    
    public String getTagName() { return "SDA"; }
    
    public void initializeFromElement(XmlPullParser parser) { 
        // The LocalSID is always built from the "ls" attribute, even when that attribute is
        // absent.
        setLocalSID(new LocalSID(parser.getAttributeValue(null, "ls")));
    }
    
    /**
     * Only a nested PRDServiceFMDescription is kept, and a later one replaces an earlier one;
     * other child elements are ignored.
     */
    public void addChildFromXMLElement(XMLRepresentable child) {
        if (child instanceof PRDServiceFMDescription)
            setPRDServiceFMDescription((PRDServiceFMDescription)child);
    }
    
    /**
     * Either part may be missing: a null LocalSID omits "ls", and a null description writes an
     * empty element.
     */
    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
        serializer.startTag(null, getTagName());
        
        if (getLocalSID() != null)
            serializer.attribute(null, "ls", getLocalSID().getString());
            
        if (getPRDServiceFMDescription() != null)
            getPRDServiceFMDescription().writeXMLElement(serializer);
            
        serializer.endTag(null, getTagName());
    }
    /**
     * Both slots start null, so a reply built this way writes a bare "SDA" element until they are
     * set.
     */
    public PRDServiceFMDescriptionReply(){
        super();


        setChild(null, 0);
        setChild(null, 1);

    }
    /**
     * p0 is the local SID for slot 0 and p1 the description for slot 1.
     */
    public PRDServiceFMDescriptionReply(
        LocalSID p0, 
        PRDServiceFMDescription p1) {
        setChild(p0, 0);
        setChild(p1, 1);
    }
    protected int numChildren() {
        return 2;
    }

    public void setLocalSID(LocalSID node) {
        setChild(node, 0);
    }
    
    public LocalSID getLocalSID() {
        return (LocalSID)getChild(0);
    }
    
    public LocalSID getLocalSIDNoTransform() {
        return (LocalSID)getChildNoTransform(0);
    }

    public void setPRDServiceFMDescription(PRDServiceFMDescription node) {
        setChild(node, 1);
    }
    
    public PRDServiceFMDescription getPRDServiceFMDescription() {
        return (PRDServiceFMDescription)getChild(1);
    }
    
    public PRDServiceFMDescription getPRDServiceFMDescriptionNoTransform() {
        return (PRDServiceFMDescription)getChildNoTransform(1);
    }
}
