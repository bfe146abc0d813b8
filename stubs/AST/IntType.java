package AST;

/** Stand-in for the Java compiler front end's int type (see TypeDecl). */
public class IntType extends TypeDecl {
	public IntType() {
		super("", "int", false, 0);
	}

	public static void push(CodeGeneration gen, int value) {
		gen.emitPushConstant(value);
	}
}
