/*
 * Adds an assignment to the selected clause. The user picks one of the script's declared variables
 * and then a value through chooseValue, and the clause gets an AssignAction naming that variable's
 * identifier.
 */
package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.AssignAction;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.Use;
import ist.palcom.resource.descriptor.VariableDecl;
import ist.palcom.resource.descriptor.VariableList;

/**
 * Adds to the clause the setting of a variable the user picks to a value the user picks.
 */
public class CreateAssignmentAction extends AssemblyEditorAction {

	public CreateAssignmentAction(AssemblyEditor editor) {
		super(editor, "Add assignment...");
	}

	boolean edit(AbstractXMLRepresentable node) {
		// The selected node must be an EventHandlerClause, or this cast throws.
		EventHandlerClause ehc = (EventHandlerClause) node;
		VariableList variables = ehc.ai().getEventHandlerScript().getVariables();
		Object[] choices = new Object[variables.getNumVariableDecl()];
		for (int i = 0; i < choices.length; i++)
			choices[i] = variables.getVariableDecl(i);
		// When the script declares no variables, the user gets a message instead of an empty list.
		if (choices.length == 0) {
			editor.showMessage("The script declares no variable: add one first.");
			return false;
		}
		VariableDecl variable = (VariableDecl) choose("Assignment", "Variable to set", choices);
		// Cancelling the variable choice skips the value dialog, and either cancel returns false
		// without writing the document again.
		Use value = variable == null ? null : chooseValue(ehc, "Value for " + variable.getIdentifier().getID());
		if (value == null)
			return false;
		ehc.addAction(new AssignAction(variable.getIdentifier().getID(), value));
		return true;
	}
}
