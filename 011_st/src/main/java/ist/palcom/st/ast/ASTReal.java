/*
 * Holds a floating-point literal; negate returns a new ASTReal with the opposite sign and leaves
 * this one unchanged.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableReal;

public class ASTReal extends ASTLiteralUse implements ISerializableReal {

	public ASTReal(double d){
		this.literal = d;
	}

	public double getValue(){
		return this.literal;
	}

	public ASTLiteralUse negate(){
		return new ASTReal(-this.literal);
	}

	public double literal;

}
