package ist.palcom.eclipse.browserplugin;

import ist.palcom.localnetworkview.PalcomDeviceTree;
import ist.palcom.resource.descriptor.ASTNode;
import ist.palcom.resource.descriptor.List;
import ist.palcom.resource.descriptor.Opt;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The device tree for a tree viewer, rooted at the Universe: a node's children are those of its
 * child array, with List and Opt containers replaced by what they hold. Reads are made holding the
 * tree's lock (its Universe).
 */
public class DeviceTreeContentProvider implements ITreeContentProvider {

	protected final PalcomDeviceTree tree;

	public DeviceTreeContentProvider(PalcomDeviceTree tree) {
		this.tree = tree;
	}

	private Object lock() {
		return tree != null ? tree.getUniverse() : this;
	}

	public Object[] getElements(Object input) {
		return new Object[] { tree.getUniverse() };
	}

	public Object[] getChildren(Object parent) {
		synchronized (lock()) {
			return childrenOf(parent);
		}
	}

	public Object getParent(Object element) {
		synchronized (lock()) {
			ASTNode p = element instanceof ASTNode ? ((ASTNode) element).getParent() : null;
			while (p instanceof List || p instanceof Opt)
				p = p.getParent();
			return p;
		}
	}

	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	/** The node's children with List and Opt containers flattened; none for other objects. */
	public static Object[] childrenOf(Object node) {
		ArrayList<Object> children = new ArrayList<Object>();
		Object[] array = node instanceof ASTNode ? ((ASTNode) node).getChildArray() : null;
		for (int i = 0; array != null && i < array.length; i++) {
			if (array[i] instanceof List || array[i] instanceof Opt) {
				for (Object c : childrenOf(array[i]))
					children.add(c);
			} else if (array[i] != null)
				children.add(array[i]);
		}
		return children.toArray();
	}
}
