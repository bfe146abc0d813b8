package AST;

/** Stand-in for the expression node of the Java compiler front end that AST.CodeGeneration belongs to. */
public abstract class Expr {
	public abstract TypeDecl type();

	/** Emits this expression's operation on its operands, which are already on the stack. */
	public abstract void emitOperation(CodeGeneration gen);
}
