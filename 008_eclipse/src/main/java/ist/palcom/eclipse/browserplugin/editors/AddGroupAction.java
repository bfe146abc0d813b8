/*
 * A context-menu action that asks for a name and adds to the selected node, which edit casts to
 * GroupInfo, a new group with that name and an empty List of controls.
 */
package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.GroupInfo;
import ist.palcom.resource.descriptor.List;

/**
 * Adds to the group a group named by the user.
 */
public class AddGroupAction extends AssemblyEditorAction {

	public AddGroupAction(AssemblyEditor editor) {
		super(editor, "Add group...");
	}

	boolean edit(AbstractXMLRepresentable node) {
		String name = ask("Group", "Name of the group", "");
		// On cancel (null) or an empty name, edit returns false, so run does not write the
		// document again.
		if (name == null || name.isEmpty())
			return false;
		((GroupInfo) node).addControlInfo(new GroupInfo(name, null, new List()));
		return true;
	}
}
