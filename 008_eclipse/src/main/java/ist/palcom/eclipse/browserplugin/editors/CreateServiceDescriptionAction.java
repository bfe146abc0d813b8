package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;

/**
 * Gives the version a description of its own service (named after the assembly), for the commands
 * the assembly offers.
 */
public class CreateServiceDescriptionAction extends AssemblyEditorAction {

	public CreateServiceDescriptionAction(AssemblyEditor editor) {
		super(editor, "Add service description");
	}

	boolean edit(AbstractXMLRepresentable node) {
		PRDAssembly av = (PRDAssembly) node;
		av.setPRDServiceFMDescription(new PRDServiceFMDescription(av.getName()));
		return true;
	}
}
