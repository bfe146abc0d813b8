/*
 * Interns variables by name in a static map, which set_current_class clears. Within one class,
 * each name maps to one ASTVariable, so equality can be identity.
 */
package ist.palcom.st.ast;

import java.util.HashMap;

public class ASTVariable extends ASTNode {

	private ASTVariable(String s){
		// Names that split into more than two pieces at '$' are rejected, for example a$b$c. a$b
		// passes and is stored as a:b, while its map key keeps the '$'.
		if(s.split("[$]").length > 2) throw new Error("Parse error: illegal variable name: " + s);
		this.name = s.replace('$', ':');
	}

	public static ASTVariable create(String s){
		if(map.containsKey(s)){
			return map.get(s);
		} else {
			map.put(s, new ASTVariable(s));
			// After the put, the recursive call finds the new entry and returns it.
			return ASTVariable.create(s);
		}
	}

	public boolean equals(Object o){
		if(o instanceof ASTVariableUse) return o.equals(this);
		return o == this;
	}

	public ASTSymbol as_symbol(){
		return ASTSymbol.create(name);
	}

	public String get_name(){
		return this.name;
	}

	public static void set_current_class(ASTClass c){
		map.clear();
	}

	private static HashMap<String, ASTVariable> map = new HashMap<String, ASTVariable>();
	private String name;

}
