package AST;

/** Stand-in for the Java compiler front end's string literal expression (see Expr). */
public abstract class StringLiteral extends Expr {
	public static void push(CodeGeneration gen, String value) {
		gen.emitPushConstant(value);
	}
}
