/*
 * Header of a method with no arguments; get_arguments returns a new empty list on each call, and
 * the selector is stored after applyLanguagePrefix.
 */
package ist.palcom.st.ast;

import ist.palcom.st.Main;

import java.util.ArrayList;
import java.util.List;

public class ASTUnaryPattern extends ASTPattern {

	public ASTUnaryPattern(String selector){
		this.selector = Main.applyLanguagePrefix(selector);
	}

	public String get_selector(){
		return this.selector;
	}

	public List<ASTVariable> get_arguments(){
		return new ArrayList<ASTVariable>();
	}

	private String selector;

}
