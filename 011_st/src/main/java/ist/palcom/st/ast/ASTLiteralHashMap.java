/*
 * Collects the entries of a hash-map literal in one flat list of alternating keys and values,
 * which getList exposes for serialization.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableHashMap;
import ist.palcom.bytecode.ISerializableLiteral;

import java.util.ArrayList;

public class ASTLiteralHashMap extends ASTLiteralUse implements ISerializableHashMap {
	
	public void setLine(int i){
		this.line_number = i;
	}

	/**
	 * Each key goes in just before its value, so entry n sits at indices 2n and 2n+1.
	 */
	public void addEntry(ASTLiteralUse key, ASTLiteralUse value){
		this.array.add(key);
		this.array.add(value);
	}

	public ArrayList<? extends ISerializableLiteral> getList() {
		return this.array;
	}

	private ArrayList<ASTLiteralUse> array = new ArrayList();

}
