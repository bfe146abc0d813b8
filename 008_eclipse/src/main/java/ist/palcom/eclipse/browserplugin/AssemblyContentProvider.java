package ist.palcom.eclipse.browserplugin;

import ist.palcom.resource.descriptor.ASTNode;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The assembly being edited, for the editor's tree: its versions at the top, below them their
 * declarations and script (containers flattened as in DeviceTreeContentProvider).
 */
public class AssemblyContentProvider implements ITreeContentProvider {

	private PRDAssemblyList descriptor;

	public void setAssemblyDescriptor(PRDAssemblyList descriptor) {
		this.descriptor = descriptor;
	}

	/** A lone version is held as the only version of a new descriptor. */
	public void setAssemblyInfo(PRDAssembly version) {
		descriptor = new PRDAssemblyList(version);
	}

	public PRDAssemblyList getAssemblyDescriptor() {
		return descriptor;
	}

	/** The last version of the descriptor, or null when there is none. */
	public PRDAssembly getLatestVersion() {
		int n = descriptor == null ? 0 : descriptor.getNumPRDAssembly();
		return n == 0 ? null : descriptor.getPRDAssembly(n - 1);
	}

	public Object[] getElements(Object input) {
		return descriptor == null ? new Object[0] : DeviceTreeContentProvider.childrenOf(descriptor);
	}

	public Object[] getChildren(Object parent) {
		return DeviceTreeContentProvider.childrenOf(parent);
	}

	public Object getParent(Object element) {
		return element instanceof ASTNode ? ((ASTNode) element).getParent() : null;
	}

	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}
}
