/*
 * Editor input that names an assembly in the browser device's assembly manager by its index alone.
 * Its name, tooltip, equality and hash all come from that index; for example, index 3 gives the
 * name "assembly3.ass". The storage it hands out fetches the text through the plug-in on each
 * getContents call and has no workspace path and no adapters, so nothing ties the input to a file.
 */
package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.eclipse.browserplugin.PalcomBrowserPlugin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * An assembly held by the assembly manager of the browser device, by its index there: its XML is
 * read from the manager each time the storage is opened. It cannot be saved back.
 */
public class AssemblyManagerInput implements IStorageEditorInput {

	private final int index;

	public AssemblyManagerInput(int index) {
		this.index = index;
	}

	public IStorage getStorage() {
		return new IStorage() {
			public InputStream getContents() {
				// String.getBytes without a charset encodes with the platform's default charset.
				return new ByteArrayInputStream(PalcomBrowserPlugin.getDefault().getAssemblyInfoFromManager(index)
						.getBytes());
			}

			public IPath getFullPath() {
				return null;
			}

			public String getName() {
				return AssemblyManagerInput.this.getName();
			}

			public boolean isReadOnly() {
				return true;
			}

			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		};
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public String getName() {
		return "assembly" + index + ".ass";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return "Assembly " + index + " of the browser device's assembly manager";
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	/**
	 * Inputs with equal indices are equal, so the workbench treats two inputs for one index as the
	 * same editor input.
	 */
	public boolean equals(Object o) {
		return o instanceof AssemblyManagerInput && ((AssemblyManagerInput) o).index == index;
	}

	public int hashCode() {
		return index;
	}
}
