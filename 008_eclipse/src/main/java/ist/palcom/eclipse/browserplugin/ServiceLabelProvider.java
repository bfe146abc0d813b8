/*
 * Supplies text and icons for the nodes of the device browser tree: devices, services, commands,
 * parameters and the descriptor nodes around them. Both lookups lock the owning view's device-tree
 * sync object, or the provider itself when there is no view, so a node is read while the tree is
 * held. Device and service icons come from the shared plug-in's status images, chosen by status
 * letter and, for services, by whether they have a description and allow remote connection; other
 * node kinds use workbench shared images. JPEG parameter data is decoded into images that this
 * provider owns and releases in dispose.
 */
package ist.palcom.eclipse.browserplugin;

import ist.palcom.eclipse.browserplugin.views.BrowserView;
import ist.palcom.resource.descriptor.ASTNode;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.Group;
import ist.palcom.resource.descriptor.GroupInfo;
import ist.palcom.resource.descriptor.List;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.Universe;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ServiceLabelProvider extends LabelProvider {

	private BrowserView myView;

	/**
	 * Images decoded from JPEG parameters, keyed by the Param; paramImageData keeps the byte array
	 * each image was built from so that getImage can notice a replaced array.
	 */
	private HashMap paramImages = new HashMap();

	private HashMap paramImageData = new HashMap();

	public ServiceLabelProvider(BrowserView v) {
		myView = v;
	}

	/**
	 * Without a view, getText never adds the this-device suffix and both lookups lock on this
	 * provider.
	 */
	public ServiceLabelProvider() {
	}

	public String getText(Object obj) {
		try {
			synchronized (myView != null ? myView.getDeviceTreeSync() : this) {
				if (obj instanceof Device) {
					URN adr = ((Device) obj).getInfo()
							.getURN();
					// The suffix is added only when a view is present and the address equals the
					// URN of the view device's info.
					if ((myView != null)
							&& (adr.equals(myView.getDevice().getDeviceInfo().getURN()))) {
						return (((Device) obj).getBrowserLabel() + " (this device)");
					} else {
						return (((Device) obj).getBrowserLabel());
					}
				} else if (obj instanceof ASTNode) {
					return ((ASTNode) obj).getBrowserLabel();
				} else
					return super.getText(obj);
			} // synch myView
		} catch (Exception e) {
			// The exception text itself becomes the label, so the tree still shows a row for a
			// node that failed.
			e.printStackTrace();
			return e.toString();
		}
	}

	public Image getImage(Object obj) {

		synchronized (myView != null ? myView.getDeviceTreeSync() : this) {
			if (obj instanceof Service)
				return getIconForService((Service) obj);
			else if (obj instanceof Device)
				return getIconForDevice((Device) obj);
			else if (obj instanceof Universe)
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						ISharedImages.IMG_OBJ_FOLDER);
			else if (obj instanceof List) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						ISharedImages.IMG_OBJ_FOLDER);
			} else if (obj instanceof PRDServiceFMDescription) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						ISharedImages.IMG_OBJ_FILE);
			} else if (obj instanceof Command) {
				// A command with direction in shows a back arrow and one with out a forward arrow;
				// any other direction string gets the error icon.
				if (((Command) obj).getDirection().equals("in"))
					return PlatformUI.getWorkbench().getSharedImages().getImage(
							ISharedImages.IMG_TOOL_BACK);
				else if (((Command) obj).getDirection().equals("out"))
					return PlatformUI.getWorkbench().getSharedImages().getImage(
							ISharedImages.IMG_TOOL_FORWARD);
				else
					return PlatformUI.getWorkbench().getSharedImages().getImage(
							ISharedImages.IMG_OBJS_ERROR_TSK);
			} else if (obj instanceof Group) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						ISharedImages.IMG_OBJ_FOLDER);
			} else if (obj instanceof Param) {
				Param p = (Param) obj;
				// The JPEG bytes are decoded once per parameter and data array. The images are
				// disposed of when this provider is disposed.
				if (p.getType().equals("image/jpeg") && p.getData() != null) {
					Image img = (Image) paramImages.get(p);
					// The comparison is by reference, so it catches a replaced data array but not
					// edits made inside the same array; the old image is disposed before its
					// replacement is stored.
					if (img == null || paramImageData.get(p) != p.getData()) {
						if (img != null)
							img.dispose();
						ByteArrayInputStream s = new ByteArrayInputStream(p
								.getData());
						img = new Image(null, s);
						paramImages.put(p, img);
						paramImageData.put(p, p.getData());
					}
					return img;
				} else {
					return PlatformUI.getWorkbench().getSharedImages()
							.getImage("IMG_OBJ_ELEMENTS");
				}
			} else if (obj instanceof GroupInfo) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						ISharedImages.IMG_TOOL_UP_DISABLED);
			} else if (obj instanceof CommandInfo) {
				CommandInfo ci = (CommandInfo) obj;
				// CommandInfo nodes use the disabled arrow variants, and any direction other than
				// in is shown as outgoing.
				if (ci.getDirection().equals("in"))
					return PlatformUI.getWorkbench().getSharedImages().getImage(
							ISharedImages.IMG_TOOL_BACK_DISABLED);
				else
					return PlatformUI.getWorkbench().getSharedImages().getImage(
							ISharedImages.IMG_TOOL_FORWARD_DISABLED);
			} else {
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						"IMG_OBJ_ELEMENTS");
			}
		} // synch myView
	}

	public void dispose() {
		// Only the decoded parameter images are disposed; the status icons belong to the plug-in
		// and the shared images to the workbench, and other users still need both.
		for (Iterator it = paramImages.values().iterator(); it.hasNext();)
			((Image) it.next()).dispose();
		paramImages.clear();
		paramImageData.clear();
		super.dispose();
	}

	private Image getIconForDevice(Device dvc) {
		char status = dvc.getStatus();

		// Status letters G, Y and R select the green, yellow and red device icon; any other letter
		// falls through to the workbench file icon.
		if (status == 'G')
			return PalcomBrowserPlugin.getDefault().IMG_DEVICE_GREEN;
		else if (status == 'Y')
			return PalcomBrowserPlugin.getDefault().IMG_DEVICE_YELLOW;
		else if (status == 'R') {
			return PalcomBrowserPlugin.getDefault().IMG_DEVICE_RED;
		}
		// Default
		return PlatformUI.getWorkbench().getSharedImages().getImage(
				ISharedImages.IMG_OBJ_FILE);
	}

	private Image getIconForService(Service svc) {
		char status = svc.getStatus();
		// A service with a description and remote connect gets the combined icon, one with only a
		// description the provider icon, and any other the customer icon; for example hasDesc
		// true, remoteConnect false and status Y yields IMG_PROVIDER_YELLOW, while a letter other
		// than G, Y or R falls through to the file icon.
		if (svc.getInfo().getHasDesc() && svc.getInfo().getRemoteConnect()) {
			if (status == 'G')

				return PalcomBrowserPlugin.getDefault().IMG_SVCBOTH_GREEN;
			else if (status == 'Y')
				return PalcomBrowserPlugin.getDefault().IMG_SVCBOTH_YELLOW;
			else if (status == 'R') {
				return PalcomBrowserPlugin.getDefault().IMG_SVCBOTH_RED;
			}
		} else if (svc.getInfo().getHasDesc()) {
			if (status == 'G')
				return PalcomBrowserPlugin.getDefault().IMG_PROVIDER_GREEN;
			else if (status == 'Y')
				return PalcomBrowserPlugin.getDefault().IMG_PROVIDER_YELLOW;
			else if (status == 'R') {
				return PalcomBrowserPlugin.getDefault().IMG_PROVIDER_RED;
			}
		} else { // customer
			if (status == 'G')
				return PalcomBrowserPlugin.getDefault().IMG_CUSTOMER_GREEN;
			else if (status == 'Y')
				return PalcomBrowserPlugin.getDefault().IMG_CUSTOMER_YELLOW;
			else if (status == 'R') {
				return PalcomBrowserPlugin.getDefault().IMG_CUSTOMER_RED;
			}
		}
		// Default
		return PlatformUI.getWorkbench().getSharedImages().getImage(
				ISharedImages.IMG_OBJ_FILE);
	}

}
