package ist.palcom.bytecode;

/**
 * The instruction set: the opcode is the index into bytecodes. Operands follow the opcode:
 * local/argument ops take an index (u8) and a context level (s8), field/block/constant/global,
 * send and call ops a u8 literal index, branches an s16 little-endian offset from the opcode.
 */
public class Bytecodes {
	public static class Bytecode {
		public final String name;
		public final int length;

		Bytecode(String name, int length) {
			this.name = name;
			this.length = length;
		}
	}

	public static final Bytecode[] bytecodes = {
		new Bytecode("nop", 1),
		new Bytecode("dup", 1),
		new Bytecode("push.local", 3),
		new Bytecode("push.argument", 3),
		new Bytecode("push.field", 2),
		new Bytecode("push.block", 2),
		new Bytecode("push.constant", 2),
		new Bytecode("push.global", 2),
		new Bytecode("pop", 1),
		new Bytecode("pop.local", 3),
		new Bytecode("pop.argument", 3),
		new Bytecode("pop.field", 2),
		new Bytecode("send", 2),
		new Bytecode("send.super", 2),
		new Bytecode("return.local", 1),
		new Bytecode("return.non_local", 1),
		new Bytecode("branch", 3),
		new Bytecode("branch.identical", 3),
		new Bytecode("swap", 1),
		new Bytecode("call", 2),
		new Bytecode("branch.if.true", 3),
		new Bytecode("branch.if.false", 3),
	};

	public static boolean is_branch_bytecode(byte code) {
		return code == 16 || code == 17 || code == 20 || code == 21;
	}

	public static int get_bytecode_length(byte code) {
		return bytecodes[code].length;
	}
}
