/*
 * Compiles a variable read by asking the enclosing block to push it, then applies assignments;
 * renameVariable swaps in another variable when the current one matches.
 */
package ist.palcom.st.ast;

import java.util.List;

public class ASTVariableExpression extends ASTExpression {

	public ASTVariableExpression(ASTVariableUse v){
		this.variable = v;
	}

	public boolean compile(ASTBytecodeGenerator g, ASTBlock b, boolean leaves_value){
		b.push(g, this.variable.v, 0, this.variable.line_number);
		return this.compile_assignments(g, b, leaves_value);
	}

	public void renameVariable(ASTVariable from, ASTVariable to){
		if(this.variable.v.equals(from)) this.variable.v = to;
	}

	public List<ASTExpression> getSubExpressions() {
		return ASTExpression.empty_list;
	}

	public ASTVariableUse variable;

}
