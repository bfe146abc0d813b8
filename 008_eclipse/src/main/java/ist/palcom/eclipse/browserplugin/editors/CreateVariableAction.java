/*
 * Asks the user for a name and declares a variable with it in a variable list. The list is either
 * the selected node itself or the one belonging to a selected script. Nothing is added when the
 * dialog is cancelled or the name is empty.
 */
package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.EventHandlerScript;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.VariableDecl;
import ist.palcom.resource.descriptor.VariableList;

/**
 * Declares a variable, named by the user, in the script.
 */
public class CreateVariableAction extends AssemblyEditorAction {

	public CreateVariableAction(AssemblyEditor editor) {
		super(editor, "Add variable...");
	}

	boolean edit(AbstractXMLRepresentable node) {
		// A script hands over its own variable list. Any other node is cast to VariableList, so a
		// node of another type fails with a ClassCastException.
		VariableList variables = node instanceof EventHandlerScript ? ((EventHandlerScript) node).getVariables()
				: (VariableList) node;
		String name = ask("Variable", "Name of the variable", "");
		// A null or empty answer leaves the list unchanged and returns false.
		if (name == null || name.isEmpty())
			return false;
		variables.addVariableDecl(new VariableDecl(new Identifier(name)));
		return true;
	}
}
