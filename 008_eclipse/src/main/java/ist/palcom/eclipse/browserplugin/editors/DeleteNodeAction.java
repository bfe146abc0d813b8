/*
 * Removes the node selected in the editor's tree, after asking the user to confirm with the node's
 * label.
 */
package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.eclipse.browserplugin.PalcomBrowserPlugin;
import ist.palcom.resource.descriptor.AbstractXMLRepresentable;

/**
 * Takes the node out of the assembly, once the user confirms.
 */
public class DeleteNodeAction extends AssemblyEditorAction {

	public DeleteNodeAction(AssemblyEditor editor) {
		super(editor, "Delete");
	}

	/**
	 * The confirmation comes before super.run(). If nothing is selected or the user declines,
	 * super.run() is skipped and the node stays.
	 */
	public void run() {
		AbstractXMLRepresentable node = AssemblyEditor.getInfoFromSelection(editor.viewer.getSelection());
		if (node != null && PalcomBrowserPlugin.getDefault().confirmEditing("Delete", "Delete " + node.getAssemblyLabel() + "?"))
			super.run();
	}

	boolean edit(AbstractXMLRepresentable node) {
		return node.remove();
	}
}
