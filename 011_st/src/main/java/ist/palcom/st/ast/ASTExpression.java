/*
 * Base for expression nodes. Subclasses compile themselves and list their children, and the
 * default walks for field binding, subblock context, variable renaming and name lookup recurse
 * through getSubExpressions. It also holds the variable uses that an expression's value is
 * assigned to, and emits the code that stores into them.
 */
package ist.palcom.st.ast;

import java.util.ArrayList;
import java.util.List;

public abstract class ASTExpression extends ASTNode {
	/**
	 * Raw list whose entries are cast to ASTVariableUse when compiled or renamed.
	 */
	List assignments;
	
	protected static List<ASTExpression> empty_list = new ArrayList<ASTExpression>(0); 
	
	public ASTExpression ( ) {
		this.assignments = new ArrayList();
	}
	
	public void set_assignments(List assignments) {
		this.assignments = assignments;
	}
	
	public abstract boolean compile(ASTBytecodeGenerator generator, ASTBlock block, boolean discard_result);
	
	/**
	 * Expects the expression's value on the stack, and returns discard_result unchanged.
	 */
	public boolean compile_assignments(ASTBytecodeGenerator generator, ASTBlock block, boolean discard_result) {
		int count = 0;
		// When the result is not wanted, the first assignment consumes the original value instead
		// of a copy, and with no assignments the value is simply popped. With discard true and two
		// assignments this gives one dup, two stores and nothing left; with discard false and two
		// assignments it gives two dups and leaves one copy.
		if (discard_result) {
			if (assignments.size() > 0) {
				count = 1;
			} else {
				generator.pop(-3);
			}
		}
		for (int i = count; i < assignments.size(); i++) {
			 ASTVariableUse use = (ASTVariableUse) assignments.get(i);
			 generator.dup(use.line_number);
		}
		// Stores run from the last assignment to the first.
		for (int i = assignments.size() - 1; i >= 0; i--) {
			ASTVariableUse use = (ASTVariableUse) assignments.get(i);
			block.pop(generator, use, 0);
		} 
		return discard_result;
	}
	
	public ASTExpression inlineBlocks() {
		return this;
	}
	
	public void setFields(ASTBlock block) {
		for (ASTExpression e : getSubExpressions()) {
			e.setFields(block);
		}
	}
	
	public void setContextOfSubblocks(ASTBlock block) {
		for (ASTExpression e : getSubExpressions()) {
			e.setContextOfSubblocks(block);
		}
	}
	
	public boolean isInlinableBlock() {
		return false;
	}
	
	public void disambiguateVariables() {
		//only implemented in BlockExpression, which is the only
		//expression that is or may be a subblock
		
		throw new IllegalArgumentException("can only disambiguate variables in a BlockExpression");
	}
	
	public void liftLocals(boolean atLoop) {
		//only implemented in BlockExpression, which is the only
		//expression that is or may be a subblock
		
		throw new IllegalArgumentException("can only lift locals in a BlockExpression");
	}
	
	public void renameVariable(ASTVariable oldVar, ASTVariable newVar) {
		for (ASTExpression e : getSubExpressions()) {
			e.renameVariable(oldVar, newVar);
		}
		
		// Assignment targets are renamed too, not only the variables inside subexpressions.
		for (ASTVariableUse v : (List<ASTVariableUse>)assignments) {
			if (v.v.equals(oldVar)) v.v = newVar;
		}
	}
	
	/**
	 * Leaves return false; the result is true as soon as any descendant's override reports the
	 * variable.
	 */
	public boolean subexpressionsHaveVariableNamed(ASTVariable var) {
		for (ASTExpression e : getSubExpressions()) {
			if (e.subexpressionsHaveVariableNamed(var)) return true;
		}
		return false;
	}
	
	public abstract List<ASTExpression> getSubExpressions();
	
}
