package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class PRDSubList extends PRDSecondOrder implements Cloneable {
  /**
   * @apilevel internal
   */
  public void flushCache() {
    super.flushCache();
  }
  /**
   * @apilevel internal
   */
  public Object clone() throws CloneNotSupportedException {
    PRDSubList node = (PRDSubList) super.clone();
    return node;
  }
  /**
   * @apilevel internal
   * @return The new node after cloning
   */
  public ASTNode copy() {
    try {
      PRDSubList node = (PRDSubList) clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  /**
   * Create a deep copy of the AST subtree at this node. The copy is dangling, i.e. has no parent.
   * @return The new node after cloning the whole subtree.
   */
  public ASTNode fullCopy() {
    PRDSubList res = (PRDSubList) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
	/**
	 * Sub-lists describe the same entity when their list LocalSIDs match; the name is not
	 * compared.
	 */
	public boolean isAboutTheSameEntityAs(PRDData data) {
		if (data == null) {
			return false;
		}
		
		if (data instanceof PRDSubList) {
			PRDSubList s = (PRDSubList)data;
			return safeEqual(s.getListLocalSID(), getListLocalSID());
    }
    
		return false;
	}
	
  /**
   * @aspect Serialization
   * 
   */
  public String getTagName() {
    return "SLI";
  }
  public void initializeFromElement(XmlPullParser parser) {
    // Inherited attributes are read first, then this element's own "ls".
    super.initializeFromElement(parser);
    // A LocalSID is created even when "ls" is missing, so writeXMLElement can call getString() on
    // it.
    setListLocalSID(new LocalSID(parser.getAttributeValue(null, "ls")));
  }
  public void writeXMLElement(KXmlSerializer serializer)
  	throws IOException  {
    serializer.startTag(null, getTagName());

    // Inherited attributes are written between the start tag and "ls", while the start tag is
    // still open.
    super.writeAttributes(serializer);
    // Requires a non-null list LocalSID; a node built with a null SID cannot be written.
    serializer.attribute(null, "ls", getListLocalSID().getString());

    serializer.endTag(null, getTagName());
  }
  /**
   * Initializes the child array to the correct size.
   * Initializes List and Optional children to the default value (empty list).
   * @apilevel internal
   */
  public PRDSubList() {
    setChild(null, 0);
  }
  /**
   * Initializes the child array to the correct size.
   * Initializes List and Optional children to the default value (empty list) for
   * those children contained in this concrete node subclass.
   * @apilevel internal
   */
  public PRDSubList(String p0, LocalSID p1) {
    // Name is a token field, not a child, so numChildren stays 1 for the LocalSID alone.
    setName(p0);
    setChild(p1, 0);
  }
  /**
   * @apilevel internal
   */
  protected int numChildren() {
    return 1;
  }
  /**
   * @apilevel internal
   */
  private String tokenString_Name;
  public void setName(String value) {
    tokenString_Name = value;
  }
  public String getName() {
    return tokenString_Name;
  }
  /**
   * @apilevel internal
   */
  public void setListLocalSID(LocalSID node) {
    setChild(node, 0);
  }
  /**
   * @apilevel internal
   */
  public LocalSID getListLocalSID() {
    return (LocalSID) getChild(0);
  }
  /**
   * Retrieves the child at index 0, but does not trigger any node transformations.
   * This can be used to modify the tree without triggering node transformations.
   * @apilevel low-level
   */
  public LocalSID getListLocalSIDNoTransform() {
    return (LocalSID) getChildNoTransform(0);
  }
}
