/*
 * Walks an ASTNode's children by index, from 0 up to getNumChild(), which is checked again on
 * every call; next returns null instead of throwing once past the end, and remove is unsupported.
 */
package ist.palcom.resource.descriptor;

import java.util.Iterator;

class ChildIterator implements Iterator{

	final ASTNode node;
	private int counter;
	
	
	ChildIterator(ASTNode node){
		this.node = node;
		this.counter=0;
	}
	
	
	
	
	
	public boolean hasNext() {
		return (counter<node.getNumChild());		 
	}

	public ASTNode next(){
		if(hasNext()){
			return node.getChild(counter++);
		}
		return null;
	}
	
	public void remove(){
		throw new UnsupportedOperationException();
	}
	
}
