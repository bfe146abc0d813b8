/*
 * Sets the released flag on the selected version after a confirmation dialog. Declining leaves the
 * flag as it was.
 */
package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.eclipse.browserplugin.PalcomBrowserPlugin;
import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.PRDAssembly;

/**
 * Marks the version released (read-only from then on), once the user confirms.
 */
public class SetReleasedAction extends AssemblyEditorAction {

	public SetReleasedAction(AssemblyEditor editor) {
		super(editor, "Release");
	}

	/**
	 * The dialog runs before super.run(), so a declined confirmation skips the edit. Once a
	 * version is released, InfoDragTargetListener refuses drops onto it.
	 */
	public void run() {
		if (PalcomBrowserPlugin.getDefault().confirmEditing("Release", "Mark this version as released? It can no longer be edited."))
			super.run();
	}

	boolean edit(AbstractXMLRepresentable node) {
		((PRDAssembly) node).setReleased(true);
		return true;
	}
}
