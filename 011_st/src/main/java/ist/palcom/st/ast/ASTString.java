/*
 * Holds a string literal together with the source line it came from; getValue returns it as-is.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableString;

public class ASTString extends ASTLiteralUse implements ISerializableString {

	public ASTString(String l, int line_number){
		this.literal = l;
		this.line_number = line_number;
	}

	public String getValue(){
		return this.literal;
	}

	public String literal;

}
