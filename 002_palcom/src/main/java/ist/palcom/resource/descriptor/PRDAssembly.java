package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * One version of an assembly, identified by format, name and version string. It is the assembly
 * every node below it answers ai() and getParentPRDAssembly() with.
 * XML: PRDAssembly format name version released.
 */
public class PRDAssembly extends PRDSecondOrder implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDAssembly node = (PRDAssembly)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      PRDAssembly node = (PRDAssembly)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    PRDAssembly res = (PRDAssembly)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public PRDAssembly getParentPRDAssembly() {
    return this;
  }
  public PRDAssembly Define_PRDAssembly_ai(ASTNode caller, ASTNode child) {
    return this;
  }
  public void initializeFromElement(XmlPullParser parser) {
    super.initializeFromElement(parser);
    setFormat(parser.getAttributeValue(null, "format"));
    setVersion(parser.getAttributeValue(null, "version"));
    setReleased("true".equals(parser.getAttributeValue(null, "released")));
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    writeAttributes(serializer);
    if(getFormat() != null) serializer.attribute(null, "format", getFormat());
    if(getVersion() != null) serializer.attribute(null, "version", getVersion());
    serializer.attribute(null, "released", String.valueOf(getReleased()));
    serializer.endTag(null, getTagName());
  }
  public PRDAssembly() {
  }
  protected int numChildren() {
    return 0;
  }
  private String tokenString_Format;
  public void setFormat(String value) {
    tokenString_Format = value;
  }
  public String getFormat() {
    return tokenString_Format;
  }
  private String tokenString_Name;
  public void setName(String value) {
    tokenString_Name = value;
  }
  public String getName() {
    return tokenString_Name;
  }
  private String tokenString_Version;
  public void setVersion(String value) {
    tokenString_Version = value;
  }
  public String getVersion() {
    return tokenString_Version;
  }
  private boolean tokenboolean_Released;
  public void setReleased(boolean value) {
    tokenboolean_Released = value;
  }
  public boolean getReleased() {
    return tokenboolean_Released;
  }
}
