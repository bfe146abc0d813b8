package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * A parameter for which no value was chosen; it gives empty data.
 */
public class MissingUse extends Use implements Cloneable {
  public String getTagName() { return "MissingUse"; }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    serializer.endTag(null, getTagName());
  }
  public String getAssemblyLabel() { return "?"; }
}
