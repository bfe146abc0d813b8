/*
 * Base for message-send nodes. compile pushes the receiver, then each argument from left to right,
 * then emits a send of the subclass's selector, and finally hands off to compile_assignments.
 */
package ist.palcom.st.ast;

import java.util.List;

public abstract class ASTMessageSend extends ASTExpression {

	public void setLineNumber(int i){
		this.line_number = i;
	}

	public ASTMessageSend(ASTExpression r, int n){
		this.line_number = n;
		this.receiver = r;
	}

	public abstract List get_arguments();

	public abstract String get_selector();
	
	public boolean compile(ASTBytecodeGenerator g, ASTBlock b, boolean leaves_value){
		ASTExpression receiver = this.receiver;

		// The identity check works because ASTVariable.create returns one shared object per name.
		// A super receiver is compiled as self, and the send is flagged as a super send instead.
		boolean is_super_send = receiver instanceof ASTVariableExpression && ((ASTVariableExpression)receiver).variable.v == ASTVariable.create("super");

		if(is_super_send){
			receiver = new ASTVariableExpression(ASTVariableUse.create(new ASTIdentifierUse("self", this.line_number)));
		}
		receiver.compile(g, b, false);

		List a = this.get_arguments();
		for(int i = 0; i < a.size(); i++){
			((ASTExpression)a.get(i)).compile(g, b, false);
		}

		g.send(ASTSymbol.create(this.get_selector()), is_super_send, this.line_number);
		return this.compile_assignments(g, b, leaves_value);
	}

	public abstract ASTExpression inlineBlocks();

	public abstract List<ASTExpression> getSubExpressions();

	protected ASTExpression receiver;
	public int line_number;
}
