/*
 * Abstract method header that supplies a selector and its argument variables.
 */
package ist.palcom.st.ast;

import java.util.List;

public abstract class ASTPattern extends ASTNode {

	public abstract String get_selector();

	public abstract List<ASTVariable> get_arguments();

}
