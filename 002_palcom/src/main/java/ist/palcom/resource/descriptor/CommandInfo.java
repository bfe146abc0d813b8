/*
 * Describes one command a service offers or requests: string tokens for ID, help, direction and
 * name, plus a List child of ParamInfo entries. Parsing reads the direction attribute after the
 * superclass attributes, and each nested element is added as a ParamInfo; writeXMLElement writes
 * them back in the same order. The public setters for ID, help and direction also update the
 * separate _node object, while the refined_ setters only store the token. createInstance turns the
 * description into a Command with one Param per ParamInfo. equals, lookups and the browser label
 * are built from the same tokens and list, and each attribute method carries a re-entry guard that
 * flushCache and clone reset.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Information about a command offered to/requested from other 
 * <code>Service</code>s.<br>
 * In XML representation it is like this: <pre>
 *&lt;CommandInfo ... direction="..."&gt;
 *  &lt;ParamInfo ...&gt;*
 *&lt;/CommandInfo&gt;
 * </pre>
 */
public class CommandInfo extends ControlInfo implements Cloneable {	
	
	/** @apilevel internal */
	public void flushCache(){
		super.flushCache();
		getBrowserLabel_visited = false;
		lookupCommand_String_visited = new HashSet<Object>(4);
		lookupParam_String_visited = new HashSet<Object>(4);
		encloseInBraces_visited = false;
	}
	
	/** @apilevel internal */
	public Object clone() throws CloneNotSupportedException {
		CommandInfo node = (CommandInfo) super.clone();
		node.getBrowserLabel_visited = false;
		node.lookupCommand_String_visited = new HashSet<Object>(4);
		node.lookupParam_String_visited = new HashSet<Object>(4);
		node.encloseInBraces_visited = false;
		return node;
	}
	
	/** @apilevel internal */
	public ASTNode copy() {
		try {
			CommandInfo node = (CommandInfo) clone();
			if (children != null) node.children = children.clone();
			return node;
		} catch (CloneNotSupportedException e) {
			System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
			return null;
		}
	}
	
	/** @apilevel internal */
	public ASTNode fullCopy() {
		CommandInfo res = (CommandInfo) copy();
		for (int i = 0; i < getNumChild(); i++) {
			ASTNode node = this.getChildNoTransform(i);
			if (node != null) node = node.fullCopy();
			res.setChild(node, i);
		}
		return res;
	}
	
	/**
	 * Raw token storage; the refined_ setters write these fields directly and do not touch _node.
	 */
	private String tokenString_ID;
	private String tokenString_Help;
	private String tokenString_Direction;
	private String tokenString_Name;
	
	/**
	 * Creates a <code>CommandInfo</code> and assigns all the properties
	 * (<code>ParamInfo</code>s can be added later with
	 * <code>addParamInfo()</code>)
	 */
	public CommandInfo(String id,String direction){
		// Help and name are null and the parameter list starts empty; the ID still goes through
		// setID, so a non-null ID also renames _node.
		this(id, null, direction, null, new List());
	}

	public Object[] getChildArray(){
		// Returns null rather than an empty array when there are no parameters.
		if(getNumParamInfo()>0){
			return getParamInfoList().getChildArray();
		}
		
		return null;
	}

	/** The service of the network tree whose description holds this command, or null. */
	public Service parentService() {
		// The search starts at the parent, so the node itself is never tested; it returns null
		// when no ancestor is a Service.
		ASTNode p = getParent();
		while (p != null && !(p instanceof Service))
			p = p.getParent();
		return (Service) p;
	}

	public ControlItem createInstance() {
		// Each ParamInfo must produce a Param, or the cast fails. Params are added in the same
		// order as the ParamInfo list.
		Command instance = new Command(this, new List());
		for(int i=0;i<getNumParamInfo();i++){
			instance.addParam((Param) getParamInfo(i).createInstance());
		}
		return instance;
	}

	public boolean isAboutTheSameEntityAs(PRDData data) {
		// Being the same entity means full equality: the superclass check, then direction, then
		// every parameter.
		return this.equals(data);
	}
	
	
	
	public boolean equals(Object o){
		// The superclass comparison runs first, so any mismatch there ends the check before
		// direction or parameters are looked at.
		if(!super.equals(o))
			return false;
		
		if(o instanceof CommandInfo){
			CommandInfo c = (CommandInfo)o;
			//Check direction
			if(!PRDData.safeEqual(c.getDirection(), this.getDirection()))
				return false;
			//now params
			if(c.getNumParamInfo()!=this.getNumParamInfo())
				return false;
			// Parameters are compared by position, so the same parameters in a different order
			// make the commands unequal.
			for(int i=0;i<this.getNumParamInfo();i++)
				if(!c.getParamInfo(i).equals(this.getParamInfo(i)))
					return false;					
		}else
			return false;
		
		return true;
	}

	/** @apilevel internal */
	public String getTagName() {
		return "CommandInfo";
	}
	
	/** @apilevel internal */
	public void initializeFromElement(XmlPullParser parser){
		super.initializeFromElement(parser);
		// XmlPullParser returns null for an absent attribute; setDirection then stores null and
		// leaves _node unchanged.
		setDirection(parser.getAttributeValue(null,"direction"));
	}
	
	/** @apilevel internal */
	public void addChildFromXMLElement(XMLRepresentable child){
		addParamInfo((ParamInfo)child);
	}

	/** @apilevel internal */
	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		// The direction attribute must be written while the start tag is still open, before any
		// nested ParamInfo element.
		writeStartTagAndAttributes(serializer);
		// Skipped when null, so reading the output back also gives a null direction.
		if (getDirection() != null)
			serializer.attribute(null, "direction", getDirection());

		for(int i=0; i<getNumParamInfo(); i++)
			getParamInfo(i).writeXMLElement(serializer);				
		serializer.endTag(null, getTagName());
	}
	

	public CommandInfo() {
		super();
		setChild(new List(), 0);
	}

	public CommandInfo(String ID, String Help, String Direction, String Name, List paramInfoList) {
		super();
		// Both setID and setHelp rename _node, so a non-null help wins. Example: ID "c1" and help
		// "h" leave the node name as "CommandInfo - h".
		setID(ID);
		setHelp(Help);
		setDirection(Direction);
		setName(Name);
		setChild(paramInfoList, 0);
	}

	/**
	 * @apilevel low-level
	 */
	protected int numChildren() {
		return 1;
	}

	/** @apilevel internal */
	public void refined_PalcomResourceDescriptor_setID(String value) {
    // Stores the value only; setID is the variant that also renames _node.
    tokenString_ID = value;
	}

	/** @apilevel internal
	 */
	public String getID() { return tokenString_ID;    }

	/** @apilevel internal */
	public void refined_PalcomResourceDescriptor_setHelp(String value) {
		this.tokenString_Help =  value;
	}

	/** @apilevel internal
	 */
	public String getHelp() { return tokenString_Help; }

	/** @apilevel internal */
	public void refined_PalcomResourceDescriptor_setDirection(String value) {
		this.tokenString_Direction =  value;
	}

	/**
	 * Getter for property direction.
	 */
	public String getDirection() { return tokenString_Direction; }

	/** @apilevel low-level */
	public void setName(String value) {
		this.tokenString_Name =  value;
	}

	/**
	 * Getter for property name.
	 */
	public String getName() { return tokenString_Name; }

	/** @apilevel internal */
	public void setParamInfoList(List list) {
		setChild(list, 0);
	}

	/**
	 * Getter for property numParamInfo.
	 */
	public int getNumParamInfo() {
		return getParamInfoList().getNumChild();
	}

	/**
	 * Getter for getParamInfo.
	 */
	public ParamInfo getParamInfo(int i) {
		return (ParamInfo) getParamInfoList().getChild(i);
	}

	/**
	 * Add provided ParamInfo as new child.
	 */
	public void addParamInfo(ParamInfo node) {
		List list = getParamInfoList();
		list.setChild(node, list.getNumChild());
	}

	/**
	 * Setter for child in list.
	 */
	public void setParamInfo(ParamInfo node, int i) {
		List list = getParamInfoList();
		list.setChild(node, i);
	}

	/**
	 * Getter for property paramInfoList.
	 */
	public List getParamInfoList() {
		return (List) getChild(0);
	}

	/** @apilevel internal */
	public List getParamInfoListNoTransform() {
		return (List) getChildNoTransform(0);
	}


    /** @apilevel internal */
    public void setID(String ID){
    	refined_PalcomResourceDescriptor_setID(ID);
	    // Only a non-null ID changes the node name, so a null ID keeps whatever name was there
	    // before.
	    if(ID!=null)
	       _node.setNodeName(getTagName() + " - " + ID);
    }

    /** @apilevel internal */
    public void setHelp(String help){
    	refined_PalcomResourceDescriptor_setHelp(help);
    	// This overwrites any name set from the ID, because it is called after setID in the full
    	// constructor.
    	if(help!=null)
    	   _node.setNodeName(getTagName() + " - " + help);
    }

 	/** @apilevel internal */
    public void setDirection(String direc) { 
    	refined_PalcomResourceDescriptor_setDirection(direc);
    	if(direc!=null)
    		_node.getValueFunc().setValue("direction",direc);
    }

	protected boolean getBrowserLabel_visited = false;

	/**
	 * Get the string to be used for labelling the node in the browser
	 * 
	 * @attribute syn
	 */

	public String getBrowserLabel() {
		if (getBrowserLabel_visited) {
			throw new RuntimeException(
					"Circular definition of attr: getBrowserLabel in class: ");
		}
		getBrowserLabel_visited = true;
		String getBrowserLabel_value = getBrowserLabel_compute();
		getBrowserLabel_visited = false;
		return getBrowserLabel_value;
	}

	private String getBrowserLabel_compute() {
		// Example: ID "play" and direction "in" give "play [in]"; a null token is printed as
		// "null" by string concatenation.
		return getID() + " [" + getDirection() + "]";
	}

	protected Set lookupCommand_String_visited = new HashSet(4);

	/**
	 * @attribute syn
	 */

	public ControlInfo lookupCommand(String id) {
		Object _parameters = id;
		if (lookupCommand_String_visited.contains(_parameters)) {
			throw new RuntimeException(
					"Circular definition of attr: lookupCommand in class: ");
		}
		lookupCommand_String_visited.add(_parameters);
		ControlInfo lookupCommand_String_value = lookupCommand_compute(id);
		lookupCommand_String_visited.remove(_parameters);
		return lookupCommand_String_value;
	}

	private ControlInfo lookupCommand_compute(String id) {
		// The id argument must be non-null, because equals is called on it; the command matches
		// only itself.
		if (id.equals(this.getID()))
			return this;
		else
			return null;
	}

	protected Set lookupParam_String_visited = new HashSet(4);

	/**
	 * @attribute syn
	 */

	public ParamInfo lookupParam(String id) {
		Object _parameters = id;
		if (lookupParam_String_visited.contains(_parameters)) {
			throw new RuntimeException(
					"Circular definition of attr: lookupParam in class: ");
		}
		lookupParam_String_visited.add(_parameters);
		ParamInfo lookupParam_String_value = lookupParam_compute(id);
		lookupParam_String_visited.remove(_parameters);
		return lookupParam_String_value;
	}

	private ParamInfo lookupParam_compute(String id) {
		for (int i = 0; i < this.getNumParamInfo(); i++) {
			// Each ParamInfo searches itself with its own lookupParam; the instanceof test skips
			// null results, so the first real match is returned.
			Object o = this.getParamInfo(i).lookupParam(id);
			if (o instanceof ParamInfo) // will be null if not found
				return (ParamInfo) o;
		}
		return null;
	}

	protected boolean encloseInBraces_visited = false;

	/**
	 * Should I be written between braces (if I have children)
	 * 
	 * @attribute syn
	 */

	public boolean encloseInBraces() {
		if (encloseInBraces_visited) {
			throw new RuntimeException(
					"Circular definition of attr: encloseInBraces in class: ");
		}
		encloseInBraces_visited = true;
		boolean encloseInBraces_value = encloseInBraces_compute();
		encloseInBraces_visited = false;
		return encloseInBraces_value;
	}

	private boolean encloseInBraces_compute() {
		// Braces apply only when there is at least one parameter.
		return getNumParamInfo() > 0;
	}

}
