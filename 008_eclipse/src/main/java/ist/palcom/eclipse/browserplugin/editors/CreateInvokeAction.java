package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.InvokeAction;
import ist.palcom.resource.descriptor.List;
import ist.palcom.resource.descriptor.Opt;
import ist.palcom.resource.descriptor.PRDAssembly;

/**
 * Adds to the clause the invoking of a command of the assembly's own service, addressed as the
 * user picks, with a value picked for each parameter.
 */
public class CreateInvokeAction extends AssemblyEditorAction {

	public CreateInvokeAction(AssemblyEditor editor) {
		super(editor, "Add invoke...");
	}

	boolean edit(AbstractXMLRepresentable node) {
		EventHandlerClause ehc = (EventHandlerClause) node;
		PRDAssembly av = ehc.ai();
		if (!av.hasPRDServiceFMDescription()) {
			editor.showMessage("The assembly describes no service of its own: add a service description first.");
			return false;
		}
		CommandInfo ci = editor.selectCommand(av.getPRDServiceFMDescription(), "Command to invoke");
		if (ci == null)
			return false;
		InvokeAction a = new InvokeAction(ci.getID(), new List(), "ToAll", new Opt(), new Opt());
		editor.selectInvokeAddressType(ci, ehc, a);
		editor.selectParamValues(ci, ehc, a);
		ehc.addAction(a);
		return true;
	}
}
