/*
 * Ties an interned ASTVariable to a source line. Equality ignores the line and compares the
 * underlying variables, whether the other side is a variable or another use.
 */
package ist.palcom.st.ast;

public class ASTVariableUse {

	public ASTVariableUse(ASTVariable v, int line_number){
		this.v = v;
		this.line_number = line_number;
	}

	public boolean equals(Object o){
		if(o instanceof ASTVariable) return ((ASTVariable)o).equals(this.v);
		else if(o instanceof ASTVariableUse) return ((ASTVariableUse)o).v.equals(this.v);
		else return false;
	}

	public static ASTVariableUse create(ASTIdentifierUse i){
		ASTVariable v = ASTVariable.create(i.name);
		return new ASTVariableUse(v, i.line_number);
	}

	/**
	 * Each call makes a new ASTSymbolUse from the variable's stored name, where any '$' has
	 * already become ':', at this use's line.
	 */
	public ASTSymbolUse as_symbol(){
		return ASTSymbolUse.create(this.v.get_name(), this.line_number);
	}

	public String get_name(){
		return this.v.get_name();
	}

	public ASTVariable v;
	public int line_number;

}
