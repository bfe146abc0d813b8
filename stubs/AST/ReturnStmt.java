package AST;

/** Stand-in for the return statement node of the Java compiler front end that AST.CodeGeneration belongs to. */
public class ReturnStmt {
	private final Expr result;

	/** result is null for a plain "return;". */
	public ReturnStmt(Expr result) {
		this.result = result;
	}

	public boolean hasResult() { return result != null; }
	public Expr getResult() { return result; }
}
