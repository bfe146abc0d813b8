/*
 * Lets the user replace part 4 of a version's delimited version string and keeps every other part
 * as it is.
 */
package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;

/**
 * Edits the logical version (the fifth part of the version string) of the version.
 */
public class EditAssemblyVersionAction extends AssemblyEditorAction {

	public EditAssemblyVersionAction(AssemblyEditor editor) {
		super(editor, "Edit logical version...");
	}

	boolean edit(AbstractXMLRepresentable node) {
		PRDAssembly av = (PRDAssembly) node;
		String[] v = versionParts(av);
		// The current part 4 is offered as the default answer. Cancelling returns false and leaves
		// the version unchanged.
		String logical = ask("Version of " + av.getName(), "Logical version", v[4]);
		if (logical == null)
			return false;
		v[4] = logical;
		// The parts are rejoined with the same delimiter. For example, parts a,b,c,d,1.0,f,g with
		// the answer 2.0 become a,b,c,d,2.0,f,g joined by VERSION_DELIM.
		av.setVersion(String.join(PRDAssemblyList.VERSION_DELIM, v));
		return true;
	}
}
