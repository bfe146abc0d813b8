/*
 * Pairs an interned ASTSymbol with the line where it is used; each create call makes a new use,
 * even for the same name.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableSymbol;

public class ASTSymbolUse extends ASTLiteralUse implements ISerializableSymbol {

	private ASTSymbolUse(ASTSymbol s, int line_number){
		this.s = s;
		this.line_number = line_number;
	}

	public static ASTSymbolUse create(String s, int line_number){
		return new ASTSymbolUse(ASTSymbol.create(s), line_number);
	}

	/**
	 * Two uses of the same name at different lines are unequal to each other, but each equals the
	 * shared symbol.
	 */
	public boolean equals(Object o){
		if(o instanceof ASTSymbol) return o == this.s;
		return o == this;
	}

	public String getValue(){
		return this.s.getValue();
	}
	
	public ASTSymbol getASTSymbol(){
		return this.s;
	}

	public ASTSymbol s;

}
