package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.URN;

/**
 * Leaves the device declaration without a device: its URN becomes UNBOUND.
 */
public class UnbindDeviceAction extends AssemblyEditorAction {

	public UnbindDeviceAction(AssemblyEditor editor) {
		super(editor, "Unbind device");
	}

	boolean edit(AbstractXMLRepresentable node) {
		((DeviceDecl) node).setURN(new URN("UNBOUND"));
		return true;
	}
}
