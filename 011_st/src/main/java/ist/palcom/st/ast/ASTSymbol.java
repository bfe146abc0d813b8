/*
 * Interns symbols in a static map so that each distinct string maps to one ASTSymbol, which lets
 * equality be identity.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableSymbol;

import java.util.HashMap;

public class ASTSymbol extends ASTLiteral implements ISerializableSymbol {

	private ASTSymbol(String l){
		this.literal = l;
	}

	public String getValue(){
		return this.literal;
	}

	public static ASTSymbol create(String s){
		if(map.containsKey(s)) return map.get(s);
		ASTSymbol symbol = new ASTSymbol(s);
		map.put(s, symbol);
		return symbol;
	}

	/**
	 * Passes the comparison to ASTSymbolUse.equals, so a use compares equal to the symbol it
	 * wraps.
	 */
	public boolean equals(Object o){
		if(o instanceof ASTSymbolUse) return o.equals(this);
		return o == this;
	}

	private static HashMap<String, ASTSymbol> map = new HashMap<String, ASTSymbol>();

	public String literal;
}
