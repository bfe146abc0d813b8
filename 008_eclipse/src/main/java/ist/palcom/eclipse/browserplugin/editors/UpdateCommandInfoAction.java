/*
 * Refreshes the command description held by the selected event clause from what discovery has
 * found. The user is told when nothing was found.
 */
package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.eclipse.browserplugin.PalcomBrowserPlugin;
import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.EventHandlerClause;

/**
 * Gives the clause the description of its command as the network has it now.
 */
public class UpdateCommandInfoAction extends AssemblyEditorAction {

	public UpdateCommandInfoAction(AssemblyEditor editor) {
		super(editor, "Update command info");
	}

	boolean edit(AbstractXMLRepresentable node) {
		EventHandlerClause ehc = (EventHandlerClause) node;
		// A true result from the plug-in returns true. Otherwise a message naming the clause's
		// command is shown and false is returned.
		if (PalcomBrowserPlugin.updateCommandInfoForEHC(ehc))
			return true;
		editor.showMessage("No description of " + ehc.getCommandName() + " has been discovered.");
		return false;
	}
}
