/*
 * Collects literal uses in order into a literal array for serialization, and these may include
 * other literal arrays. getList returns the backing list itself, so later additions show through
 * it.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableArray;
import ist.palcom.bytecode.ISerializableLiteral;

import java.util.ArrayList;

public class ASTLiteralArray extends ASTLiteralUse implements ISerializableArray {
	private ArrayList<ASTLiteralUse> array;
	
	public ASTLiteralArray() {
		super();
		this.array = new ArrayList<ASTLiteralUse>();
	}
	
	public void setLine(int line_number) {
		this.line_number = line_number;
	}
	
	public void addLiteral(ASTLiteralUse literal) {
		array.add(literal);
	}
	
	public ArrayList<? extends ISerializableLiteral> getList() {
		return array;
	}
}
