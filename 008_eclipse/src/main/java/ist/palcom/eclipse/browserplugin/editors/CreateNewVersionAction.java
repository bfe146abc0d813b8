package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.eclipse.browserplugin.PalcomBrowserPlugin;
import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;
import ist.palcom.resource.descriptor.URN;

/**
 * Adds an unreleased copy of the version to the assembly, as an update of it made now by the
 * browser device.
 */
public class CreateNewVersionAction extends AssemblyEditorAction {

	public CreateNewVersionAction(AssemblyEditor editor) {
		super(editor, "New version");
	}

	boolean edit(AbstractXMLRepresentable node) {
		PRDAssembly av = (PRDAssembly) node;
		return ((PRDAssemblyList) av.getParent().getParent())
				.addVersion(newVersion(av, PalcomBrowserPlugin.getDefault().getBrowserDeviceID()));
	}

	/**
	 * The copy: same creation and logical version, the version's update as its parent, updated by
	 * updater at PRDAssemblyList.tsStr().
	 */
	static PRDAssembly newVersion(PRDAssembly av, URN updater) {
		String d = PRDAssemblyList.VERSION_DELIM;
		String[] v = versionParts(av);
		PRDAssembly copy = (PRDAssembly) av.fullCopy();
		copy.setVersion(v[0] + d + v[1] + d + v[5] + d + v[6] + d + v[4] + d + updater + d + PRDAssemblyList.tsStr());
		copy.setReleased(false);
		return copy;
	}
}
