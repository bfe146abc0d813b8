/*
 * Writes final bytecode for a block, using the offsets in a label list it is given. Each branch
 * looks up its label's offset and stores the distance from the current bytecode_index as two bytes
 * after the opcode, low byte first. simulate_pop accounts for the operands a branch consumes.
 * Bytes go straight into the ASTBlock through setBytecode, along with their source line.
 */
package ist.palcom.st.ast;

import java.util.List;

public class ASTMethodGenerator extends ASTBytecodeGenerator {

	public ASTMethodGenerator(ASTBlock method, List<GeneratorLabel> labels){
		super(method.fileNameNumber);
		this.method = method;
		this.labels = labels;
	}

	public int branch_identical(int label_number, int line_number){
		// The lookup relies on GeneratorLabel.equals comparing only label numbers, so the probe's
		// offset 0 is ignored, and an unknown label gives index -1 and get throws. The distance is
		// measured from the opcode's own index: a label at 10 seen from index 25 gives -15, stored
		// as 0xF1 then 0xFF.
		int target = this.labels.get(this.labels.indexOf(new GeneratorLabel(label_number, 0))).offset() - this.bytecode_index;
		this.add_bytecode((byte)17, line_number);
		this.add_index(target&0xFF, line_number);
		this.add_index((target>>8)&0xFF, line_number);
		// Both compared operands are popped from the simulated stack.
		this.simulate_pop();
		this.simulate_pop();
		return label_number;
	}

	public int branch_if_true(int label_number, int line_number){
		int target = this.labels.get(this.labels.indexOf(new GeneratorLabel(label_number, 0))).offset() - this.bytecode_index;
		this.add_bytecode((byte)20, line_number);
		this.add_index(target&0xFF, line_number);
		this.add_index((target>>8)&0xFF, line_number);
		this.simulate_pop();
		return label_number;
	}

	public int branch_if_false(int label_number, int line_number){
		int target = this.labels.get(this.labels.indexOf(new GeneratorLabel(label_number, 0))).offset() - this.bytecode_index;
		this.add_bytecode((byte)21, line_number);
		this.add_index(target&0xFF, line_number);
		this.add_index((target>>8)&0xFF, line_number);
		this.simulate_pop();
		return label_number;
	}

	/**
	 * An unconditional jump consumes no operand, so there is no simulate_pop.
	 */
	public int branch(int label_number, int line_number){
		int target = this.labels.get(this.labels.indexOf(new GeneratorLabel(label_number, 0))).offset() - this.bytecode_index;
		this.add_bytecode((byte)16, line_number);
		this.add_index(target&0xFF, line_number);
		this.add_index((target>>8)&0xFF, line_number);
		return label_number;
	}

	/**
	 * Labels already recorded in the list are skipped, and only labels not yet known reach the
	 * base class.
	 */
	public void label(int label_number){
		if(this.labels.indexOf(new GeneratorLabel(label_number, 0)) == -1){
			super.label(label_number);
		}
	}

	protected void add_bytecode(byte b, int line_number){
		this.method.setBytecode(this.bytecode_index, b, line_number);
		this.bytecode_index++;
	}

	protected void add_index(int b, int line_number){
		this.method.setBytecode(this.bytecode_index, (byte)b, line_number);
		this.bytecode_index++;
	}

	public boolean does_only_precompilation() {
		return false;
	}

	private ASTBlock method;

}
