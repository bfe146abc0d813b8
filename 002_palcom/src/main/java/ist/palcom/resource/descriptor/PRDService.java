/*
 * Represents one service entry of a resource descriptor as a tree node. Plain strings and flags
 * sit in fields, while the selector, an Opt holding an optional PRDServiceFMDescription and the
 * URN sit in child slots 0, 1 and 2. initializeFromElement reads all of these from XML attributes
 * and writeXMLElement writes them back. The public setters for name, content type, role, selector
 * and URN also mirror non-null values into the shared `_node`. createServiceNode turns the
 * descriptor into a runtime Service chosen by content type and name.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class PRDService extends PRDSecondOrder implements Cloneable {
    /**
     * Role strings compared against getRole; isCustomer accepts both "customer" and "assembly", so
     * an assembly is also a customer, and a null role makes all three role tests false.
     */
    public static final String ROLE_PROVIDER = "provider";
    public static final String ROLE_CUSTOMER = "customer";
    public static final String ROLE_ASSEMBLY = "assembly";

    /**
     * Token values are plain fields rather than children, so copy and fullCopy carry them over
     * through Object.clone without any child handling.
     */
    private String tokenString_Name;
    private String tokenString_ContentType;
    private String tokenString_Role;

    public void flushCache() {
        super.flushCache();
    }
    public Object clone() throws CloneNotSupportedException {
        PRDService node = (PRDService)super.clone();
        return node;
    }
    /**
     * Shallow copy: the children array is cloned so the copy can have its slots replaced without
     * touching this node, but the child nodes themselves are shared; if cloning fails it prints an
     * error and returns null.
     */
    public ASTNode copy() {
      try {
          PRDService node = (PRDService)clone();
          if(children != null) node.children = children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + 
        getClass().getName() + "!");
      return null;
    }
    /**
     * Deep copy built on copy: each child slot is replaced by that child's own fullCopy, and null
     * slots stay null.
     */
    public ASTNode fullCopy() {
        PRDService res = (PRDService)copy();
        for(int i = 0; i < getNumChild(); i++) {
            ASTNode node = getChildNoTransform(i);
            if(node != null) node = node.fullCopy();
            res.setChild(node, i);
        }
        return res;
    }
    
    public Service createServiceNode()
    {
        Service tmps;
    
        // Example: content type "application/x-palcom-control+xml" with name "SelfTest" yields a
        // SelfTestService, the same type with name "Echo" yields a ControlService, and any other
        // or null content type yields a StreamingService.
        if ("application/x-palcom-control+xml".equals(getContentType()))
        {
            if (getName().equals("SelfTest"))
                tmps = new SelfTestService();
            else
                tmps = new ControlService();
        }
        else
        {
            tmps = new StreamingService();
        }
        
        // The new service keeps a reference to this descriptor, so later changes to these fields
        // are seen through it.
        tmps.setInfo(this);
        
        return tmps;
    }

    /**
     * Delegates to the service URN's own device part; a service with no URN has no device URN.
     */
    public URN getDeviceURN()
    {
        if (getURN() == null)
            return null;
        else
            return getURN().getDeviceURN();
    }

    public boolean isProvider()
    {
        return ROLE_PROVIDER.equals(getRole());
    }

    public boolean isCustomer()
    {
        return ROLE_CUSTOMER.equals(getRole()) || ROLE_ASSEMBLY.equals(getRole());
    }
    
    public boolean isAssembly()
    {
        return ROLE_ASSEMBLY.equals(getRole());
    }
    
    public boolean isConnectable()
    {
        // A service can only be connected when both a content type and a selector are known; the
        // role is not checked.
        return getContentType() != null && getSelector() != null;
    }
    
    /**
     * Identity is by URN alone, unlike equals: two services with the same URN but different names
     * are about the same entity yet not equal.
     */
    public boolean isAboutTheSameEntityAs(PRDData data)
    {
        if(data == null) return false;
        if(data instanceof PRDService) {
            PRDService s = (PRDService)data;
            return PRDData.safeEqual(s.getURN(), getURN());
        }
        else return false;
    }    
    
	/**
	 * Compares every token and the selector and URN, but not the optional FM description in child
	 * slot 1.
	 */
	public boolean equals(Object o)
    {
        if(o instanceof PRDService) {
            PRDService s = (PRDService)o;
            if(!PRDData.safeEqual(s.getName(), getName())) return false;
      		if(!PRDData.safeEqual(s.getContentType(), getContentType())) return false;
      		if(!PRDData.safeEqual(s.getRole(), getRole())) return false;
      		if(!PRDData.safeEqual(s.getURN(), getURN())) return false;
      		if(!PRDData.safeEqual(s.getSelector(), getSelector())) return false;
            if(s.getHasDesc() != getHasDesc()) return false;
            if(s.getRemoteConnect() != getRemoteConnect()) return false;
            if(s.getReliable() != getReliable()) return false;
            if(!PRDData.safeEqual(s.getVersionName(), getVersionName())) return false;
            if(!PRDData.safeEqual(s.getServiceHelpText(), getServiceHelpText())) return false;
                                                
            return true;
        }
        else return false;
    }
    
    /**
     * Hashes only the URN, so services that share a URN land in the same bucket however their
     * other fields differ; a null URN hashes to 0.
     */
    public int hashCode()
    {
        URN urn = getURN();
        return urn == null ? 0 : urn.hashCode();
    }
    
    public String getTagName() { return "PRDService"; }
    
    public void initializeFromElement(XmlPullParser parser)
    {
        // The superclass reads its own attributes first; this method then reads the
        // service-specific ones.
        super.initializeFromElement(parser);
        setContentType(parser.getAttributeValue(null, "contentType"));
        setRole(parser.getAttributeValue(null, "role"));
        
        // An absent selector is set to null explicitly, so re-initializing a reused node clears
        // any previous selector.
        String selectorString = parser.getAttributeValue(null, "selector");
        if(selectorString != null) {
            setSelector(new Selector(selectorString));
        } else {
            setSelector(null);
        }
        
        // An absent "urn" attribute also stores null rather than keeping the old URN.
        String urnString = parser.getAttributeValue(null, "urn");
        setURN(urnString != null ? new URN(urnString) : null);
        // The "hd", "rc" and "r" attributes must be present; any value other than "1", such as "0"
        // or "yes", reads as false.
        setHasDesc(parser.getAttributeValue(null, "hd").equals("1") ? true : false);
        setRemoteConnect(parser.getAttributeValue(null, "rc").equals("1") ? true : false);
        setReliable(parser.getAttributeValue(null, "r").equals("1") ? true : false);
        setVersionName(parser.getAttributeValue(null, "vn"));
        setServiceHelpText(parser.getAttributeValue(null, "h"));
    }

    public void writeXMLElement(KXmlSerializer serializer)
        throws IOException {
        // Null strings and a null selector or URN are left out, while the three flags are always
        // written as "1" or "0", which matches what initializeFromElement expects to find.
        serializer.startTag(null, getTagName());	
        
        super.writeAttributes(serializer);
        
        if (getContentType() != null)
            serializer.attribute(null, "contentType", getContentType());
        if (getRole() != null)
            serializer.attribute(null, "role", getRole());
        if (getSelector() != null)
            serializer.attribute(null, "selector", getSelector().toString());
        if (getURN() != null)
            serializer.attribute(null, "urn", getURN().toString());
        if (getHasDesc())
            serializer.attribute(null, "hd", "1");
        else
            serializer.attribute(null, "hd", "0");
            
        if (getRemoteConnect())
            serializer.attribute(null, "rc", "1");
        else
            serializer.attribute(null, "rc", "0");
            
        if (getReliable())
            serializer.attribute(null, "r", "1");
        else
            serializer.attribute(null, "r", "0");
            
        if (getVersionName() != null)
            serializer.attribute(null, "vn", getVersionName());
            
        if (getServiceHelpText() != null)
            serializer.attribute(null, "h", getServiceHelpText());
            
        serializer.endTag(null, getTagName());
    }
    /**
     * Slot 1 gets an empty Opt, so hasPRDServiceFMDescription answers false instead of needing a
     * null check; the selector and URN slots start null.
     */
    public PRDService(){
        super();


        setChild(null, 0);
        setChild(new Opt(), 1);
        setChild(null, 2);

    }
    /**
     * p0 to p2 are name, content type and role, and p3 to p5 fill child slots 0 to 2. p6 to p8 are
     * the hd, rc and r flags, and p9 and p10 are the version name and help text. The public
     * setters are used, so non-null values also reach `_node`.
     */
    public PRDService(
        String p0, 
        String p1, 
        String p2, 
        Selector p3, 
        Opt p4, 
        URN p5, 
        boolean p6, 
        boolean p7, 
        boolean p8, 
        String p9, 
        String p10) {
        setName(p0);
        setContentType(p1);
        setRole(p2);
        setChild(p3, 0);
        setChild(p4, 1);
        setChild(p5, 2);
        setHasDesc(p6);
        setRemoteConnect(p7);
        setReliable(p8);
        setVersionName(p9);
        setServiceHelpText(p10);
    }
    /**
     * Matches the three child slots used by the selector, FM description Opt and URN accessors.
     */
    protected int numChildren() {
        return 3;
    }

    /**
     * Raw store only; setName wraps this and also updates `_node`.
     */
    public void refined_PalcomResourceDescriptor_setName(String value) {
				tokenString_Name = value;
			}
    
    public String getName() {
        return tokenString_Name;
    }

    public void refined_PalcomResourceDescriptor_setContentType(String value) {
				tokenString_ContentType = value;
			}
    
    public String getContentType() {
        return tokenString_ContentType;
    }

    public void refined_PalcomResourceDescriptor_setRole(String value) {
				tokenString_Role = value;
			}
    
    public String getRole() {
        return tokenString_Role;
    }

    /**
     * The selector lives in child slot 0 rather than a field, so it takes part in copy and
     * fullCopy as a child.
     */
    public void refined_PalcomResourceDescriptor_setSelector(Selector node) {
				setChild(node, 0);
			}
    
    public Selector getSelector() {
        return (Selector)getChild(0);
    }
    
    public Selector getSelectorNoTransform() {
        return (Selector)getChildNoTransform(0);
    }

    /**
     * Replaces the whole Opt in slot 1; the has, get and set methods for the FM description all
     * reach the description through this Opt.
     */
    public void setPRDServiceFMDescriptionOpt(Opt opt) {
        setChild(opt, 1);
    }

    /**
     * Tells whether the optional child PRDServiceFMDescription is present.
     */
    public boolean hasPRDServiceFMDescription() {
        return  getPRDServiceFMDescriptionOpt().getNumChild() != 0;
    }

    /**
     * Getter for optional child: PRDServiceFMDescription
     */
    public PRDServiceFMDescription getPRDServiceFMDescription() {
        return (PRDServiceFMDescription)getPRDServiceFMDescriptionOpt().getChild(0);
    }

    /**
     * Setter for optional child: PRDServiceFMDescription
     */
    public void setPRDServiceFMDescription(PRDServiceFMDescription node) {
        getPRDServiceFMDescriptionOpt().setChild(node, 0);
    }

    /**
     * Getter for Opt: PRDServiceFMDescription
     */
    public Opt getPRDServiceFMDescriptionOpt() {
        return (Opt)getChild(1);
    }
    
    public Opt getPRDServiceFMDescriptionOptNoTransform() {
        return (Opt)getChildNoTransform(1);
    }

    public void refined_PalcomResourceDescriptor_setURN(URN node) {
				setChild(node, 2);
			}
    
    public URN getURN() {
        return (URN)getChild(2);
    }
    
    public URN getURNNoTransform() {
        return (URN)getChildNoTransform(2);
    }
    
    private boolean tokenboolean_HasDesc;

    public void setHasDesc(boolean value) {
				tokenboolean_HasDesc = value;
			}
    
    public boolean getHasDesc() {
        return tokenboolean_HasDesc;
    }
    
    private boolean tokenboolean_RemoteConnect;

    public void setRemoteConnect(boolean value) {
				tokenboolean_RemoteConnect = value;
			}
    
    public boolean getRemoteConnect() {
        return tokenboolean_RemoteConnect;
    }
    
    private boolean tokenboolean_Reliable;

    public void setReliable(boolean value) {
				tokenboolean_Reliable = value;
			}
    
    public boolean getReliable() {
        return tokenboolean_Reliable;
    }
    
    private String tokenString_VersionName;

    public void setVersionName(String value) {
				tokenString_VersionName = value;
			}
    
    public String getVersionName() {
        return tokenString_VersionName;
    }
    
    private String tokenString_ServiceHelpText;

    public void setServiceHelpText(String value) {
				tokenString_ServiceHelpText = value;
			}
    
    public String getServiceHelpText() {
        return tokenString_ServiceHelpText;
    }
    
    /**
     * After storing the name, a non-null name renames `_node`, for example to "PRDService - Echo";
     * if the rename returns a non-zero code, the error is printed and the "name" value is not set
     * on `_node`.
     */
    public void setName(String name) {
		refined_PalcomResourceDescriptor_setName(name);
		if (name != null) {
			int i = _node.setNodeName(getTagName() + " - " + name);
			if (i != 0) {
				System.out.println("Could not set node name: " + name + " , errcode: " + i);
			} else {
				_node.getValueFunc().setValue("name", name);
			}
		}
	}
    
    /**
     * A null content type clears the field, but any value already stored in `_node` is left as it
     * was.
     */
    public void setContentType(String contentType) {
		refined_PalcomResourceDescriptor_setContentType(contentType);
		if (contentType != null) {
			_node.getValueFunc().setValue("contentType", contentType);
		}
	}
    
    public void setRole(String role) {
		refined_PalcomResourceDescriptor_setRole(role);
		if (role != null) {
			_node.getValueFunc().setValue("role", role);
		}
	}
    
    /**
     * The selector object itself, not its string form, is stored under "selector" in `_node`.
     */
    public void setSelector(Selector selector) {
		refined_PalcomResourceDescriptor_setSelector(selector);
		if (selector != null) {
			_node.getValueFunc().setValue("selector", selector);
		}
	}
    
    /**
     * As with the selector, the URN object is stored in `_node` only when it is non-null.
     */
    public void setURN(URN urn) {
        refined_PalcomResourceDescriptor_setURN(urn);
        if(urn != null) {
			_node.getValueFunc().setValue("urn", urn);
        }
    }}
