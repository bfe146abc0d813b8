/*
 * Compiles a literal by pushing it as a constant, then lets compile_assignments apply any
 * assignments and decide whether a value is left.
 */
package ist.palcom.st.ast;

import java.util.List;

public class ASTLiteralExpression extends ASTExpression {
	
	public ASTLiteralExpression(ASTLiteralUse l){
		this.literal = l;
	}

	public boolean compile(ASTBytecodeGenerator g, ASTBlock b, boolean leaves_value){
		g.push_constant(this.literal);
		return this.compile_assignments(g, b, leaves_value);
	}

	public List<ASTExpression> getSubExpressions() {
		return ASTExpression.empty_list;
	}

	public ASTLiteralUse literal;
}
