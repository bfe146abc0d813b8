/*
 * Describes a synthesized service as a group of commands, with an ID, help text, an ordered list
 * of ControlInfo children in slot 0 and a provider URN in slot 1. XML parsing reads the attributes
 * in initializeFromElement and adds child ControlInfo elements one by one through
 * addChildFromXMLElement. writeXMLElement emits the start tag, the attributes, each ControlInfo
 * and then the end tag. createInstance turns the description into a ServiceProxy of control item
 * instances. The computed labels, command lookup and pretty string each run behind a visited guard
 * that throws on re-entry; flushCache and clone reset these guards.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class PRDServiceFMDescription extends GroupInfo implements Cloneable {
    private String tokenString_ID;
    private String tokenString_Help;

    /**
     * Resets every evaluation guard, so a node whose flag was left set by an exception during a
     * computation can be evaluated again.
     */
    public void flushCache() {
        super.flushCache();
        getBrowserLabel_visited = false;
        getAssemblyLabel_visited = false;
        lookupCommand_String_visited = new java.util.HashSet(4);
        getPrettyString_visited = false;
    }
    /**
     * Object.clone would share the visited set and copy the flags, so the clone gets fresh guards
     * and a new set.
     */
    public Object clone() throws CloneNotSupportedException {
        PRDServiceFMDescription node = (PRDServiceFMDescription)super.clone();
        node.getBrowserLabel_visited = false;
        node.getAssemblyLabel_visited = false;
        node.lookupCommand_String_visited = new java.util.HashSet(4);
        node.getPrettyString_visited = false;
        return node;
    }
    /**
     * Shallow copy: the children array is cloned but the child nodes are shared; on failure it
     * prints an error and returns null.
     */
    public ASTNode copy() {
      try {
          PRDServiceFMDescription node = (PRDServiceFMDescription)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + 
        getClass().getName() + "!");
      return null;
    }
    public ASTNode fullCopy() {
        PRDServiceFMDescription res = (PRDServiceFMDescription)copy();
        for(int i = 0; i < getNumChild(); i++) {
            ASTNode node = getChildNoTransform(i);
            if(node != null) node = node.fullCopy();
            res.setChild(node, i);
        }
        return res;
    }
    
    public String getIDforEditing() { return getID(); }    
	
	/**
	 * Answers with the provider URN, so code that asks for a URN gets the provider's.
	 */
	public URN getURN() { return getProviderURN(); }

	/** The commands and groups, for trees that show the description (not its provider URN). */
	public Object[] getChildArray() { return getControlInfoList().getChildArray(); }
    
    public URN getDeviceURN()
    {
        if (getProviderURN() == null)
            return null;
        else
            return getProviderURN().getDeviceURN();
    }

	/**
	 * Creates a description with the given ID, null help text, an empty command list and no
	 * provider URN.
	 */
	public PRDServiceFMDescription(String id)
	{
		this(id, null, new List(), null);
	}
	
    /**
     * Builds the proxy recursively: each ControlInfo creates its own instance, and these are added
     * in list order.
     */
    public ControlItem createInstance()
    {
		ServiceProxy instance = new ServiceProxy(this, new List());
		
		for(int i=0;i<getNumControlInfo();i++)
			instance.addControlItem(getControlInfo(i).createInstance());
		
		return instance;
    }
    
    /**
     * Two descriptions count as the same entity when their provider URNs match, whatever their IDs
     * or commands.
     */
    public boolean isAboutTheSameEntityAs(PRDData data)
    {
        if(data == null) return false;
        if(data instanceof PRDServiceFMDescription) {
            PRDServiceFMDescription sd = (PRDServiceFMDescription)data;
            return PRDData.safeEqual(sd.getProviderURN(), getProviderURN());
        }
        else return false;
    }    
    
    /**
     * Requires the GroupInfo comparison to pass first and then also matching provider URNs.
     */
    public boolean equals(Object o)
	{
		if(!super.equals(o)) return false;
        if(o instanceof PRDServiceFMDescription) {
            PRDServiceFMDescription sd = (PRDServiceFMDescription)o;
            if(!PRDData.safeEqual(sd.getProviderURN(), getProviderURN())) return false;

            return true;
        }
        else return false;
    }
    
    /**
     * Uses string concatenation, so null parts become "null"; for example a missing URN with ID
     * "x" hashes "nullx".
     */
    public int hashCode()
    {
        return (getProviderURN() + getID()).hashCode();
    }
    
    public String getTagName() { return "PRDServiceFMDescription"; }
    
    /**
     * Unlike PRDService this does not call the superclass, and an absent "providerURN" leaves any
     * existing provider URN unchanged.
     */
    public void initializeFromElement(XmlPullParser parser)
    {
        String providerURN = parser.getAttributeValue(null, "providerURN");
        if (providerURN != null)
            setProviderURN(new URN(providerURN));
        setID(parser.getAttributeValue(null, "id"));
        setHelp(parser.getAttributeValue(null, "help"));
    }
    
    /**
     * Child elements of any other type are ignored.
     */
    public void addChildFromXMLElement(XMLRepresentable child)
    {
        if (child instanceof ControlInfo)
            addControlInfo((ControlInfo)child);
    }
    
    public void writeXMLElement(KXmlSerializer serializer) throws IOException
    {
        writeStartTagAndAttributes(serializer);
        
        for (int i = 0; i < getNumControlInfo(); i++)
            getControlInfo(i).writeXMLElement(serializer);

        serializer.endTag(null, getTagName());
    }
    
    /**
     * Leaves the start tag open; the caller must write the ControlInfo children and then the
     * matching end tag.
     */
    protected void writeStartTagAndAttributes(KXmlSerializer serializer) throws IOException
    {
        serializer.startTag(null, getTagName());
        if (getID() != null)
            serializer.attribute(null, "id", getID());
        if (getHelp() != null)
            serializer.attribute(null, "help", getHelp());
        if (getProviderURN() != null)
            serializer.attribute(null, "providerURN", getProviderURN().toString());
    }
    /**
     * Slot 0 starts as an empty List so the ControlInfo accessors work at once; the provider URN
     * starts null.
     */
    public PRDServiceFMDescription(){
        super();


        setChild(new List(), 0);
        setChild(null, 1);

    }
    /**
     * p0 is the ID, p1 the help text, p2 the ControlInfo list and p3 the provider URN.
     */
    public PRDServiceFMDescription(
        String p0, 
        String p1, 
        List p2, 
        URN p3) {
        setID(p0);
        setHelp(p1);
        setChild(p2, 0);
        setChild(p3, 1);
    }
    protected int numChildren() {
        return 2;
    }

    public void refined_PalcomResourceDescriptor_setID(String value) {
				tokenString_ID = value;
			}
    
    public String getID() {
        return tokenString_ID;
    }

    public void setHelp(String value) {
				tokenString_Help = value;
			}
    
    public String getHelp() {
        return tokenString_Help;
    }

    public void setControlInfoList(List list) {
				setChild(list, 0);
			}
    
    public int getNumControlInfo() {
        return getControlInfoList().getNumChild();
    }
    
    public ControlInfo getControlInfo(int i) {
        return (ControlInfo)getControlInfoList().getChild(i);
    }
    
    /**
     * Appends by writing at index getNumChild, so commands keep the order in which they were
     * added.
     */
    public void addControlInfo(ControlInfo node) {
        List list = getControlInfoList();
		list.setChild(node, list.getNumChild());
    }

    public void setControlInfo(ControlInfo node, int i) {
        getControlInfoList().setChild(node, i);
    }

    public List getControlInfoList() {
        return (List)getChild(0);
    }
    
    public List getControlInfoListNoTransform() {
        return (List)getChildNoTransform(0);
    }

    public void refined_PalcomResourceDescriptor_setProviderURN(URN node) {
				setChild(node, 1);
			}
    
    public URN getProviderURN() {
        return (URN)getChild(1);
    }
    
    public URN getProviderURNNoTransform() {
        return (URN)getChildNoTransform(1);
    }
    
    /**
     * Stores the ID, then for a non-null ID updates `_node`'s "id" value and renames it, for
     * example to "PRDServiceFMDescription - cmds"; unlike PRDService.setName, the rename's result
     * code is not checked.
     */
    public void setID(String ID) {		
		refined_PalcomResourceDescriptor_setID(ID); 
		
		if (ID != null) {
			_node.getValueFunc().setValue("id", ID);
			_node.setNodeName(getTagName() + " - " + ID);
		}
	}
    
    public void setProviderURN(URN urn) {
		refined_PalcomResourceDescriptor_setProviderURN(urn);
		if(urn != null) {
			_node.getValueFunc().setValue("urn", urn);
        }		
	}

    // Guards against circular evaluation of the attribute.
    protected boolean getBrowserLabel_visited = false;

    /**
     * The flag is set before computing and cleared afterwards, so a nested call on this node
     * throws. If the computation throws, the flag stays set until flushCache.
     */
    public String getBrowserLabel() {
        if(getBrowserLabel_visited)
            throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
        getBrowserLabel_visited = true;
        String getBrowserLabel_value = getBrowserLabel_compute();
        getBrowserLabel_visited = false;
        return getBrowserLabel_value;
    }
    private String getBrowserLabel_compute() {  		
		return "PRDServiceFMDescription";
	}

    protected boolean getAssemblyLabel_visited = false;

    public String getAssemblyLabel() {
        if(getAssemblyLabel_visited)
            throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
        getAssemblyLabel_visited = true;
        String getAssemblyLabel_value = getAssemblyLabel_compute();
        getAssemblyLabel_visited = false;
        return getAssemblyLabel_value;
    }
    /**
     * Falls back to the GroupInfo label only when no ID has been set.
     */
    private String getAssemblyLabel_compute() {
		if (getID() != null)
			return getID();
		else
			return super.getAssemblyLabel();
	}

    // Parameters currently being evaluated, to detect circular lookups.
    protected java.util.Set lookupCommand_String_visited = new java.util.HashSet(4);

    /**
     * The guard is keyed by id, so lookups of different ids may nest, but a lookup of an id that
     * is already being resolved on this node throws.
     */
    public ControlInfo lookupCommand(String id) {
        Object _parameters = id;
        if(lookupCommand_String_visited.contains(_parameters))
            throw new RuntimeException("Circular definition of attr: lookupCommand in class: ");
        lookupCommand_String_visited.add(_parameters);
        ControlInfo lookupCommand_String_value = lookupCommand_compute(id);
        lookupCommand_String_visited.remove(_parameters);
        return lookupCommand_String_value;
    }
    /**
     * Asks each ControlInfo in list order and returns the first result that is a CommandInfo;
     * results of other types are skipped, and null means no command matched.
     */
    private ControlInfo lookupCommand_compute(String id) {
		for(int i=0;i<getNumControlInfo();i++)
		{
			ControlInfo ci = getControlInfo(i).lookupCommand(id);
			if(ci instanceof CommandInfo)
				return ci;
		}
		
		return null;
    }

    protected boolean getPrettyString_visited = false;

    public String getPrettyString() {
        if(getPrettyString_visited)
            throw new RuntimeException("Circular definition of attr: getPrettyString in class: ");
        getPrettyString_visited = true;
        String getPrettyString_value = getPrettyString_compute();
        getPrettyString_visited = false;
        return getPrettyString_value;
    }
    /**
     * Prefixes the GroupInfo rendering, for example giving "Synthesized Service: " followed by the
     * group's text.
     */
    private String getPrettyString_compute() {
        return "Synthesized Service: " + super.getPrettyString();
    }}
