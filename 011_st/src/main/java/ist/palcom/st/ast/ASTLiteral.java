/*
 * Declares a node type that is serializable as a literal and adds no members.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableLiteral;

public class ASTLiteral extends ASTNode implements ISerializableLiteral {

}
