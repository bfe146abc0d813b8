import AST.CodeGeneration;
import AST.IntType;
import AST.ReturnStmt;
import AST.StringLiteral;
import AST.TypeDecl;

/**
 * Drives CodeGeneration for a small class Point and prints the assembler text (README: run with
 * the source launcher, then pal-asm --ignore-no-prefix; the selectors already carry their prefixes).
 */
public class PointExample {
	public static void main(String[] args) {
		CodeGeneration g = new CodeGeneration(true);
		g.emitMetaInfo(".metainfo #\"name\" #\"point\"");
		g.enterClass("Point", "Object");

		g.enterInstanceSide();
		g.emitField("x");
		g.enterBlock("Ssign", 3);
		int negative = g.label();
		g.emitPushField("x");
		IntType.push(g, 0);
		g.emitSendSmalltalk("<:", -1);
		g.emitBranchTrue(negative);
		g.nextDebugLine();
		StringLiteral.push(g, "plus");
		g.emitReturn(new ReturnStmt(null));
		g.addLabel(negative);
		g.emitPushConstant("minus");
		g.emitReturnNonLocal();
		g.exitBlock();
		g.exitInstanceSide();

		g.enterClassSide();
		g.emitField("isClinit");
		CodeGeneration.emitDoClinitPRE(g, new TypeDecl("demo", "Point", false, 1));
		g.exitClassSide();
		g.exitClass();
		System.out.print(g);
	}
}
