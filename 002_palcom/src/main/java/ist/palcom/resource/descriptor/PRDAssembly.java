package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * One version of an assembly: its devices (slot 0), services (1), connections (2), an optional
 * event handler script (3) and an optional description of the assembly's own service (4).
 * The version string is
 * creatingURN;initialTimestamp;parentURN;parentTimestamp;logicalVersion;updatingURN;updatingTimestamp.
 */
public class PRDAssembly extends PRDSecondOrder implements Cloneable {
  public PRDAssembly() {
    setChild(new DeviceDeclList(), 0);
    setChild(new ServiceDeclList(), 1);
    setChild(new ConnectionDeclList(), 2);
    setChild(new Opt(), 3);
    setChild(new Opt(), 4);
  }
  /**
   * An empty version with the given format, name and version string.
   */
  public PRDAssembly(String format, String name, String version) {
    this();
    setFormat(format);
    setName(name);
    setVersion(version);
  }
  protected int numChildren() {
    return 5;
  }
  private String tokenString_Format;
  private String tokenString_Name;
  private String tokenString_Version;
  private boolean tokenboolean_Released;
  public void setFormat(String value) { tokenString_Format = value; }
  public String getFormat() { return tokenString_Format; }
  public void setName(String value) { tokenString_Name = value; }
  public String getName() { return tokenString_Name; }
  public void setVersion(String value) { tokenString_Version = value; }
  public String getVersion() { return tokenString_Version; }
  public void setReleased(boolean value) { tokenboolean_Released = value; }
  public boolean getReleased() { return tokenboolean_Released; }

  public DeviceDeclList getDevices() { return (DeviceDeclList)getChild(0); }
  public void setDevices(DeviceDeclList node) { setChild(node, 0); }
  public ServiceDeclList getServices() { return (ServiceDeclList)getChild(1); }
  public void setServices(ServiceDeclList node) { setChild(node, 1); }
  public ConnectionDeclList getConnections() { return (ConnectionDeclList)getChild(2); }
  public void setConnections(ConnectionDeclList node) { setChild(node, 2); }
  public Opt getEventHandlerScriptOpt() { return (Opt)getChild(3); }
  public boolean hasEventHandlerScript() { return getEventHandlerScriptOpt().getNumChild() != 0; }
  public EventHandlerScript getEventHandlerScript() { return (EventHandlerScript)getEventHandlerScriptOpt().getChild(0); }
  public void setEventHandlerScript(EventHandlerScript node) { getEventHandlerScriptOpt().setChild(node, 0); }
  public Opt getPRDServiceFMDescriptionOpt() { return (Opt)getChild(4); }
  public boolean hasPRDServiceFMDescription() { return getPRDServiceFMDescriptionOpt().getNumChild() != 0; }
  public PRDServiceFMDescription getPRDServiceFMDescription() { return (PRDServiceFMDescription)getPRDServiceFMDescriptionOpt().getChild(0); }
  public void setPRDServiceFMDescription(PRDServiceFMDescription node) { getPRDServiceFMDescriptionOpt().setChild(node, 0); }

  public DeviceDecl lookupDevice(Identifier id) { return getDevices().lookupDevice(id); }
  public DeviceDecl lookupDevice(URN urn) { return getDevices().lookupDevice(urn); }
  public ServiceDecl lookupService(Identifier id) { return getServices().lookupService(id); }
  public ServiceDecl lookupService(URN urn) { return getServices().lookupService(urn); }
  /**
   * A URN on a declared device is shown as the device's name and the rest of the URN, e.g.
   * "device/echoservice"; any other URN as its text.
   */
  public String lookupAndFormatURN(URN urn) {
    DeviceDecl d = lookupDevice(urn.getDeviceURN());
    if(d == null) return urn.toString();
    return d.getNameID().getID() + urn.toString().substring(d.getURN().toString().length());
  }

  /**
   * Part idx of the version string; an absent version or part gives "".
   */
  private String getVersionPart(int idx) {
    String[] parts = getVersion() == null ? new String[0] : getVersion().split(PRDAssemblyList.VERSION_DELIM, -1);
    return idx < parts.length ? parts[idx] : "";
  }
  public String getBaseVersion() { return getVersionPart(0) + PRDAssemblyList.VERSION_DELIM + getVersionPart(1); }
  public String getParentURN() { return getVersionPart(2); }
  public String getLogicalVersion() { return getVersionPart(4); }
  /**
   * TRUE if both versions come from the same creation.
   */
  public boolean isRelatedTo(PRDAssembly ai) { return getBaseVersion().equals(ai.getBaseVersion()); }
  /**
   * TRUE if ai was made from this version: its parent part names this version's update.
   */
  public boolean isUpdate(PRDAssembly ai) {
    return isRelatedTo(ai) && (ai.getParentURN() + ";" + ai.getVersionPart(3)).equals(getVersionPart(5) + ";" + getVersionPart(6));
  }
  /**
   * Versions are equal when their version strings are.
   */
  public boolean equals(Object o) {
    return o instanceof PRDAssembly && safeEqual(getVersion(), ((PRDAssembly)o).getVersion());
  }
  public int hashCode() { return String.valueOf(getVersion()).hashCode(); }

  public String getTagName() { return "PRDAssembly"; }
  public void initializeFromElement(XmlPullParser parser) {
    super.initializeFromElement(parser);
    setFormat(parser.getAttributeValue(null, "format"));
    setVersion(parser.getAttributeValue(null, "version"));
    setReleased("true".equals(parser.getAttributeValue(null, "released")));
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    if(child instanceof DeviceDeclList) setDevices((DeviceDeclList)child);
    else if(child instanceof ServiceDeclList) setServices((ServiceDeclList)child);
    else if(child instanceof ConnectionDeclList) setConnections((ConnectionDeclList)child);
    else if(child instanceof EventHandlerScript) setEventHandlerScript((EventHandlerScript)child);
    else if(child instanceof PRDServiceFMDescription) setPRDServiceFMDescription((PRDServiceFMDescription)child);
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    writeAttributes(serializer);
    if(getFormat() != null) serializer.attribute(null, "format", getFormat());
    if(getVersion() != null) serializer.attribute(null, "version", getVersion());
    serializer.attribute(null, "released", String.valueOf(getReleased()));
    for(int i = 0; i < 3; i++)
      ((XMLRepresentable)getChild(i)).writeXMLElement(serializer);
    if(hasEventHandlerScript()) getEventHandlerScript().writeXMLElement(serializer);
    if(hasPRDServiceFMDescription()) getPRDServiceFMDescription().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }

  /**
   * The errors of the declarations and the script; the description of the assembly's own
   * service is not checked.
   */
  public ArrayList getErrorList() {
    ArrayList l = new ArrayList();
    for(int i = 0; i < 4; i++)
      l.addAll(getChild(i).getErrorList());
    return l;
  }
  public String getAssemblyLabel() { return getName(); }
  /**
   * Prints the declarations and the script inside braces.
   */
  void pp(PrintStream s, String indent) {
    s.println(indent + getPrettyString() + " {");
    for(int i = 0; i < 4; i++)
      getChild(i).pp(s, indent + getIndent());
    s.println(indent + "}");
  }
  public PRDAssembly getParentPRDAssembly() { return this; }
  public PRDAssembly Define_PRDAssembly_ai(ASTNode caller, ASTNode child) { return this; }
}
