/*
 * Holds a constant text value of a script, written to and read from XML as the constant attribute
 * of a ConstantUse element, and shown in quotes in assembly labels.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A constant text value.
 */
public class ConstantUse extends Use implements Cloneable {
  public ConstantUse() {
  }
  public ConstantUse(String p0) {
    setConstant(p0);
  }
  private String tokenString_Constant;
  public void setConstant(String value) {
    tokenString_Constant = value;
  }
  public String getConstant() {
    return tokenString_Constant;
  }
  public String getTagName() { return "ConstantUse"; }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    serializer.attribute(null, "constant", getConstant());
    serializer.endTag(null, getTagName());
  }
  public void initializeFromElement(XmlPullParser parser) {
    setConstant(parser.getAttributeValue(null, "constant"));
  }
  /**
   * Wraps the text in double quotes, e.g. the constant ok shows as "ok".
   */
  public String getAssemblyLabel() { return "\"" + getConstant() + "\""; }
}
