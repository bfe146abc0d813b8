package ist.palcom.st.ast;

/*
 * Names are one of the basic building blocks - they are used as temporary
 * references to variables and methods in the source code. The ASTIdentifierUse
 * node represents names that are *not* definitions, i.e. there is no
 * semantic meaning in their use.
 */

public class ASTIdentifierUse {
	public String name;
	public int line_number;

	public ASTIdentifierUse(String name, int line_number) {
		this.name = name;
		this.line_number = line_number;
	}
}
