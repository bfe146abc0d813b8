package ist.palcom.eclipse.browserplugin;

import ist.palcom.resource.descriptor.ASTNode;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Labels of assembly nodes (their assembly label) and of plain choices such as "To all" (their
 * text); nodes that hold others get a folder icon, the rest an element icon.
 */
public class AssemblyLabelProvider extends LabelProvider {

	public String getText(Object obj) {
		return obj instanceof ASTNode ? ((ASTNode) obj).getAssemblyLabel() : super.getText(obj);
	}

	public Image getImage(Object obj) {
		if (!(obj instanceof ASTNode))
			return null;
		return PlatformUI.getWorkbench().getSharedImages().getImage(
				DeviceTreeContentProvider.childrenOf(obj).length > 0 ? ISharedImages.IMG_OBJ_FOLDER
						: ISharedImages.IMG_OBJ_ELEMENT);
	}
}
