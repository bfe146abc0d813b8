package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.GroupInfo;

/**
 * Adds to the group a command with the name and direction ("in" or "out") the user gives.
 */
public class AddCommandAction extends AssemblyEditorAction {

	public AddCommandAction(AssemblyEditor editor) {
		super(editor, "Add command...");
	}

	boolean edit(AbstractXMLRepresentable node) {
		String name = ask("Command", "Name of the command", "");
		Object direction = name == null || name.isEmpty() ? null
				: choose("Command", "Direction of " + name, new Object[] { "in", "out" });
		if (direction == null)
			return false;
		((GroupInfo) node).addControlInfo(new CommandInfo(name, (String) direction));
		return true;
	}
}
