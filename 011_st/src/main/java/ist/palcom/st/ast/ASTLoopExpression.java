/*
 * Compiles a loop whose blocks are inlined as jumps instead of being sent as messages. The
 * condition field picks the shape: test then body, a single block that is both body and test, body
 * then test, or an endless loop. continueWhen picks which conditional branch is emitted. The label
 * numbers the generator returns are kept in top_label and post_label and passed back on the next
 * compile. The top label is placed only once top_label is nonzero.
 */
package ist.palcom.st.ast;

import java.util.ArrayList;
import java.util.List;

public class ASTLoopExpression extends ASTExpression {
	
	public static final int PART1_IS_CONDITION = 0;
	public static final int PART2_IS_CONDITION = 1;
	public static final int ALWAYS_TRUE_CONDITION = 2;

	public ASTLoopExpression(ASTExpression expr1, ASTExpression expr2, int condition, boolean negated, List assignments){
		this.part1 = (ASTBlockExpression)expr1;
		this.part2 = (ASTBlockExpression)expr2;
		this.condition = condition;
		this.continueWhen = negated;
		this.assignments = assignments;
	}

	public boolean compile(ASTBytecodeGenerator g, ASTBlock b, boolean leaves_value){
		// When the loop has assignments, the inlined blocks are compiled with no value requested,
		// and compile_assignments at the end handles leaves_value instead.
		boolean inlined_leaves_value = this.assignments.size() == 0 ? leaves_value : false;
		if(this.condition == ALWAYS_TRUE_CONDITION){
			// top_label is 0 on the first compile, so the backward target is placed only after an
			// earlier compile has recorded its number.
			if(this.top_label != 0) g.label(this.top_label);
			if(!this.part1.compileInline(g, b, true))
				g.pop(this.part1.block.get_final_line_number());
			// Jumps back to the top with no condition, and this shape emits no exit branch.
			this.top_label = g.branch(this.top_label, this.part1.block.get_final_line_number());
		} else if(this.condition == PART1_IS_CONDITION && this.part2 != null){
			if(!inlined_leaves_value){
				g.push_global(ASTSymbol.create("nil"), this.part1.block.get_initial_line_number());
			}
			if(this.top_label != 0) g.label(this.top_label);
			this.part1.compileInline(g, b, false);
			// With continueWhen true the loop exits when the condition is false, otherwise when it
			// is true, and both exits jump forward to post_label past the body.
			if(this.continueWhen)
				this.post_label = g.branch_if_false(this.post_label, this.part1.block.get_final_line_number());
			else
				this.post_label = g.branch_if_true(this.post_label, this.part1.block.get_final_line_number());
			if(!inlined_leaves_value){
				g.pop(this.part2.block.get_initial_line_number());
			}
			// If a value is requested from the body and compileInline returns false, one pop
			// follows.
			if(!this.part2.compileInline(g, b, inlined_leaves_value) && inlined_leaves_value){
				g.pop(this.part2.block.get_final_line_number());
			}
			this.top_label = g.branch(this.top_label, this.part2.block.get_final_line_number());
			g.label(this.post_label);
		} else if(this.part2 == null){
			if(this.top_label != 0) g.label(this.top_label);
			this.part1.compileInline(g, b, false);
			// Here the single block is both body and test, so the conditional branch goes back to
			// the top rather than forward.
			if(this.continueWhen)
				this.top_label = g.branch_if_true(this.top_label, this.part1.block.get_final_line_number());
			else
				this.top_label = g.branch_if_false(this.top_label, this.part1.block.get_final_line_number());
			// When no inline value is requested, a nil is pushed once the loop falls through.
			if(!inlined_leaves_value){
				g.push_global(ASTSymbol.create("nil"), this.part1.block.get_final_line_number());
			}
		} else {
			if(!inlined_leaves_value){
				g.push_global(ASTSymbol.create("nil"), this.part1.block.get_initial_line_number());
			}
			if(this.top_label != 0) g.label(this.top_label);
			if(!inlined_leaves_value){
				g.pop(this.part1.block.get_initial_line_number());
			}
			if(!this.part1.compileInline(g, b, inlined_leaves_value) && inlined_leaves_value){
				g.pop(this.part1.block.get_final_line_number());
			}
			this.part2.compileInline(g, b, false);
			// Body-then-test shape: part2 is the condition, and its branch decides whether to jump
			// back to the top.
			if(this.continueWhen)
				this.top_label = g.branch_if_true(this.top_label, this.part2.block.get_final_line_number());
			else
				this.top_label = g.branch_if_false(this.top_label, this.part2.block.get_final_line_number());
		}
		// Without assignments, the method reports leaves_value unchanged.
		if(this.assignments.size() != 0) return this.compile_assignments(g, b, leaves_value);
		return leaves_value;
	}

	private ASTBlockExpression part1;
	private ASTBlockExpression part2;
	private int condition;
	private boolean continueWhen;
	private int top_label = 0;
	private int post_label = 0;

	public List<ASTExpression> getSubExpressions() {
		List<ASTExpression> l = new ArrayList();
		if(this.part1 != null) l.addAll(this.part1.getSubExpressions());
		if(this.part2 != null) l.addAll(this.part2.getSubExpressions());
		return l;
	}
}
