/*
 * Measures the code a method body will need rather than emitting it. Each instruction method
 * counts one slot for the opcode and one per operand in bytecode_index, and tracks a simulated
 * operand-stack depth to find its deepest point. Symbols and literals are interned in a constant
 * list, and each one's operand is counted as its index in that list. Branch methods hand out fresh
 * label ids, and label() later binds an id to the current slot count, so an id can be returned
 * before its target is declared. Callers read the totals through get_number_of_bytecodes,
 * get_maximum_stack_pointer and get_constants once compiling is done.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableLiteral;
import ist.palcom.bytecode.Signature;

import java.util.ArrayList;
import java.util.List;

public class ASTBytecodeGenerator {
	protected int bytecode_index	= 0;
	/**
	 * Constant pool in first-use order; an entry's position is the index counted as the operand of
	 * push_field, push_block, push_constant, push_global, pop_field, call and send.
	 */
	private List<ISerializableLiteral> constants = new ArrayList<ISerializableLiteral>();
	protected List<GeneratorLabel> labels;

	/**
	 * Depth starts at zero for each generator, and the maximum is its high-water mark: dup,
	 * push_local, pop gives depths 1, 2, 1 and a maximum of 2.
	 */
	private int current_stack_pointer = 0;
	private int maximum_stack_pointer = 0;
	
	private int fileNameNumber;
	
	public ASTBytecodeGenerator(int fileNameNumber) {
		labels = new ArrayList<GeneratorLabel>();
	}
	
	public List<GeneratorLabel> labels() {
		return labels;
	}
	
	public void dup(int line_number) {
		add_bytecode((byte) 1, line_number);
		simulate_push();
	}
	
	public void push_local(int level, int index, int line_number) {
		add_bytecode((byte) 2, line_number);
		add_index(level, line_number);
		add_index(index, line_number);
		simulate_push();
	}
	
	public void push_argument(int level, int index, int line_number) {
		add_bytecode((byte) 3, line_number);
		add_index(level, line_number);
		add_index(index, line_number);
		simulate_push();		
	}
	
	public void push_field(ASTSymbol symbol, int line_number) {
		add_bytecode((byte) 4, line_number);
		add_constant(symbol, line_number);		
		simulate_push();
	}
	
	public void push_block(ASTBlockExpression expression, int line_number) {
		add_bytecode((byte) 5, line_number);
		add_constant(expression, line_number);
		simulate_push();
	}
	
	public void push_constant(ASTLiteralUse use) {
		add_bytecode((byte) 6, use.line_number);
		add_constant(use, use.line_number);
		simulate_push();
	}
	
	public void push_global(ASTSymbol symbol, int line_number) {
		add_bytecode((byte) 7, line_number);
		add_constant(symbol, line_number);
		simulate_push();
	}
	
	public void pop(int line_number) {
		add_bytecode((byte) 8, line_number);
		simulate_pop();
	}

	public void pop_local(int level, int index, int line_number) {
		add_bytecode((byte) 9, line_number);
		add_index(level, line_number);
		add_index(index, line_number);
		simulate_pop();
	}

	public void pop_argument(int level, int index, int line_number) {
		add_bytecode((byte) 10, line_number);
		add_index(level, line_number);
		add_index(index, line_number);
		simulate_pop();
	}

	public void pop_field(ASTSymbolUse use) {
		add_bytecode((byte) 11, use.line_number);
		add_constant(use.s, use.line_number);
		simulate_pop();
	}

	/**
	 * The result replaces the arguments: with depth 3 and argument_count 2, depth drops to 1 and
	 * the push leaves it at 2.
	 */
	public void call(ASTSymbol symbol, int argument_count, int line_number) {
		add_bytecode((byte) 19, line_number);
		add_constant(symbol, line_number);
		for (int i = 0; i < argument_count; i++) {
			simulate_pop();
		}
		simulate_push();
	}
	public void send(ASTSymbol symbol, boolean is_super, int line_number) {
		if (is_super)
			add_bytecode((byte) 13, line_number);
		else
			add_bytecode((byte) 12, line_number);
		add_constant(symbol, line_number);
		// Here the number of values popped comes from the selector via Signature, not from the
		// caller.
		for (int i = 0; i < Signature.get_number_of_arguments(symbol.literal); i++) {
			simulate_pop();
		}
		simulate_push();
	}

	public void return_local(int line_number) {
		add_bytecode((byte) 14, line_number);
		simulate_pop();
	}
	
	/**
	 * Static, so label ids keep rising across every generator instance instead of restarting for
	 * each method.
	 */
	static int label = 1;

	// branch instructions return a label that has to be
	// declared later on:
	public int branch_identical(int previous_label, int line_number) {
		add_bytecode((byte) 17, line_number);
		// Both offset slots are counted with value zero; in this class only their number affects
		// bytecode_index.
		add_index(0, line_number);
		add_index(0, line_number);
		// Two operands are compared, so both leave the stack.
		simulate_pop();
		simulate_pop();
		return label++;
	}

	public int branch_if_true(int previous_label, int line_number) {
		add_bytecode((byte) 20, line_number);
		add_index(0, line_number);
		add_index(0, line_number);
		simulate_pop();
		return label++;
	}

	public int branch_if_false(int previous_label, int line_number) {
		add_bytecode((byte) 21, line_number);
		add_index(0, line_number);
		add_index(0, line_number);
		simulate_pop();
		return label++;
	}

	public int	branch(int previous_label, int line_number) {
		// Unconditional, so the stack depth is left unchanged.
		add_bytecode((byte) 16, line_number);
		add_index(0, line_number);
		add_index(0, line_number);
		return label++;
	}

	/*
	 * The label instruction declares a branch label
	 * that can be jumped to by any number of branch
	 * instructions.
	 */

	public void label(int id) {
		// Records the slot count reached so far, which is where the next added instruction will
		// start; several labels may share one position.
		GeneratorLabel label = new GeneratorLabel(id, bytecode_index);
		labels.add(label);
	}
	
	public void return_non_local(int line_number) {
		add_bytecode((byte) 15, line_number);
		simulate_pop();
	}

	public int get_number_of_bytecodes() {
		return bytecode_index;
	}
	
	public List<ISerializableLiteral> get_constants() {
		return constants;	
	}

	public int get_maximum_stack_pointer() {
		return maximum_stack_pointer;
	}
	
	public boolean does_only_precompilation() {
		return true;
	}

	public void add_constant(ISerializableLiteral literal, int line_number) {
		// indexOf compares with equals, so equal literals share one pool entry.
		int index = constants.indexOf(literal);
		if (index != -1) {
			add_index(index, line_number);		
		} else {
			constants.add(literal);
			// After adding, the recursive call finds the literal at the last index and counts its
			// operand, so it recurses at most once.
			add_constant(literal, line_number);
		}	
	}

	/**
	 * The value is ignored: an operand costs one slot whatever its size.
	 */
	protected void add_index(int value, int line_number) {
		bytecode_index++;
	}	

	protected void add_bytecode(byte opcode, int line_number) {
		bytecode_index++;
	}

	protected void simulate_push() {
		current_stack_pointer++;
		if (current_stack_pointer > maximum_stack_pointer) {
			maximum_stack_pointer = current_stack_pointer;
		}
	}

	protected void simulate_pop() {
		// The maximum is only updated on push, so pops never lower it.
		current_stack_pointer--;
	}	
	
}
