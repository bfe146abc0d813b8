/*
 * Keeps an ordered list of assembly versions that share one base version, along with the list's
 * own format, name and version strings. The version string is split on ';' and read by position to
 * get the creator, timestamp, parent and updater parts, and the base and parent versions are
 * rebuilt from those parts. New assemblies go through addVersion, which checks the format and
 * checks relatedness against the first stored assembly. isUpdate, updateIfNewer, diffAdded and
 * mergeAddedVersionsFrom build on addVersion and hasPRDAssembly. As a tree node, its only child is
 * the List of assemblies, and it is written to and read from XML with format, name and version
 * attributes.
 */
package ist.palcom.resource.descriptor;

import org.kxml2.io.KXmlSerializer;

/**
 * List of versions of an assembly, all sharing the same base version.
 */
public class PRDAssemblyList extends PRDSecondOrderList implements Cloneable {
	/**
	 * Indexes in version string
	 */
	private static final int IDX_creatingURN = 0;
	/**
	 * Version parts are read at these positions after splitting on VERSION_DELIM. For example,
	 * "a;b;c;d;e;f;g" gives creator a, initial timestamp b, parent c and d, logical name e, and
	 * updater f and g.
	 */
	private static final int IDX_initialTS = 1;
	// parent version elements
	private static final int IDX_parentURN = 2;
	private static final int IDX_parentTS = 3;
	
	private static final int IDX_logicalName = 4;
	// update version elements
	private static final int IDX_updatingURN = 5;
	private static final int IDX_updatingTS = 6;
	
	/**
	 * Used both to split the version string and to join the base and parent versions; String.split
	 * treats it as a regular expression, in which ';' has no special meaning.
	 */
	public static final String VERSION_DELIM = ";";
    
	/**
	 * Clears the recursion guard of getAssemblyLabel along with the inherited cache.
	 */
	public void flushCache() {
      super.flushCache();
      getAssemblyLabel_visited = false;
    }
	public Object clone() throws CloneNotSupportedException {
      // The clone starts with the guard cleared, so a copy made while getAssemblyLabel is running
      // can still compute its own label.
      PRDAssemblyList node = (PRDAssemblyList)super.clone();
      node.getAssemblyLabel_visited = false;
      return node;
    }
    public ASTNode copy() {
      try {
          // Only the children array is cloned, so the copy's slots can be reset without touching
          // this node while the child nodes stay shared; on failure an error is printed and null
          // is returned.
          PRDAssemblyList node = (PRDAssemblyList) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
    }
    public ASTNode fullCopy() {
      PRDAssemblyList res = (PRDAssemblyList) copy();
      // Replaces every child slot of the copy with a deep copy, and null slots stay null.
      for(int i = 0; i < getNumChild(); i++) {
        ASTNode node = getChildNoTransform(i);
        if(node != null) node = node.fullCopy();
        res.setChild(node, i);
      }
      return res;
    }
	
    public boolean isAboutTheSameEntityAs(PRDData info) {
    	// Prints a warning on every call and is true only for this very object.
    	System.out.println("Warning! PRDAssemblyList.isAboutTheSameEntityAs only does reference comparison");
    	return info == this;
    }
    
    public Object[] getChildArray() {
    	// Delegates to the List child that holds the assemblies.
    	return getPRDAssemblyList().getChildArray();
    }
    
	/**
	 * Create a new PRDAssemblyList with the given assembly as the first element
	 */
	public PRDAssemblyList(PRDAssembly initialVer){
		// Takes format and name from the given assembly and uses the assembly's base version as
		// the list's own version string.
		this(new List(), initialVer.getFormat(), initialVer.getName(), initialVer.getBaseVersion());
		addPRDAssembly(initialVer);
	}
	
	public PRDAssemblyList(String format) {
		this();
		setFormat(format);
	}

	
	public String getCreatingURN(){
		return getVersionPart(IDX_creatingURN);
	}
	
	public String getInitialTimestamp(){
		return getVersionPart(IDX_initialTS);
	}
	
	/**
	 * @return logical name part of the version string
	 */
	public String getLogicalVersion(){
		//       i.e. : 123456;675849273;urn:palcom:maker1:product1;72468747;logicalname123
		return getVersionPart(IDX_logicalName);
	}
	
	public String getParentURN(){
		return getVersionPart(IDX_parentURN);
	}
	
	public String getParentTimestamp(){
		return getVersionPart(IDX_parentTS);
	}
	
    public String getUpdatingURN() {
    	return getVersionPart(IDX_updatingURN);
    }
    public String getUpdatingTimestamp() {
    	return getVersionPart(IDX_updatingTS);
    }
    
	/**
	 * 
	 * @return current platform time in string format
	 */
    protected static String tsStr(){
		// Reads the time from the platform singleton and renders it in decimal.
		return String.valueOf(ist.palcom.base.System.instance().time());
	}
    
    private String getVersionPart(int idx){
    	try{
        	// Any failure returns the fixed text below instead of throwing: a null version
        	// (NullPointerException) or fewer parts than idx (ArrayIndexOutOfBoundsException).
        	// split drops trailing empty parts, so "a;b;;" has only two parts.
        	String[] split = getVersion().split(VERSION_DELIM);
        	return split[idx];
    	} catch (Exception e) {
    		return "malformed version string";
    	}
    }
	
	/**
	 * Base version (creator + initial timestamp)
	 */
	public String getBaseVersion(){
		// For example, version "a;b;c;d" gives "a;b", while a malformed version gives the error
		// text twice, joined by ';'.
		return getCreatingURN() + VERSION_DELIM + getInitialTimestamp();
	}
	
	public String getParentVersion(){
		// Extends the base version with the two parent parts, so "a;b;c;d;e" gives "a;b;c;d".
		return getBaseVersion() + VERSION_DELIM + getParentURN() + VERSION_DELIM + getParentTimestamp();
	}
	
	public boolean isRelatedTo(PRDAssembly ai){
		return getBaseVersion().equals(ai.getBaseVersion());
	}

	public boolean isRelatedTo(PRDAssemblyList ad){
		return getBaseVersion().equals(ad.getBaseVersion());
	}
	
	public boolean addVersion(PRDAssembly ai){
		// The list's own format is the receiver of equals, so it must be set first; a mismatch
		// throws instead of returning false.
		if (!this.getFormat().equals(ai.getFormat())){
			throw new IllegalArgumentException("addVersion: Format mismatch");
		}
		if (getNumPRDAssembly() > 0){
			// Relatedness is checked only against the first stored assembly, and duplicates are
			// not rejected here.
			if (getPRDAssembly(0).isRelatedTo(ai)){
				addPRDAssembly(ai);
				return true;
			}
		} else if (getName() == null || "".equals(getName())){
			setName(ai.getName());
			setVersion(ai.getBaseVersion());
			addPRDAssembly(ai);
			return true;
		}
		return false;
	}
	
	/**
	 * Checks if PRDAssembly is related to this assembly and doesn't exist before adding.
	 */
	public boolean isNewVersion(PRDAssembly ai){
		// Compares against this list's own base version, not the first element's as addVersion
		// does.
		return isRelatedTo(ai) && !hasPRDAssembly(ai);
	}


	/**
	 * Returns true if the given assembly is not in this list and is an update
	 * of one of the versions in it.
	 */
	public boolean isUpdate(PRDAssembly ai){
	    // An assembly already present never counts as an update, even if a stored version would
	    // accept it.
	    if (hasPRDAssembly(ai))
	        return false;
    	for (int i = 0; i < getNumPRDAssembly(); i++){
    		PRDAssembly tmp = getPRDAssembly(i);
    		// Each stored version decides through PRDAssembly.isUpdate, and the first one that
    		// accepts ends the scan.
    		if (tmp.isUpdate(ai)) {
    		    return true;
    		}
    	}
    	return false;
	}
    
	/**
	 * Adds the given assembly if it is an update.
	 * @return true if it was an update
	 */
	public boolean updateIfNewer(PRDAssembly ai){
		// The return value is isUpdate's answer alone; whether addVersion actually appended is not
		// checked.
		boolean result = isUpdate(ai);
		if (result)
			addVersion(ai);
		return result;
	}
    

	public boolean hasPRDAssembly(PRDAssembly ai){
    	for (int i = 0; i < getNumPRDAssembly(); i++){
    		PRDAssembly tmp = getPRDAssembly(i);
    		// The argument is the receiver of equals, so ai must not be null; the scan is linear.
    		if (ai.equals(tmp)){
    			return true;
    		}
    	}
    	return false;
	}
	
	
	/**
	 * @return the assemblies of ad that are not in this list, if ad is related
	 */
	public java.util.List diffAdded(PRDAssemblyList ad){
		java.util.ArrayList al = new java.util.ArrayList();
		// An unrelated list gives an empty result rather than an error, and added items keep ad's
		// order.
		if (this.isRelatedTo(ad)){
        	for (int i = 0; i < ad.getNumPRDAssembly(); i++){
        		PRDAssembly ai = ad.getPRDAssembly(i);
        		if (!hasPRDAssembly(ai))
        			al.add(ai);
        	}
		}
		return al;
	}
	
	/**
	 * Adds the PRDAssemblies in the given AD that are not included in this one.
	 */
	public void mergeAddedVersionsFrom(PRDAssemblyList ad){
		java.util.List diff = diffAdded(ad);
		java.util.Iterator iter = diff.iterator();
		while (iter.hasNext()){
			PRDAssembly ai = (PRDAssembly)iter.next();
			// Each item goes through addVersion, so a format mismatch throws partway through and
			// leaves the earlier items appended.
			addVersion(ai);
		}
	}
    
    
    public void writeAttributes(KXmlSerializer serializer) throws java.io.IOException {
    	serializer.attribute(null, "format", getFormat());
    	serializer.attribute(null, "name", getName());
    	serializer.attribute(null, "version", getVersion());
    }

	public String getTagName() {
        return "PRDAssemblyList";
    }
    
    /**
     * Reads the same three attributes that writeAttributes writes.
     */
    public void initializeFromElement(org.xmlpull.v1.XmlPullParser parser) {
    	setFormat( parser.getAttributeValue(null, "format") );
    	setName( parser.getAttributeValue(null, "name") );
    	setVersion( parser.getAttributeValue(null, "version") );
    }

    public void addChildFromXMLElement(ist.palcom.xml.XMLRepresentable child) {
    	// Children that are not PRDAssembly are ignored.
    	if (child instanceof PRDAssembly){
    		addPRDAssembly((PRDAssembly)child);
    	}
    }

    public void writeXMLElement(KXmlSerializer serializer) throws java.io.IOException{
    	// Writes the start tag, then the attributes, then each assembly in list order, then the
    	// end tag; the attributes must be written right after startTag, before any child element.
    	serializer.startTag(null, getTagName());
    	writeAttributes(serializer);
    	for (int i = 0; i < getNumPRDAssembly(); i++){
    		PRDAssembly aInfo = getPRDAssembly(i);
    		aInfo.writeXMLElement(serializer);
    	}
    	serializer.endTag(null, getTagName());
    }
  public int getNumPRDAssembly() {
    // Child 0 is the List of assemblies, and the PRDSecondOrder accessors below read and write the
    // same list.
    return getPRDSecondOrderList().getNumChild();
  }
  public List getPRDAssemblyList() {
    return getPRDSecondOrderList();
  }
  public PRDAssembly getPRDAssembly(int i) {
    return (PRDAssembly)getPRDSecondOrderList().getChild(i);
  }
  public void addPRDAssembly(PRDAssembly node) {
    List list = (List)getPRDSecondOrderList();
    // Appends by setting the slot one past the last child.
    list.setChild(node, list.getNumChild());
  }
  public void setPRDAssembly(PRDAssembly node, int i) {
    List list = (List)getPRDSecondOrderList();
    list.setChild(node, i);
  }

		
  public PRDAssemblyList() {
    // Starts with an empty assembly list and null format, name and version.
    setChild(new List(), 0);
  }

	
  public PRDAssemblyList(List list, String format, String name, String version) {
    setChild(list, 0);
    this.setFormat(format);
    this.setName(name);
    this.setVersion(version);
  }

	protected int numChildren() {
		return 1;
	}

	public void setPRDSecondOrderList(List list) {
    setChild(list, 0);
  }
  public int getNumPRDSecondOrder() {
    return getPRDSecondOrderList().getNumChild();
  }
  public PRDSecondOrder getPRDSecondOrder(int i) {
    return (PRDSecondOrder)getPRDSecondOrderList().getChild(i);
  }
  public void addPRDSecondOrder(PRDSecondOrder node) {
    List list = (List)getPRDSecondOrderList();
    list.setChild(node, list.getNumChild());
  }
  public void setPRDSecondOrder(PRDSecondOrder node, int i) {
    List list = (List)getPRDSecondOrderList();
    list.setChild(node, i);
  }

	public List getPRDSecondOrderList() {
    return (List)getChild(0);
  }

	public List getPRDSecondOrderListNoTransform() {
    return (List)getChildNoTransform(0);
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

	protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
      // Re-entry while a computation is running throws instead of recursing forever; the flag is
      // reset only when the compute call returns normally.
      if(getAssemblyLabel_visited) throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
      getAssemblyLabel_visited = true;
      String getAssemblyLabel_value = getAssemblyLabel_compute();
      getAssemblyLabel_visited = false;
      return getAssemblyLabel_value;
  }
  /**
   * The label is just the list's name.
   */
  private String getAssemblyLabel_compute() { return getName(); }

}
