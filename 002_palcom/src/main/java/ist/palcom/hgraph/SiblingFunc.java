/*
 * Keeps, for one hgraph node, the references it holds to its siblings, and, acting as a parent, a
 * map of which child refers to which sibling global name. Adding or removing a sibling reference
 * also updates the parent's SiblingFunc through addChildSiblingReference and
 * removeChildSiblingReference, so the two sides stay paired. When the parent renames a child or a
 * child's object changes, childSatName and updateChildSiblingReferences use that map to reach each
 * referring child. Both lists are arrays that stay null until their first entry and are copied to
 * a new array on each add or remove.
 */
package ist.palcom.hgraph;

import ist.palcom.base.StringBuilder;

import java.util.Iterator;

public class SiblingFunc {

	/**
	 * Sibling references held by this node, in insertion order; lookups return the first match in
	 * this order.
	 */
	private SiblingReference[] siblingReferences;

	/**
	 * Pairs of child name (referer) and sibling global name (referee) recorded by this node's
	 * children; addChildSiblingReference keeps each pair unique.
	 */
	private ChildSiblingReference[] childSiblingReferenceMap;

	private IHgraphNode node;


	public SiblingFunc(IHgraphNode node){

		this.node = node;

	}


	/**
	 * Renames map entries after a child changes name from oldName to newName, and always returns
	 * 0. A pair with the child as referer gets the new referer. For a pair with the child as
	 * referee, each child named as referer has its references with global name oldName renamed,
	 * and then the pair's referee changes. Example: map (a,b), child b renamed c: child a's
	 * reference with global name b becomes c and the pair becomes (a,c).
	 */
	public int childSatName(String oldName,String newName){

		if(childSiblingReferenceMap != null){
			for(int i=0;i<childSiblingReferenceMap.length;i++){
				if(childSiblingReferenceMap[i].getReferer().equals(oldName)){
					childSiblingReferenceMap[i].setReferer(newName);
				}
				if(childSiblingReferenceMap[i].getReferee().equals(oldName)){

					if(node.hasChildNamed(childSiblingReferenceMap[i].getReferer())){

						Iterator iter = node.getChildIterator();
						while(iter.hasNext()){
							IHgraphNode nn = (IHgraphNode)iter.next();
							if(nn.getNodeName().equals(childSiblingReferenceMap[i].getReferer())){
								nn.getSiblingFunc().changeGlobalName(oldName,newName);
							}
						}
					}

					childSiblingReferenceMap[i].setReferee(newName);
				}

			}
		}

		return 0;
	}

	/**
	 * Pushes a new object for the child called name into every child that refers to it. A null ref
	 * first drops the pairs where name is the referer, then still passes null to the referring
	 * children.
	 */
	public void updateChildSiblingReferences(String name,Object ref){

		if(childSiblingReferenceMap != null){

			if(ref == null){

				recursiveRemoveReferences(name,0);

			}

			for(int i=0;i<childSiblingReferenceMap.length;i++){
				if(childSiblingReferenceMap[i].getReferee().equals(name)){

					if(node.hasChildNamed(childSiblingReferenceMap[i].getReferer())){

						Iterator iter = node.getChildIterator();
						while(iter.hasNext()){

							IHgraphNode nn = (IHgraphNode)iter.next();
							if(nn.getNodeName().equals(childSiblingReferenceMap[i].getReferer())){
								nn.getSiblingFunc().changeReference(name,ref);
							}

						}

					}
				}
			}
		}
	}

	/**
	 * Appends a pair; returns 9 without change if the same referer and referee are already stored,
	 * otherwise 0.
	 */
	public int addChildSiblingReference(String referer,String referee){

		if(childSiblingReferenceMap == null){
			childSiblingReferenceMap = new ChildSiblingReference[1];
			childSiblingReferenceMap[0] = new ChildSiblingReference(referer,referee);
			return 0;
		}

		for(int i=0;i<childSiblingReferenceMap.length;i++){
			if(childSiblingReferenceMap[i].getReferer().equals(referer) &&
					childSiblingReferenceMap[i].getReferee().equals(referee)){
				return 9;
			}
		}

		ChildSiblingReference[] tmp = new ChildSiblingReference[childSiblingReferenceMap.length + 1];
		System.arraycopy(childSiblingReferenceMap,0,tmp,0,childSiblingReferenceMap.length);
		tmp[childSiblingReferenceMap.length] = new ChildSiblingReference(referer,referee);

		childSiblingReferenceMap = tmp;

		return 0;
	}

	/**
	 * Removes the matching pair and sets the map to null when that pair was the only one; returns
	 * 10 when the map is null or no pair matches.
	 */
	private int removeChildSiblingReference(String referer,String referee){

		if(childSiblingReferenceMap == null){
			return 10;
		}

		for(int i=0;i<childSiblingReferenceMap.length;i++){

			if(childSiblingReferenceMap[i].getReferer().equals(referer) &&
					childSiblingReferenceMap[i].getReferee().equals(referee)){

				if(childSiblingReferenceMap.length == 1){
					childSiblingReferenceMap = null;
					return 0;
				}

				ChildSiblingReference[] tmp = new ChildSiblingReference[childSiblingReferenceMap.length-1];
				System.arraycopy(childSiblingReferenceMap,0,tmp,0,i);
				System.arraycopy(childSiblingReferenceMap,i+1,tmp,i,childSiblingReferenceMap.length - i -1);

				childSiblingReferenceMap = tmp;

				return 0;
			}
		}

		return 10;
	}


	/**
	 * Stores ref and records the pair (this node's name, ref's global name) in the parent's map,
	 * so the node must have a parent. Only references with a local name are checked for
	 * duplicates, and a clash returns 8 before anything is stored or sent to the parent.
	 * References without a local name may repeat a global name; the parent then keeps one pair,
	 * since its duplicate result is ignored here.
	 */
	public int addSiblingReference(SiblingReference ref){


		//check name
		if(siblingReferences == null){
			siblingReferences = new SiblingReference[1];
			siblingReferences[0] = ref;
		}else{

			if(ref.hasLocalName()){
				for(int i=0;i<siblingReferences.length;i++){
					if(siblingReferences[i].hasLocalName() &&
							siblingReferences[i].getLocalName().equals(ref.getLocalName())){
						return 8;
					}
				}
			}


			SiblingReference[] tmp = new SiblingReference[siblingReferences.length + 1];
			System.arraycopy(siblingReferences,0,tmp,0,siblingReferences.length);
			tmp[siblingReferences.length] = ref;

			siblingReferences = tmp;

		}

		node.getNodeParent().getSiblingFunc().addChildSiblingReference(node.getNodeName(),ref.getGlobalName());
		return 0;

	}


	/**
	 * Resolves name by local or global name; an unknown name gives null and so returns 7.
	 */
	public int removeSiblingReference(String name){

		return removeSiblingReference(getSiblingReferenceObject(name));

	}


	/**
	 * Matches with equals, which SiblingReference does not override, so ref must be the stored
	 * object itself. Example: [A,B,C] removing B copies A to index 0 and C to index 1, giving
	 * [A,C]. The parent's pair is removed only when no remaining reference shares ref's global
	 * name, because those references still rely on it.
	 */
	public int removeSiblingReference(SiblingReference ref){
		if(siblingReferences == null){
			return 7;
		}
		if(ref == null){
			return 7;
		}

		for(int i=0;i<siblingReferences.length;i++){

			if(siblingReferences[i].equals(ref)){

				SiblingReference[] tmp = new SiblingReference[siblingReferences.length-1];
				System.arraycopy(siblingReferences,0,tmp,0,i);
				System.arraycopy(siblingReferences,i+1,tmp,i,siblingReferences.length - i -1);

				siblingReferences = tmp;

				for(int j=0;j<siblingReferences.length;j++){
					if(siblingReferences[j].getGlobalName().equals(ref.getGlobalName())){
						return 0;
					}
				}

				node.getNodeParent().getSiblingFunc().removeChildSiblingReference(node.getNodeName(),ref.getGlobalName());

				return 0;

			}

		}

		return 7;

	}




	/**
	 * Each entry is tested on local name and then on global name, so the first entry matching
	 * either one wins.
	 */
	private SiblingReference getSiblingReferenceObject(String name){

		if(siblingReferences == null){
			return null;
		}

		for(int i=0;i<siblingReferences.length;i++){

			if(siblingReferences[i].hasLocalName() &&
					siblingReferences[i].getLocalName().equals(name)){
				return siblingReferences[i];
			}

			if(siblingReferences[i].getGlobalName().equals(name)){
				return siblingReferences[i];
			}
		}
		return null;
	}


	public Object getSiblingReference(String name){
		if(siblingReferences == null){
			return null;
		}

		for(int i=0;i<siblingReferences.length;i++){

			if(siblingReferences[i].hasLocalName() &&
					siblingReferences[i].getLocalName().equals(name)){
				return siblingReferences[i].getRef();
			}

			if(siblingReferences[i].getGlobalName().equals(name)){
				return siblingReferences[i].getRef();
			}
		}

		return null;
	}

	public Object getSiblingReferenceFromLocalName(String name){
		if(siblingReferences == null){
			return null;
		}

		for(int i=0;i<siblingReferences.length;i++){

			if(siblingReferences[i].hasLocalName() &&
					siblingReferences[i].getLocalName().equals(name)){
				return siblingReferences[i].getRef();
			}
		}

		return null;
	}

	public Object getSiblingReferenceFromGlobalName(String name){
		if(siblingReferences == null){
			return null;
		}

		for(int i=0;i<siblingReferences.length;i++){

			if(siblingReferences[i].getGlobalName().equals(name)){
				return siblingReferences[i].getRef();
			}
		}

		return null;
	}



	/**
	 * Removes every pair whose referer is name: after each removal the scan restarts from the
	 * front of the shortened array until a pass finds no match. Removing all pairs leaves an empty
	 * array, not null.
	 */
	private int recursiveRemoveReferences(String name,int startindex){
		for(int i=0;i<childSiblingReferenceMap.length;i++){

			if(childSiblingReferenceMap[i].getReferer().equals(name)){

				ChildSiblingReference[] tmp = new ChildSiblingReference[childSiblingReferenceMap.length-1];
				System.arraycopy(childSiblingReferenceMap,0,tmp,0,i);
				System.arraycopy(childSiblingReferenceMap, i+1, tmp, i, childSiblingReferenceMap.length-i-1);

				childSiblingReferenceMap = tmp;
				return recursiveRemoveReferences(name,i);
			}
		}
		return 0;
	}


	/**
	 * Private, but the parent calls it on a child's SiblingFunc; sets the object of every
	 * reference with this global name, and returns 7 when none are held.
	 */
	private int changeReference(String globalName,Object newRef){

		if(siblingReferences == null){
			return 7;
		}

		for(int i=0;i<siblingReferences.length;i++){

			if(siblingReferences[i].getGlobalName().equals(globalName)){
				siblingReferences[i].setRef(newRef);
			}
		}
		return 0;
	}


	private int changeGlobalName(String oldName,String newName){

		if(siblingReferences == null){
			return 7;
		}

		for(int i=0;i<siblingReferences.length;i++){

			if(siblingReferences[i].getGlobalName().equals(oldName)){
				siblingReferences[i].setGlobalName(newName);
			}
		}
		return 0;
	}



	public String printSiblingReferences(int indent){

		if(siblingReferences == null){
			return "";
		}

		String ind = "";
		StringBuilder build = StringBuilder.instantiate();
		// Runs indent+1 times, so indent 2 gives three spaces; the header line follows these
		// spaces directly.
		for(int i=0;i<=indent;i++){
			build.append(" ");
		}
		ind = build.toString();

		build.append("---> SiblingReferences --------------------------\r\n");
		for(int i=0;i<siblingReferences.length;i++){
			build.append(ind);
			build.append("> ");
			build.append(siblingReferences[i].toString());
			build.append("\r\n");
		}
		build.append(ind);
		build.append("-------------------------------------------------\r\n");

		return build.toString();

	}

	public String printChildSiblingReferenceMap(int indent){

		if(childSiblingReferenceMap == null){
			return "";
		}

		String ind = "";
		StringBuilder build = StringBuilder.instantiate();
		for(int i=0;i<=indent;i++){
			build.append(" ");
		}
		ind = build.toString();

		build.append("---> ChildSiblingReferenceMap --------------------------\r\n");
		for(int i=0;i<childSiblingReferenceMap.length;i++){
			build.append(ind);
			build.append("> ");
			build.append(childSiblingReferenceMap[i].toString());
			build.append("\r\n");
		}
		build.append(ind);
		build.append("--------------------------------------------------------\r\n");

		return build.toString();

	}



}
