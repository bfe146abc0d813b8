/*
 * Base for literals that carry a source line; negate throws an Error unless a subclass such as
 * ASTReal overrides it.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableLiteral;

public class ASTLiteralUse extends ASTLiteral implements ISerializableLiteral {

	public void set_line_number(int n){
		this.line_number = n;
	}
	
	public ASTLiteralUse negate(){
		throw new Error("Internal error: negation of non-negationable value");
	}

	public int line_number;

}
