/*
 * Hands the selected version to the plug-in to run on the browser device, but only when the
 * editor's startAndRelease check returns true.
 */
package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.eclipse.browserplugin.PalcomBrowserPlugin;
import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.PRDAssembly;

/**
 * Starts the version on the browser device (after offering to release it).
 */
public class StartAssemblyAction extends AssemblyEditorAction {

	public StartAssemblyAction(AssemblyEditor editor) {
		super(editor, "Start on the browser device");
	}

	boolean edit(AbstractXMLRepresentable node) {
		if (editor.startAndRelease((PRDAssembly) node))
			PalcomBrowserPlugin.getDefault().startAssemblyOnBrowser((PRDAssembly) node);
		// Reports false whether or not the version was started.
		return false;
	}
}
