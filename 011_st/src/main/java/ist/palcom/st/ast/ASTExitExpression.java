/*
 * Compiles a non-local return: the value is compiled, any assignments attached to this expression
 * store it while keeping it on the stack, and return_non_local then pops it.
 */
package ist.palcom.st.ast;

import java.util.AbstractList;
import java.util.List;

public class ASTExitExpression extends ASTExpression {
	private int line_number;
	private ASTExpression value;
	private SubexpressionList subexpressionList;
	
	public ASTExitExpression(ASTExpression value, int line_number) {
		this.value = value;
		this.line_number = line_number;
		subexpressionList = new SubexpressionList();
	}

	public boolean compile(ASTBytecodeGenerator generator, ASTBlock block,
			boolean discard_result) {
		
		value.compile(generator, block, false);
		compile_assignments(generator, block, false);
		generator.return_non_local(line_number);
		// Returns false whatever discard_result was.
		return false;
	}
	
	public ASTExpression inlineBlocks() {
		value = value.inlineBlocks();
		return this;
	}
	
	public List<ASTExpression> getSubExpressions() {
		return subexpressionList;
	}
	
	/**
	 * A one-element live view that reads the value field on each access, so it follows the
	 * replacement made by inlineBlocks; get ignores its index.
	 */
	private class SubexpressionList extends AbstractList<ASTExpression> {
		
		public int size() {
			return 1;
		}
		
		public ASTExpression get(int index) {
			return value;
		}
		
	}

}
