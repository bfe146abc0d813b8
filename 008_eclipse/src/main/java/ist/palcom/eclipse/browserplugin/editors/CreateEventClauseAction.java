package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.eclipse.browserplugin.PalcomBrowserPlugin;
import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ThisURN;

/**
 * Adds a clause handling a command the user picks: of a declared service (from its discovered
 * description) or, when the version describes a service of its own, of the assembly.
 */
public class CreateEventClauseAction extends AssemblyEditorAction {

	public CreateEventClauseAction(AssemblyEditor editor) {
		super(editor, "Add event clause...");
	}

	boolean edit(AbstractXMLRepresentable node) {
		PRDAssembly av = node.getParentPRDAssembly();
		int own = !av.hasPRDServiceFMDescription() ? PalcomBrowserPlugin.YNC_NO
				: PalcomBrowserPlugin.getDefault().yesNoCancelDialog("Event clause",
						"Handle a command of this assembly's own service?");
		CommandInfo ci = null;
		ServiceDecl sd = null;
		if (own == PalcomBrowserPlugin.YNC_YES)
			ci = editor.selectCommand(av.getPRDServiceFMDescription(), "Command of this assembly");
		else if (own == PalcomBrowserPlugin.YNC_NO && (sd = chooseService(av, "Service sending the command")) != null)
			ci = chooseCommand(sd, "Command of " + sd.getAssemblyLabel());
		if (ci != null)
			editor.doAddEventClause(av, ci.getID(), sd == null ? new ThisURN() : sd.getURN(), ci);
		return false;
	}
}
