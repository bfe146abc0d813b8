/*
 * Represents a unary send with no arguments. inlineBlocks turns SwhileTrue, SwhileFalse and
 * Srepeat sends whose receiver is an inlinable block into ASTLoopExpression nodes.
 */
package ist.palcom.st.ast;

import ist.palcom.st.Main;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/*

    <unary-send>         ::= <expression> <unary-selector>
*/

public class ASTUnaryMessageSend extends ASTMessageSend {
	
	private String selector;
	private SubexpressionList subexpressionList;

	public ASTUnaryMessageSend(ASTExpression r, String s, int n){
		super(r, n);
		this.selector = Main.applyLanguagePrefix(s);
		this.subexpressionList = new SubexpressionList();
	}

	public List get_arguments(){
		return new ArrayList();
	}

	public String get_selector(){
		return this.selector;
	}

	public ASTExpression inlineBlocks(){
		// The receiver is inlined first, so loops nested inside it are converted before this send
		// is examined.
		this.receiver = this.receiver.inlineBlocks();
		if((this.selector.equals("SwhileTrue") || this.selector.equals("SwhileFalse")) && this.receiver.isInlinableBlock()){
			this.receiver.disambiguateVariables();
			this.receiver.liftLocals(true);
			// continueWhen is true only for SwhileTrue, and the assignments on this send move to
			// the loop node.
			return new ASTLoopExpression(this.receiver, null, ASTLoopExpression.PART1_IS_CONDITION, this.selector.equals("SwhileTrue"), this.assignments);
		} else {
			if(this.selector.equals("Srepeat") && this.receiver.isInlinableBlock()){
				this.receiver.disambiguateVariables();
				this.receiver.liftLocals(true);
				// Srepeat becomes an ALWAYS_TRUE_CONDITION loop, which ignores continueWhen.
				return new ASTLoopExpression(this.receiver, null, ASTLoopExpression.ALWAYS_TRUE_CONDITION, false, this.assignments);
			}
		}
		return this;
	}

	public List<ASTExpression> getSubExpressions() {
		return this.subexpressionList;
	}
	
	/**
	 * A live one-element view: get ignores the index and reads the current receiver, so it
	 * reflects the replacement made in inlineBlocks.
	 */
	private class SubexpressionList extends AbstractList<ASTExpression> {

		public int size() {
			return 1;
		}

		public ASTExpression get(int index) {
			return ASTUnaryMessageSend.this.receiver;
		}
		
	}

}
