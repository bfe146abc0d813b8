package ist.palcom.eclipse.browserplugin.views;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.eclipse.browserplugin.DeviceTreeContentProvider;
import ist.palcom.eclipse.browserplugin.PalcomBrowserPlugin;
import ist.palcom.eclipse.browserplugin.ServiceLabelProvider;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ControlService;
import ist.palcom.resource.descriptor.Param;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * One service (the next one the plug-in hands out): its commands with their parameters, and its
 * description. An "in" command is invoked from the context menu or by double-click: each parameter
 * value is asked for, then the command goes to the browser device, which sends it.
 */
public class ServiceDescriptionView extends ViewPart {

	public static final String ID = "ist.palcom.eclipse.browserplugin.views.ServiceDescriptionView";

	private TreeViewer viewer;

	public void createPartControl(Composite parent) {
		final ControlService service = (ControlService) PalcomBrowserPlugin.getDefault().getNextService();
		PalcomBrowserPlugin plugin = PalcomBrowserPlugin.getDefault();
		BrowserView browser = (BrowserView) getSite().getPage().findView(BrowserView.ID);
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new DeviceTreeContentProvider(plugin.getDeviceTree()) {
			public Object[] getElements(Object input) {
				return service == null ? new Object[0] : new Object[] { service };
			}
		});
		viewer.setLabelProvider(new ServiceLabelProvider(browser));
		// an input other than the service itself, which the viewer would otherwise show below itself
		viewer.setInput(getViewSite());
		viewer.expandToLevel(2);
		if (service != null)
			setPartName(service.getBrowserLabel());
		Action invoke = new Action("Invoke") {
			public void run() {
				invoke(((IStructuredSelection) viewer.getSelection()).getFirstElement());
			}
		};
		MenuManager menu = new MenuManager();
		menu.add(invoke);
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		viewer.addDoubleClickListener(e -> invoke.run());
		getSite().setSelectionProvider(viewer);
		plugin.addServiceDescriptionView(this);
	}

	/** Asks for the parameter values of an "in" command and has the browser device send it. */
	void invoke(Object o) {
		if (!(o instanceof Command) || !"in".equals(((Command) o).getDirection()))
			return;
		Command c = (Command) o;
		for (int i = 0; i < c.getNumParam(); i++) {
			Param p = c.getParam(i);
			InputDialog d = new InputDialog(getSite().getShell(), c.getID(), p.getID() + " (" + p.getType() + ")",
					p.getData() == null ? "" : new String(p.getData()), null);
			if (d.open() != Window.OK)
				return;
			p.setData(d.getValue().getBytes());
		}
		PalcomBrowserPlugin.getDefault().safePutCommandEvent(new CommandEvent(c, this));
	}

	/** Shows the service again, later on the UI thread. */
	public void doRefresh() {
		Display.getDefault().asyncExec(() -> {
			if (!viewer.getControl().isDisposed())
				viewer.refresh();
		});
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		PalcomBrowserPlugin.getDefault().removeServiceDescriptionView(this);
		super.dispose();
	}
}
