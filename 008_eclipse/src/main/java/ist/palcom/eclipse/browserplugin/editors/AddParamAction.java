package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.ParamInfo;

/**
 * Adds to the command a parameter with the name and content type the user gives.
 */
public class AddParamAction extends AssemblyEditorAction {

	public AddParamAction(AssemblyEditor editor) {
		super(editor, "Add parameter...");
	}

	boolean edit(AbstractXMLRepresentable node) {
		String name = ask("Parameter", "Name of the parameter", "");
		String type = name == null || name.isEmpty() ? null : ask("Parameter", "Content type of " + name, "text/plain");
		if (type == null)
			return false;
		((CommandInfo) node).addParamInfo(new ParamInfo(name, type));
		return true;
	}
}
