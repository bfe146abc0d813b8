/*
 * Represents a keyword message send. During inlineBlocks it rewrites sends of conditional and loop
 * selectors into ASTIfExpression or ASTLoopExpression nodes when their relevant operands are
 * inlinable blocks. Receiver and arguments are inlined first, so nested sends are rewritten
 * bottom-up before this send is matched. Each rewrite first disambiguates the blocks' variables
 * and then lifts their locals, passing true for loops and false for conditionals. It also hands
 * this send's assignments to the new node.
 */
package ist.palcom.st.ast;

import ist.palcom.st.Main;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ASTKeywordMessageSend extends ASTMessageSend {
	/**
	 * Parallel to arguments: keyword i introduces argument i.
	 */
	List<String>			keywords;
	List<ASTExpression>		arguments;	
	private SubexpressionList subexpressionList;
	
	public ASTKeywordMessageSend(ASTExpression receiver, int line_number) {
		super(receiver, line_number);
		keywords  = new ArrayList<String>();
		arguments = new ArrayList<ASTExpression>();
		subexpressionList = new SubexpressionList();
	}

	public void add_argument(String keyword, ASTExpression argument) {
		// Only the first keyword gets the language prefix, so the matches in inlineBlocks see the
		// first keyword as stored after prefixing and any second keyword as written.
		if (keywords.size() == 0)
			keyword = Main.applyLanguagePrefix(keyword);
		keywords.add(keyword);
		arguments.add(argument);
	}

	public List get_arguments() {
		return arguments;
	}

	public String get_selector() {
		String selector = "";
		for (int i = 0; i < keywords.size(); i++) {
			// Keywords are joined with nothing between them, so stored keywords "x:" and "y:" give
			// "x:y:".
			selector += keywords.get(i);
		}
		return selector;
	}
	
	public ASTExpression inlineBlocks() {
		receiver = receiver.inlineBlocks();
		List new_arguments = new ArrayList(arguments.size());
		for (ASTExpression argument : arguments) {
			new_arguments.add(argument.inlineBlocks());
		}
		// The rebuilt list replaces the old one, so this send keeps the inlined arguments even
		// when no rewrite applies.
		arguments = new_arguments;
		
		if (arguments.size() == 1 && keywords.get(0).equals("SifTrue:") && arguments.get(0).isInlinableBlock()) {
			arguments.get(0).disambiguateVariables();
			arguments.get(0).liftLocals(false);
			return new ASTIfExpression(receiver, arguments.get(0), null, assignments);
		}
		if (arguments.size() == 1 && keywords.get(0).equals("SifFalse:") && arguments.get(0).isInlinableBlock()) {
			arguments.get(0).disambiguateVariables();
			arguments.get(0).liftLocals(false);
			return new ASTIfExpression(receiver, null, arguments.get(0), assignments);
		}
		if (arguments.size() == 1 && (keywords.get(0).equals("SwhileTrue:") || keywords.get(0).equals("SwhileFalse:"))
				&& receiver.isInlinableBlock() && arguments.get(0).isInlinableBlock()) {
			receiver.disambiguateVariables();
			arguments.get(0).disambiguateVariables();
			receiver.liftLocals(true);
			arguments.get(0).liftLocals(true);
			// The loop kind is 0 for the while forms and 1 for the repeat forms, and the boolean
			// is true for SwhileTrue: and SrepeatWhile:.
			return new ASTLoopExpression(receiver, arguments.get(0), 0, keywords.get(0).equals("SwhileTrue:"), assignments);
		}
		if (arguments.size() == 1 && (keywords.get(0).equals("SrepeatUntil:") || keywords.get(0).equals("SrepeatWhile:"))
				&& receiver.isInlinableBlock() && arguments.get(0).isInlinableBlock()) {
			receiver.disambiguateVariables();
			arguments.get(0).disambiguateVariables();
			receiver.liftLocals(true);
			arguments.get(0).liftLocals(true);
			return new ASTLoopExpression(receiver, arguments.get(0), 1, keywords.get(0).equals("SrepeatWhile:"), assignments);
		}
		if (arguments.size() == 2 && keywords.get(0).equals("SifFalse:") && keywords.get(1).equals("ifTrue:") && arguments.get(0).isInlinableBlock() && arguments.get(1).isInlinableBlock()) {
			arguments.get(0).disambiguateVariables();
			arguments.get(1).disambiguateVariables();
			arguments.get(0).liftLocals(false);
			arguments.get(1).liftLocals(false);
			// Here the ifFalse: block is the first argument, so the arguments are swapped to give
			// the if node its true part first.
			return new ASTIfExpression(receiver, arguments.get(1), arguments.get(0), assignments);
		}
		if (arguments.size() == 2 && keywords.get(0).equals("SifTrue:") && keywords.get(1).equals("ifFalse:") && arguments.get(0).isInlinableBlock() && arguments.get(1).isInlinableBlock()) {
			arguments.get(0).disambiguateVariables();
			arguments.get(1).disambiguateVariables();
			arguments.get(0).liftLocals(false);
			arguments.get(1).liftLocals(false);
			return new ASTIfExpression(receiver, arguments.get(0), arguments.get(1), assignments);
		}
		return this;
		
	}

	public List<ASTExpression> getSubExpressions() {
		return subexpressionList;
	}
	/**
	 * Live view with the receiver at index 0 followed by the arguments, read from the current
	 * fields on each access.
	 */
	private class SubexpressionList extends AbstractList<ASTExpression> {
		
		public int size() {
			return 1 + arguments.size();
		}
		
		public ASTExpression get(int index) {
			if (index == 0) {
				return receiver;
			}
			return arguments.get(index-1);
		}
		
	}

}
