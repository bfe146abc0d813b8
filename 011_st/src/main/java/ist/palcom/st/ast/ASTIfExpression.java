/*
 * Compiles an inlined conditional directly into branches. The condition is compiled first, a
 * conditional branch skips the part that should not run, and labels mark the else point and the
 * join point. A missing part yields nil, so when the value is needed both paths leave exactly one
 * value on the stack. The parts discard their value only when there are no assignments; otherwise
 * the value is kept for compile_assignments.
 */
package ist.palcom.st.ast;

import java.util.ArrayList;
import java.util.List;

public class ASTIfExpression extends ASTExpression {
	private ASTExpression condition;
	private ASTBlockExpression	true_part;
	private ASTBlockExpression 	false_part;
	
	private int true_label		= 0;
	private int false_label		= 0;
	private int post_label		= 0;

	/**
	 * Replaces the list set by the base constructor. Either part may be null, and compile then
	 * reads the block of the other part.
	 */
	public ASTIfExpression(ASTExpression condition, ASTExpression true_part, ASTExpression false_part, List assignments) {
		this.condition	= condition;
		this.true_part			= (ASTBlockExpression) true_part;
		this.false_part			= (ASTBlockExpression) false_part;
		this.assignments	= assignments;
	}

	public boolean compile(ASTBytecodeGenerator generator, ASTBlock block, boolean discard_result) {
		boolean do_not_discard_part_and_assignment_result = discard_result && assignments.size() != 0;
		// Parts discard their value only if the caller discards it and nothing is assigned:
		// discarding with one assignment gives false here, so the part's value stays on the stack
		// for the store.
		boolean discard_part_result = discard_result && !do_not_discard_part_and_assignment_result;
		condition.compile(generator, block, false);
		if (true_part != null) {
			false_label = generator.branch_if_false(false_label, true_part.block.get_initial_line_number());
			boolean pushed_nil = true_part.compileInline(generator, block, discard_part_result);
			// An explicit pop is emitted only when compileInline returns false under discard.
			if (discard_part_result && ! pushed_nil)
				generator.pop(true_part.block.get_final_line_number());
			if (false_part != null) {
				// At the end of the true part, a jump skips the false part and lands on the join
				// label.
				post_label = generator.branch(post_label, true_part.block.get_final_line_number());
				generator.label(false_label);
				pushed_nil = false_part.compileInline(generator, block, discard_part_result);
				if (discard_part_result && !pushed_nil)
					generator.pop(false_part.block.get_final_line_number());
				generator.label(post_label);
			} else {
				if (!discard_part_result) {
					post_label = generator.branch(post_label, true_part.block.get_final_line_number());
					generator.label(false_label);
					// Without a false part, the skipped path pushes nil so its stack depth matches
					// the path through the true part.
					generator.push_global(ASTSymbol.create("nil"), true_part.block.get_final_line_number());
					generator.label(post_label);
				} else {
					generator.label(false_label);
				}
			}
		} else {
			// With only a false part, the branch tests for true and jumps past the false part.
			true_label = generator.branch_if_true(true_label, false_part.block.get_initial_line_number());
			boolean pushed_nil = false_part.compileInline(generator, block, discard_part_result);
			if (discard_part_result && !pushed_nil)
				generator.pop(false_part.block.get_final_line_number());
			if (!discard_part_result) {
				post_label = generator.branch(post_label, false_part.block.get_final_line_number());
				generator.label(true_label);
				generator.push_global(ASTSymbol.create("nil"), false_part.block.get_final_line_number());
				generator.label(post_label);
			} else {
				generator.label(true_label);
			}
		}
		if (assignments.size() != 0) {
			return compile_assignments(generator, block, discard_result);
		}
		return discard_result;
	}
	
	/**
	 * Builds a fresh list holding the condition and the subexpressions of each present part, not
	 * the block expressions themselves.
	 */
	public List<ASTExpression> getSubExpressions() {
		List<ASTExpression> expList = new ArrayList<ASTExpression>();
		expList.add(condition);
		if (true_part != null) expList.addAll(true_part.getSubExpressions());
		if (false_part != null) expList.addAll(false_part.getSubExpressions());
		return expList;
	}


}
