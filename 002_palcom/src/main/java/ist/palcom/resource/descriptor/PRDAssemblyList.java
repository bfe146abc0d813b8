package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A list of PRDAssembly items that may contain versions of the same assembly<br>
 * The version is a string on the form creatingURN;initialTimestamp;parentURN;parentTimestamp;logicalVersion;updatingURN;updatingTimestamp
 */
public class PRDAssemblyList extends PRDSecondOrderList implements Cloneable {
    /**
     * Also clears the getAssemblyLabel guard, so a flush leaves the attribute evaluable again even
     * if an earlier evaluation never reset it.
     */
    public void flushCache() {
        super.flushCache();
        getAssemblyLabel_visited = false;
    }
    @SuppressWarnings({"unchecked", "cast"})
    public Object clone() throws CloneNotSupportedException {
        PRDAssemblyList node = (PRDAssemblyList)super.clone();
        // A clone must not inherit a guard that was set while the original was mid-evaluation, or
        // its first getAssemblyLabel call would throw.
        node.getAssemblyLabel_visited = false;
        return node;
    }
    @SuppressWarnings({"unchecked", "cast"})
    public ASTNode copy() {
      try {
          PRDAssemblyList node = (PRDAssemblyList) clone();
          // Only the child array is duplicated, so the copy can reassign slots without touching
          // the original's array; the child nodes themselves stay shared until fullCopy replaces
          // them.
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      // Reached only when clone throws; callers then receive null.
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
    }
    @SuppressWarnings({"unchecked", "cast"})
    public ASTNode fullCopy() {
      PRDAssemblyList res = (PRDAssemblyList) copy();
      for(int i = 0; i < getNumChild(); i++) {
        ASTNode node = getChildNoTransform(i);
        if(node != null) node = node.fullCopy();
        res.setChild(node, i);
      }
      return res;
    }
    
    public boolean isAboutTheSameEntityAs(PRDData info) {
      // TODO Check for similar id
      System.out.println("Warning! PRDAssemblyList.isAboutTheSameEntityAs only does reference comparison");
      // Identity only: an equal but distinct list is never treated as the same entity.
      return info == this;
    }
  
    public Object[] getChildArray() {
      return getPRDAssemblyList().getChildArray();
    }
    
    /**
     * Create a PRDAssemblyList with a single AssemblyInfo
     * @param initialVer
     */
    public PRDAssemblyList(PRDAssembly initialVer) {
      // The list's own version becomes the initial assembly's base version, i.e.
      // "creatingURN;initialTimestamp".
      this(new List(), initialVer.getFormat(), initialVer.getName(), initialVer.getBaseVersion());
      addPRDAssembly(initialVer);
    }
    
    public PRDAssemblyList(String format) {
      this();
      setFormat(format);
    }
    
    
    /**
     * @return The URN of the node that originally created this set of assembly versions
     */
    public String getCreatingURN() {
      return getVersionPart(IDX_creatingURN); 
    }
    
    /**
     * @return The timestamp when this assembly was first created
     */
    public String getInitialTimestamp() {
      return getVersionPart(IDX_initialTS);      
    }
    
    /**
     * @return The version number/string as it appears in the name of the assembly
     */
    public String getLogicalVersion() {
      return getVersionPart(IDX_logicalName);
    }
    
    /**
     * @return The URN part of the parent version
     */
    public String getParentURN() {
      return getVersionPart(IDX_parentURN); 
    }
    
    
    /**
     * @return The timestamp part of the parent version
     */
    public String getParentTimestamp() {
      return getVersionPart(IDX_parentTS);
    }
    
    /**
     * @return The URN of the node that did the most recent update
     */
    public String getUpdatingURN() {
      return getVersionPart(IDX_updatingURN); 
    }
    
    /**
     * @return The timestamp of the most recent update
     */
    public String getUpdatingTimestamp() {
      return getVersionPart(IDX_updatingTS);
    }
    
    public static String tsStr() {
      return String.valueOf(ist.palcom.base.System.instance().time());
    }

    /**
     * Splits on ";", e.g. "u1;100;u2;90;2.0;u3;120" gives index 4 = "2.0". A null version or a
     * missing part returns the fixed text instead of throwing. String.split drops trailing empty
     * parts, so "u1;100;;" also counts as missing from index 2 on.
     */
    private String getVersionPart(int idx) {
      try {
          String[] split = getVersion().split(VERSION_DELIM);
          return split[idx];
      } catch (Exception e) {
        return "malformed version string";
      }
    }
    
    /**
     * @return the portion of the version string that describes the creation
     * of the version.
     */
    public String getBaseVersion() {
      // Example: "u1;100". A missing part is embedded as the malformed-version text, so two
      // malformed lists compare as related.
      return getCreatingURN() + VERSION_DELIM + getInitialTimestamp();
    }
  
    /**
     * @return the portion of the version string that describes the parent version
     * of the update.
     */
    public String getParentVersion() {
      // The first four version fields, e.g. "u1;100;u2;90".
      return getBaseVersion() 
        + VERSION_DELIM + getParentURN() 
        + VERSION_DELIM + getParentTimestamp();
    }

    /**
     * @param ai
     * @return TRUE If the given assembly information belongs to the same chain of updates
     */
    public boolean isRelatedTo(PRDAssembly ai) {
      // Relatedness means the same creator and initial timestamp; later fields are ignored.
      return this.getBaseVersion().equals(ai.getBaseVersion());
    }
    
    public boolean isRelatedTo(PRDAssemblyList ad) {
      return getBaseVersion().equals(ad.getBaseVersion());
    }
    
    /**
     * @param ai - The assembly information to be added to this list of versions
     * @return TRUE if the info was added - false if it wasn't related to the updates, hence not added! 
     * @throws IllegalArgumentException If the given assembly has not the same format as this list
     */
    public boolean addVersion(PRDAssembly ai) {
      // Checked before relatedness, so an unrelated assembly with another format throws instead of
      // returning false. A null format on this list raises NullPointerException.
      if(!getFormat().equals(ai.getFormat())) {
        throw new IllegalArgumentException("addVersion: Format mismatch");
      }
      
      // With items present, relatedness is judged against the first item, not against this list's
      // version string.
      if( getNumPRDAssembly() > 0 ) {
        if( getPRDAssembly(0).isRelatedTo(ai) ) {
          addPRDAssembly(ai);
          return true;
        }
      } else if( getName() == null || "".equals(getName()) ){
        // Special case: No items yet - set the base assembly info attributes first
        setName(ai.getName());
        // Version is set to the base part only, matching what isRelatedTo compares.
        setVersion(ai.getBaseVersion());
        addPRDAssembly(ai);
        return true;
      }
      
      return false;
    }
    
    /**
     * isNewVersion checks if a given PRDAssembly is related to the current PAL and not already in the list.
     * @param ai - The assembly descriptor to candidate for insertion
     * @return TRUE if this list can use the descriptor to represent a new version of the palets in question
     */
    public boolean isNewVersion(PRDAssembly ai) {
      return isRelatedTo(ai) && !hasPRDAssembly(ai);
    }
    
    /**
     * isUpdate is a candidacy check for the addVersion method
     * @param ai
     * @return TRUE if ai is not in the list and is an update of one of its versions
     */
    public boolean isUpdate(PRDAssembly ai) {
      // Duplicates are rejected before the update scan, so re-adding a known version is never an
      // update.
      if( hasPRDAssembly(ai) ) {
        return false;
      }
      
      // Check if ai is in fact an update of the current set:
      boolean result = false;
      for(int i=0; i<getNumPRDAssembly(); i++) {
        PRDAssembly tmp = getPRDAssembly(i);
        if(tmp.isUpdate(ai)) {
          result = true;
          break;
        }
      }
      return result;
    }
    

    /**
     * updateIfNewer takes the given AssemblyInfo and adds it as a new version on the list IF 
     * it is an update of a version in the list. 
     * @param ai - AssemblyInfo to be added as an update to the existing versions.
     * @return false if the ai was not an update, and the list is unchanged, else true.
     */
    public boolean updateIfNewer(PRDAssembly ai) {
      // The result reflects isUpdate only; addVersion can still decline the item or throw on a
      // format mismatch.
      boolean result = isUpdate(ai);
      if(result) {
        addVersion(ai); 
      }
      return result;
    }
    
    public boolean hasPRDAssembly(PRDAssembly ai) {
      boolean result = false;
      
      // Check if ai is already in the versionSet:
      for(int i=0; i<getNumPRDAssembly(); i++) {
        PRDAssembly tmp = getPRDAssembly(i);
        // Membership uses the candidate's equals, not reference identity.
        if(ai.equals(tmp)) {
          result = true;
          break;
        }
      }
      return result;
    }
    
    /**
     * @param ad
     * @return A list of the assembly info in the given list that does not exist
     * in this list. Empty if the lists are not related.
     */
    public java.util.List diffAdded(PRDAssemblyList ad) {
      // Order follows the given list; the result is empty when the lists are unrelated.
      ArrayList al = new ArrayList();
      if(isRelatedTo(ad)) {
        for(int i=0; i<ad.getNumPRDAssembly(); i++) {
          PRDAssembly ai = ad.getPRDAssembly(i); 
          if(!this.hasPRDAssembly(ai)) {
            al.add(ai);
          }
        }
      }
      
      return al;
    }
    
    /**
     * Take assembly descriptions not already in this list and add them
     * @param ad
     */
    public void mergeAddedVersionsFrom(PRDAssemblyList ad) {
      // Each item still passes through addVersion, which may skip it or throw on a format
      // mismatch.
      java.util.List diff = diffAdded(ad);
      Iterator iter = diff.iterator();
      while( iter.hasNext() ) {
        PRDAssembly ai = (PRDAssembly) iter.next();
        addVersion(ai);
      }
      
    }    
    
    public void writeAttributes(KXmlSerializer serializer) throws IOException {
        serializer.attribute(null, "format", getFormat());
        serializer.attribute(null, "name",   getName());
        serializer.attribute(null, "version", getVersion());
    }
  
    /**
     * @return <code>PRDAssemblyList</code>
     */
    public String getTagName() {
       return "PRDAssemblyList";
    }
    /**
     * Absent attributes set the field to null.
     */
    public void initializeFromElement(XmlPullParser parser) {
       setFormat(parser.getAttributeValue(null, "format"));
       setName(parser.getAttributeValue(null, "name"));
       setVersion(parser.getAttributeValue(null, "version"));
    }
    public void addChildFromXMLElement(XMLRepresentable child) {
      // Children of any other type are silently dropped.
      if(child instanceof PRDAssembly) addPRDAssembly((PRDAssembly)child);
    }
    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
        serializer.startTag(null , getTagName());
        writeAttributes(serializer);
        for(int i = 0; i < getNumPRDAssembly(); i++) {
          PRDAssembly aInfo = getPRDAssembly(i);
          aInfo.writeXMLElement(serializer);
        }
        serializer.endTag(null , getTagName());
    }

// Indexes of the parts of the version string
private static final int IDX_creatingURN = 0;
private static final int IDX_initialTS = 1;
private static final int IDX_parentURN = 2;
private static final int IDX_parentTS = 3;
private static final int IDX_logicalName = 4;
private static final int IDX_updatingURN = 5;
private static final int IDX_updatingTS = 6;
public static final String VERSION_DELIM = ";";

    public int getNumPRDAssembly() {
        return getPRDSecondOrderList().getNumChild();
    }
    public List getPRDAssemblyList() {
        return getPRDSecondOrderList();
    }
    public PRDAssembly getPRDAssembly(int i) {
        return (PRDAssembly) getPRDSecondOrderList().getChild(i);
    }
    public void addPRDAssembly(PRDAssembly node) {
        List list = getPRDSecondOrderList();
        
        // Appends by setting the slot one past the current end.
        list.setChild(node, list.getNumChild()); 
    }
    public void setPRDAssembly(PRDAssembly node, int i) {
        List list = getPRDSecondOrderList();
        
        list.setChild(node, i); 
    }
    public PRDAssemblyList() {
        
        // Slot 0 always holds the list of assemblies; format, name and version are plain fields,
        // copied by clone and not by the child loop in fullCopy.
        setChild(new List(), 0);
        
    }
    public PRDAssemblyList(List p0, String p1, String p2, String p3) {
        setChild(p0, 0);
        setFormat(p1);
        setName(p2);
        setVersion(p3);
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
        return (PRDSecondOrder) getPRDSecondOrderList().getChild(i);
    }
    public void addPRDSecondOrder(PRDSecondOrder node) {
        List list = getPRDSecondOrderList();
        list.setChild(node, list.getNumChild()); 
    }
    public void setPRDSecondOrder(PRDSecondOrder node, int i) {
        List list = getPRDSecondOrderList();
        list.setChild(node, i); 
    }
    public List getPRDSecondOrderList() {
        return (List) getChild(0);
    }
    public List getPRDSecondOrderListNoTransform() {
        return (List) getChildNoTransform(0);
    }
    
      public void setFormat(String value) {
        tokenString_Format = value;
      }
      
    
      public String getFormat() { return tokenString_Format; }
      
    
      public void setName(String value) {
        tokenString_Name = value;
      }
      
    
      public String getName() { return tokenString_Name; }
      
    
      public void setVersion(String value) {
        tokenString_Version = value;
      }
      
    
      public String getVersion() { return tokenString_Version; }
      
    private String tokenString_Format;
    private String tokenString_Name;
    private String tokenString_Version;
    protected boolean getAssemblyLabel_visited = false;
    /**
     * Re-entering while the label is being computed is a circular definition and throws
     * RuntimeException.
     */
    public String getAssemblyLabel() {
      if(getAssemblyLabel_visited) {
        throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
      }
      getAssemblyLabel_visited = true;
      String getAssemblyLabel_value = getAssemblyLabel_compute();
      getAssemblyLabel_visited = false;
      return getAssemblyLabel_value;
    }
    private String getAssemblyLabel_compute() {  return getName();  }
}
