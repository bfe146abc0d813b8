/*
 * Holds one reference from a node to a sibling: an optional local name, a changeable global name
 * and the referenced object, which SiblingFunc finds by either name and updates when the sibling
 * is renamed or replaced.
 */
package ist.palcom.hgraph;

import ist.palcom.base.StringBuilder;

public class SiblingReference {
	
	/**
	 * Null when built with the two-argument constructor; hasLocalName tests for this.
	 */
	private final String localName;
	private String globalName;
	private Object siblingRef;
	
	
	public SiblingReference(String globalName,Object siblingRef){
		this.globalName = globalName;
		this.siblingRef = siblingRef;
		this.localName = null;
	}
	
	public SiblingReference(String localName,String globalName,Object siblingRef){
		this.localName = localName;
		this.globalName = globalName;
		this.siblingRef = siblingRef;
	}
	
	
	public boolean hasLocalName(){
		return localName != null;
	}
	
	public String getLocalName(){
		return localName;
	}
	
	public String getGlobalName(){
		return globalName;
	}
	
	
	public Object getRef(){
		return siblingRef;
	}
	
	
	public void setGlobalName(String globalName){
		this.globalName = globalName;
	}
	
	
	public void setRef(Object ref){
		siblingRef = ref;
	}
	
	
	@Override
	public String toString(){
		StringBuilder build = StringBuilder.instantiate();
		
		if(localName != null){
			build.append("Local Name: <");
			build.append(localName);
			build.append("> ; ");
		}
		build.append("Global Name: <");
		build.append(globalName);
		build.append("> ; ");
		build.append("Reference: <");
		
		// Only the object's hash code is printed, so a reference without local name shows as
		// Global Name: <g> ; Reference: <null> when empty.
		if(siblingRef == null){
			build.append("null");
		}else{
			build.append(siblingRef.hashCode());
		}
		
		build.append(">");
		
		return build.toString();
		
	}


}
