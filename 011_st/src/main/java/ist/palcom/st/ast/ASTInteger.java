/*
 * Holds an integer literal for serialization; negate builds a new node with the opposite value and
 * the same line number.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableInteger;

public class ASTInteger extends ASTLiteralUse implements ISerializableInteger {
	public int literal;
	
	public ASTInteger(int literal) {
		this.literal = literal;
	}
	
	public int getValue() {
		return literal;
	}
	
	public ASTLiteralUse negate() {
		// Negating Integer.MIN_VALUE gives Integer.MIN_VALUE because of int wraparound.
		ASTInteger i = new ASTInteger(-literal);
		i.set_line_number(line_number);
		return i;
	}
}
