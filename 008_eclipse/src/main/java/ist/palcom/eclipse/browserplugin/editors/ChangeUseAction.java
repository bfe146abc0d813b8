package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.ASTNode;
import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.Use;

/**
 * Replaces the value (a variable, a parameter of the clause's command or a constant) by another
 * the user picks.
 */
public class ChangeUseAction extends AssemblyEditorAction {

	public ChangeUseAction(AssemblyEditor editor) {
		super(editor, "Change value...");
	}

	boolean edit(AbstractXMLRepresentable node) {
		ASTNode ehc = node.getParent();
		while (ehc != null && !(ehc instanceof EventHandlerClause))
			ehc = ehc.getParent();
		if (ehc == null)
			return false;
		Use use = chooseValue((EventHandlerClause) ehc, "Select the new value");
		if (use == null)
			return false;
		node.getParent().setChild(use, node.getParent().getIndexOfChild(node));
		return true;
	}
}
