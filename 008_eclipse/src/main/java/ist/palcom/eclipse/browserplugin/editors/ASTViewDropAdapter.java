/*
 * Takes drops on the assembly tree. Any drop onto a node is accepted, and the dropped data, with
 * the node under the cursor, is passed to InfoDragTargetListener.drop together with the editor.
 */
package ist.palcom.eclipse.browserplugin.editors;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * The assembly tree as a viewer drop target: drops as InfoDragTargetListener does them.
 */
public class ASTViewDropAdapter extends ViewerDropAdapter {

	private final AssemblyEditor editor;

	public ASTViewDropAdapter(TreeViewer viewer, AssemblyEditor editor) {
		super(viewer);
		this.editor = editor;
	}

	/**
	 * Only the target is checked, so a drop onto empty space, where the target is null, is refused
	 * whatever the transfer type.
	 */
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return target != null;
	}

	public boolean performDrop(Object data) {
		return InfoDragTargetListener.drop(editor, data, getCurrentTarget());
	}
}
