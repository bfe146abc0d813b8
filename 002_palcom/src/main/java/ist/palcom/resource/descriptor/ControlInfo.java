package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Description of a control item (command, parameter or group), identified by its id and
 * described by its help text; createInstance makes the matching ControlItem.
 */
public abstract class ControlInfo extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ControlInfo node = (ControlInfo)super.clone();
    return node;
  }
  public ControlInfo() {
  }
  public ControlInfo(String id, String help) {
    setID(id);
    setHelp(help);
  }
  public abstract String getID();
  public abstract void setID(String id);
  public abstract String getHelp();
  public abstract void setHelp(String help);
  public abstract String getName();
  public abstract ControlItem createInstance();
  /**
   * The command with this id at or below this node; none by default.
   */
  public ControlInfo lookupCommand(String id) {
    return null;
  }
  /**
   * Infos of the same class are equal when id and help are.
   */
  public boolean equals(Object o) {
    if(o == null || o.getClass() != getClass()) return false;
    ControlInfo c = (ControlInfo)o;
    return safeEqual(c.getID(), getID()) && safeEqual(c.getHelp(), getHelp());
  }
  public int hashCode() {
    return getID() == null ? 0 : getID().hashCode();
  }
  public void initializeFromElement(XmlPullParser parser) {
    setID(parser.getAttributeValue(null, "id"));
    setHelp(parser.getAttributeValue(null, "help"));
  }
  /**
   * Opens the start tag and writes id and help (each only when set); the caller adds its own
   * attributes, children and the end tag.
   */
  protected void writeStartTagAndAttributes(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    if(getID() != null) serializer.attribute(null, "id", getID());
    if(getHelp() != null) serializer.attribute(null, "help", getHelp());
  }
}
