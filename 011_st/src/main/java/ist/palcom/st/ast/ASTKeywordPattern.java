/*
 * Builds the keyword pattern of a method declaration. Keywords and parameter variables are
 * appended in pairs, only the first keyword gets the language prefix, and the selector is the
 * keywords joined with no separator.
 */
package ist.palcom.st.ast;

import ist.palcom.st.Main;

import java.util.ArrayList;
import java.util.List;

public class ASTKeywordPattern extends ASTPattern {
	private List<String>		keywords;
	private List<ASTVariable> parameters;

	public ASTKeywordPattern () {
		keywords   = new ArrayList<String>();
		parameters = new ArrayList<ASTVariable>();
	}
	
	public void add_argument(String keyword, ASTVariable variable) {
		if (keywords.size() == 0)
			keyword = Main.applyLanguagePrefix(keyword);
		keywords.add(keyword);
		parameters.add(variable);
	}
	
	public String get_selector() {
		String selector = "";
		for (int i = 0; i < keywords.size(); i++) {
			selector += keywords.get(i);
		}
		return selector;
	}

	public List<ASTVariable> get_arguments() {
		return parameters;
	}
}
