package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.Service;

/**
 * Connects the assembly to a service the user picks in the network (declaring it and its device).
 */
public class CreateConnectionAction extends AssemblyEditorAction {

	public CreateConnectionAction(AssemblyEditor editor) {
		super(editor, "Add connection...");
	}

	boolean edit(AbstractXMLRepresentable node) {
		Service s = editor.selectService("Choose the service to connect to");
		if (s != null)
			editor.addConnection(s.getInfo(), ((PRDAssembly) node).getConnections());
		return false;
	}
}
