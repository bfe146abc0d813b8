package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sends a command to the target service (child slot 1) with the parameter values of slot 0.
 */
public class SendMessageAction extends ActionWithParams implements Cloneable {
  public SendMessageAction() {
    setChild(null, 1);
  }
  public SendMessageAction(String p0, List p1, ServiceUse p2) {
    setCommand(p0);
    setChild(p1, 0);
    setChild(p2, 1);
  }
  protected int numChildren() {
    return 2;
  }
  public void setTarget(ServiceUse node) {
    setChild(node, 1);
  }
  public ServiceUse getTarget() {
    return (ServiceUse)getChild(1);
  }
  public String getTagName() { return "SendMessageAction"; }
  /**
   * The target is written before the parameter values, as in the assembly files.
   */
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    serializer.attribute(null, "command", getCommand());
    getTarget().writeXMLElement(serializer);
    for(int i = 0; i < getNumParamValue(); i++)
      getParamValue(i).writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public void initializeFromElement(XmlPullParser parser) {
    setCommand(parser.getAttributeValue(null, "command"));
  }
  /**
   * The ServiceUse child is the target; every other child must be a Use.
   */
  public void addChildFromXMLElement(XMLRepresentable child) {
    if(child instanceof ServiceUse) setTarget((ServiceUse)child);
    else addParamValue((Use)child);
  }
  public String getAssemblyLabel() { return "send " + getCallLabel() + " to " + getTarget().getAssemblyLabel(); }
}
