/*
 * Compiles a primitive call by pushing each argument variable through the enclosing block, then
 * emitting call with the primitive's name and argument count, then running compile_assignments.
 */
package ist.palcom.st.ast;

import java.util.ArrayList;
import java.util.List;

public class ASTPrimitiveCall extends ASTExpression {

	public boolean compile(ASTBytecodeGenerator g, ASTBlock b, boolean leaves_value){
		for(int i = 0; i < this.arguments.size(); i++){
			ASTVariableUse v = this.arguments.get(i);
			// Arguments are pushed in list order, so the count given to call matches the values
			// just pushed.
			b.push(g, v.v, 0, v.line_number);
		}
		g.call(this.symbol.s, this.arguments.size(), this.symbol.line_number);
		return this.compile_assignments(g, b, leaves_value);
	}

	public void add_argument(ASTVariableUse a){
		this.arguments.add(a);
	}

	public void set_symbol(ASTSymbolUse symbol){
		this.symbol = symbol;
	}

	/**
	 * Repoints each argument whose variable equals from to to; for plain variables the comparison
	 * is by identity.
	 */
	public void renameVariable(ASTVariable from, ASTVariable to){
		for(ASTVariableUse var : this.arguments){
			if(var.v.equals(from)) var.v = to;
		}
	}

	/**
	 * A primitive call has no fields to bind, so this override does nothing.
	 */
	public void setFields(ASTBlock enclosingBlock) {
	}

	public List<ASTExpression> getSubExpressions() {
		return ASTExpression.empty_list;
	}

	public ASTSymbolUse symbol;
	public List<ASTVariableUse> arguments = new ArrayList<ASTVariableUse>();	
}
