/*
 * Represents a reply, written in XML under the tag "LSIA", with two child slots: a
 * ServiceInstanceID at 0 and a LocalSID at 1. On reading, initializeFromElement builds the
 * LocalSID from the "ls" attribute, and addChildFromXMLElement then stores a nested
 * ServiceInstanceID. On writing, the "ls" attribute comes first, followed by the nested
 * ServiceInstanceID when one is set.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class LocalServiceIDReply extends Reply implements Cloneable {
    public void flushCache() {
        super.flushCache();
    }
    public Object clone() throws CloneNotSupportedException {
        LocalServiceIDReply node = (LocalServiceIDReply)super.clone();
        return node;
    }
    public ASTNode copy() {
      try {
          LocalServiceIDReply node = (LocalServiceIDReply)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
    }
    public ASTNode fullCopy() {
        LocalServiceIDReply res = (LocalServiceIDReply)copy();
        for(int i = 0; i < getNumChild(); i++) {
            ASTNode node = getChildNoTransform(i);
            if(node != null) node = node.fullCopy();
            res.setChild(node, i);
        }
        return res;
    }
  public String getTagName() {
		return "LSIA";
	}

	public void initializeFromElement(XmlPullParser p) {
		// A LocalSID is always created, even when "ls" is absent, in which case its string is
		// null.
		setLocalSID(new LocalSID(p.getAttributeValue(null, "ls")));
	}

	/**
	 * Elements of any other type are ignored; a later ServiceInstanceID replaces an earlier one in
	 * slot 0.
	 */
	public void addChildFromXMLElement(XMLRepresentable elt) {
		if(elt instanceof ServiceInstanceID)
			setServiceInstanceID((ServiceInstanceID)elt);
	}
	/**
	 * "ls" is written only when the LocalSID string is non-null, and the ServiceInstanceID element
	 * only when slot 0 is filled.
	 */
	public void writeXMLElement(KXmlSerializer s) throws IOException {
		s.startTag(null, getTagName());
		if(this.getLocalSID().getString() != null)
			s.attribute(null, "ls", this.getLocalSID().getString());
		if(getServiceInstanceID() != null)
			getServiceInstanceID().writeXMLElement(s);
		s.endTag(null, getTagName());
	}


  /**
   * Null placeholders make slots 0 and 1 exist before any setter or parser fills them.
   */
  public LocalServiceIDReply() {
    setChild(null, 0);
    setChild(null, 1);
  }
  public LocalServiceIDReply(ServiceInstanceID p0,LocalSID p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  protected int numChildren() {
    return 2;
  }
  public void setServiceInstanceID(ServiceInstanceID node) {
    setChild(node, 0);
  }
  public ServiceInstanceID getServiceInstanceID() {
    return (ServiceInstanceID)getChild(0);
  }
  public ServiceInstanceID getServiceInstanceIDNoTransform() {
    return (ServiceInstanceID)getChildNoTransform(0);
  }
  public void setLocalSID(LocalSID node) {
    setChild(node, 1);
  }
  public LocalSID getLocalSID() {
    return (LocalSID)getChild(1);
  }
  public LocalSID getLocalSIDNoTransform() {
    return (LocalSID)getChildNoTransform(1);
  }
}
