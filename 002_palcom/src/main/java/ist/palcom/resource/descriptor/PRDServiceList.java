package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class PRDServiceList extends PRDSecondOrderList implements Cloneable {
  /**
   * @apilevel internal
   */
  public void flushCache() {
    super.flushCache();
  }
  /**
   * @apilevel internal
   */
  public Object clone() throws CloneNotSupportedException {
    PRDServiceList node = (PRDServiceList) super.clone();
    return node;
  }
  /**
   * @apilevel internal
   * @return The new node after cloning
   */
  public ASTNode copy() {
    try {
      PRDServiceList node = (PRDServiceList) clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  /**
   * Create a deep copy of the AST subtree at this node. The copy is dangling, i.e. has no parent.
   * @return The new node after cloning the whole subtree.
   */
  public ASTNode fullCopy() {
    PRDServiceList res = (PRDServiceList) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
	// constructor that also initializes the parentURN value.
	public PRDServiceList(URN parentURN) {
		// this() runs first so child 0 already holds an empty List and _node is named before the
		// URN is recorded.
		this();
		setParentURN(parentURN);
	}
		
  public URN getDeviceURN() {
		// A list without a parent URN has no device, so null is returned instead of dereferencing.
		if (getParentURN() == null) {
			return null;
		}
		return getParentURN().getDeviceURN();
	}
	
	public PRDService getPRDService(URN urn) {
		for (int i = 0; i < getNumPRDService(); i++) {
			// Linear search, first match wins; urn must be non-null, and services whose URN is
			// null never match.
			if (urn.equals(getPRDService(i).getURN())) {
				return getPRDService(i);
			}
		}
			
		return null;
	}
	
	public boolean isAboutTheSameEntityAs(PRDData data) {
		if (data == null) {
			return false;
		}
		
		// Two service lists describe the same entity when their parent URNs match; their contents
		// are not compared.
		if (data instanceof PRDServiceList) {
			PRDServiceList sl = (PRDServiceList)data;
			return safeEqual(sl.getParentURN(), getParentURN());
		}
		
		return false;
	}

	public PRDData getPRDDataThatEquals(PRDData data) {
	  // The list's own match, via super, is checked first, then each service in order; null if
	  // nothing matches.
	  PRDData anPRDData = super.getPRDDataThatEquals(data);
	  if (anPRDData != null) {
	    return anPRDData;
	  }
	  
	  for (int i = 0; i < getNumPRDService(); i++) {
	    anPRDData = getPRDService(i).getPRDDataThatEquals(data);
	    if (anPRDData != null) {
	      return anPRDData;
	    }
	  }
	    
	  return null;
	}
	
	public PRDData getPRDDataThatIsAboutTheSameEntityAs(PRDData data) {
	  PRDData anPRDData = super.getPRDDataThatIsAboutTheSameEntityAs(data);
	  if (anPRDData != null) {
	    return anPRDData;
	  }
	  
	  for (int i = 0; i < getNumPRDService(); i++) {
	    anPRDData = getPRDService(i).getPRDDataThatIsAboutTheSameEntityAs(data);
	    if (anPRDData != null) {
	      return anPRDData;
        }
      }

		return null;
	}

	public boolean equals(Object o) {
		if (o instanceof PRDServiceList) {
			PRDServiceList sl = (PRDServiceList)o;

			// Equal lists need the same parent URN and the same services in the same order.
			if (!safeEqual(sl.getParentURN(), getParentURN())) {
				return false;
			}

			if (sl.getNumPRDService() != getNumPRDService()) {
				return false;
			}

			for (int i = 0; i < getNumPRDService(); i++) {
				if (!sl.getPRDService(i).equals(getPRDService(i))) {
					return false;
				}
			}
			
			return true;
		}

		return false;
	}
	
	public int hashCode() {
		// Uses the parent URN only, which stays consistent with equals since equal lists share
		// that URN.
		return getParentURN() == null ? 0 : getParentURN().hashCode();
	}

	public int getNumPRDService() {
		// Services live in the PRDSecondOrder list at child 0, so this count equals
		// getNumPRDSecondOrder().
		return getPRDSecondOrderList().getNumChild();
	}

	public PRDService getPRDService(int i) {
		// Casts each element, so the list must hold only PRDService nodes when read through this
		// accessor.
		return (PRDService) getPRDSecondOrderList().getChild(i);
	}

	public void addPRDService(PRDService node) {
		List list = getPRDSecondOrderList();
		// Appends by writing at the index one past the current last child.
		list.setChild(node, list.getNumChild());
	}

	public void setPRDService(PRDService node, int i) {
		List list = getPRDSecondOrderList();
		list.setChild(node, i);
	}

  /**
   * @aspect Serialization
   * 
   */
  public String getTagName() {
    return "PRDServiceList";
  }
  public void initializeFromElement(XmlPullParser parser) {
    String deviceID = parser.getAttributeValue(null, "parentURN");

	  // Both attributes are optional; a missing one leaves its child slot null.
	  if (deviceID != null) {
			setParentURN(new URN(deviceID));
		}

    String parentLocalSID = parser.getAttributeValue(null, "ls");
    
    if (parentLocalSID != null) {
      setParentLocalSID(new LocalSID(parentLocalSID));
    }
  }
	public void addChildFromXMLElement(XMLRepresentable child) {
		// Child elements of any other type are ignored.
		if (child instanceof PRDService) {
			addPRDService((PRDService)child);
		}
	}
  public void writeXMLElement(KXmlSerializer serializer)
	throws IOException {
	serializer.startTag(null, getTagName());
	// Attributes go before the nested service elements, since an XML serializer accepts attributes
	// only while the start tag is still open.
	if (getParentURN() != null) {
	  serializer.attribute(null, "parentURN", getParentURN().toString());
	}

	if (getParentLocalSID() != null) {
	  serializer.attribute(null, "ls", getParentLocalSID().getString());
	}
	
	for (int i = 0; i < getNumPRDService(); i++) {
	  getPRDService(i).writeXMLElement(serializer);
	}
	
	serializer.endTag(null, getTagName());
  }
  /**
   * Initializes the child array to the correct size.
   * Initializes List and Optional children to the default value (empty list).
   * @apilevel internal
   */
  public void refined_PalcomResourceDescriptor_PRDServiceList() {
  // Child 0 starts as an empty List; the parent URN (1) and parent LocalSID (2) start as null.
  setChild(new List(), 0);
    setChild(null, 1);
    setChild(null, 2);
  }
  /**
   * Initializes the child array to the correct size.
   * Initializes List and Optional children to the default value (empty list) for
   * those children contained in this concrete node subclass.
   * @apilevel internal
   */
  public PRDServiceList(List p0, URN p1, LocalSID p2) {
    // Sets the children directly, so unlike the URN constructor this does not record "urn" on
    // _node or name the node.
    setChild(p0, 0);
    setChild(p1, 1);
    setChild(p2, 2);
  }
  /**
   * @apilevel internal
   */
  protected int numChildren() {
    return 3;
  }
  /**
   * @apilevel internal
   */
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
  /**
   * @apilevel internal
   */
  public List getPRDSecondOrderList() {
    return (List) getChild(0);
  }
  /**
   * Retrieves the child at index 0, but does not trigger any node transformations.
   * This can be used to modify the tree without triggering node transformations.
   * @apilevel low-level
   */
  public List getPRDSecondOrderListNoTransform() {
    return (List) getChildNoTransform(0);
  }
  /**
   * @apilevel internal
   */
  public void refined_PalcomResourceDescriptor_setParentURN(URN node) {
    setChild(node, 1);
  }
  /**
   * @apilevel internal
   */
  public URN getParentURN() {
    return (URN) getChild(1);
  }
  /**
   * Retrieves the child at index 1, but does not trigger any node transformations.
   * This can be used to modify the tree without triggering node transformations.
   * @apilevel low-level
   */
  public URN getParentURNNoTransform() {
    return (URN) getChildNoTransform(1);
  }
  /**
   * @apilevel internal
   */
  public void setParentLocalSID(LocalSID node) {
    setChild(node, 2);
  }
  /**
   * @apilevel internal
   */
  public LocalSID getParentLocalSID() {
    return (LocalSID) getChild(2);
  }
  /**
   * Retrieves the child at index 2, but does not trigger any node transformations.
   * This can be used to modify the tree without triggering node transformations.
   * @apilevel low-level
   */
  public LocalSID getParentLocalSIDNoTransform() {
    return (LocalSID) getChildNoTransform(2);
  }
  /**
   * Constructor
   */
  public PRDServiceList() {
    refined_PalcomResourceDescriptor_PRDServiceList();

    _node.setNodeName("PRDServiceList");
  }
  /**
   * @aspect SymbolTableNode
   * 
   */
	public void setParentURN(URN parentURN) {
	  refined_PalcomResourceDescriptor_setParentURN(parentURN);
 	  // A null URN clears the child but leaves any earlier "urn" value on _node as it was.
 	  if (getParentURN() != null) {
	    _node.getValueFunc().setValue("urn", getParentURN());
	  }
 	}
}
