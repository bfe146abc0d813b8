/*
 * createPartControl builds the device tree, the browser device that fills it and the tree viewer
 * over it, then starts the device on a daemon thread. Every tree change calls doRefresh, which
 * defers the viewer and plug-in refreshes to the UI thread. The view registers itself with the
 * plug-in, so other parts reach the device, tree and content provider through the getters. Menu
 * actions call into the device. A double-click first hands the command or service to the plug-in,
 * then opens a numbered view instance that collects it on creation.
 */
package ist.palcom.eclipse.browserplugin.views;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.eclipse.browserplugin.DeviceTreeContentProvider;
import ist.palcom.eclipse.browserplugin.EclipseBrowserDevice;
import ist.palcom.eclipse.browserplugin.InfoTransfer;
import ist.palcom.eclipse.browserplugin.PalcomBrowserPlugin;
import ist.palcom.eclipse.browserplugin.ServiceLabelProvider;
import ist.palcom.eclipse.browserplugin.editors.AssemblyManagerInput;
import ist.palcom.eclipse.browserplugin.editors.InfoDragSourceListener;
import ist.palcom.localnetworkview.DeviceTreeChangeListener;
import ist.palcom.localnetworkview.PalcomDeviceTree;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Connection;
import ist.palcom.resource.descriptor.ControlService;
import ist.palcom.resource.descriptor.NetworkNode;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.URN;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * The network as the browser device on this workbench sees it: devices, their services, the
 * commands, parameters and descriptions of the services, and the connections. The view runs the
 * device (in a thread of its own) and stops it when closed. Double-clicking an "out" command or a
 * control service opens a view of it; the view's menu connects the browser to a service (or drops
 * a connection), asks for discovery again, loads a software component, opens an assembly of the
 * device's assembly manager and sets the plug-in's switches.
 */
public class BrowserView extends ViewPart {

	/**
	 * ServiceDescriptionView uses this ID to find this view on the page.
	 */
	public static final String ID = "ist.palcom.eclipse.browserplugin.views.BrowserView";

	/**
	 * The editor id passed to openEditor together with an AssemblyManagerInput.
	 */
	private static final String EDITOR_ID = "ist.palcom.eclipse.browserplugin.editors.AssemblyEditor";

	private TreeViewer viewer;

	/**
	 * The tree is shared by the device, the content provider and the plug-in. Its universe serves
	 * as the lock returned by getDeviceTreeSync.
	 */
	private PalcomDeviceTree tree;

	private DeviceTreeContentProvider contentProvider;

	private EclipseBrowserDevice device;

	/**
	 * Counts the views opened so far. Each open uses the next value as a secondary id.
	 */
	private int views;

	public void createPartControl(Composite parent) {
		PalcomBrowserPlugin plugin = PalcomBrowserPlugin.getDefault();
		tree = new PalcomDeviceTree();
		try {
			String id = ist.palcom.base.System.instance().getDeviceID();
			device = new EclipseBrowserDevice(new URN("urn:palcom://" + id), "Browser", tree, plugin.getRootPath());
		} catch (Exception e) {
			// Any failure while creating the device aborts the view's creation as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
		tree.addDeviceTreeChangeListener(new ServiceNodeListener(this));
		// All three kinds of tree change only schedule a refresh.
		tree.addDeviceTreeChangeListener(new DeviceTreeChangeListener() {
			public void nodeAdded(NetworkNode node) {
				doRefresh();
			}

			public void nodeRemoved(NetworkNode node) {
				doRefresh();
			}

			public void nodeChanged(NetworkNode node) {
				doRefresh();
			}
		});

		// SWT.MULTI allows several selected rows, but every action here uses only the first
		// selected element.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		contentProvider = new DeviceTreeContentProvider(tree);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new ServiceLabelProvider(this));
		viewer.setInput(tree);
		viewer.addDoubleClickListener(e -> open(((IStructuredSelection) e.getSelection()).getFirstElement()));
		// Publishing the viewer's selection lets other workbench parts follow it.
		getSite().setSelectionProvider(viewer);

		// Drags are copies offering the object itself or its XML text. InfoDragSourceListener
		// picks what to send for the requested type.
		DragSource dragSource = new DragSource(viewer.getControl(), DND.DROP_COPY);
		dragSource.setTransfer(new Transfer[] { InfoTransfer.getInstance(), TextTransfer.getInstance() });
		dragSource.addDragListener(new InfoDragSourceListener(viewer));

		makeActions();
		plugin.setBrowserView(this);
		// The thread is a daemon, so it does not keep the JVM alive. dispose stops the device it
		// runs.
		Thread t = new Thread(device, "browser device");
		t.setDaemon(true);
		t.start();
	}

	private void makeActions() {
		IMenuManager menu = getViewSite().getActionBars().getMenuManager();
		menu.add(action("Connect to the service", () -> connection(true)));
		menu.add(action("Disconnect", () -> connection(false)));
		menu.add(action("Discover again", () -> device.doRediscover()));
		menu.add(action("Remove assemblies", () -> device.removeAssemblies()));
		menu.add(action("Load software component...", () -> {
			// Cancelling the class-name dialog skips the second question, and cancelling either
			// dialog loads nothing.
			String className = ask("Software component", "Class name", "");
			String instance = className == null ? null : ask("Software component", "Instance name", "");
			if (instance != null)
				device.loadSoftwareComponent(className, instance);
		}));
		menu.add(action("Open assembly of the assembly manager...", () -> {
			// The index defaults to 0. A non-numeric answer makes parseInt throw, which is caught
			// below and shown in an error dialog.
			String index = ask("Assembly manager", "Index of the assembly", "0");
			try {
				if (index != null)
					getSite().getPage().openEditor(new AssemblyManagerInput(Integer.parseInt(index)),
							EDITOR_ID);
			} catch (Exception e) {
				e.printStackTrace();
				MessageDialog.openError(getSite().getShell(), "Assembly manager",
						"Could not open the assembly: " + e.getMessage());
			}
		}));
		MenuManager switches = new MenuManager("Switches");
		PalcomBrowserPlugin plugin = PalcomBrowserPlugin.getDefault();
		// Debug output and confirm editing start checked regardless of the plug-in's settings,
		// while check semantics mirrors the plug-in. The plug-in is only told of a switch when the
		// user toggles it.
		switches.add(toggle("Debug output", true, plugin::setDebug));
		switches.add(toggle("Check semantics", plugin.getCheckSemantics(), plugin::setCheckSemantics));
		switches.add(toggle("Confirm editing", true, plugin::setConfirmEditing));
		menu.add(switches);
	}

	private static Action action(String text, Runnable run) {
		return new Action(text) {
			public void run() {
				run.run();
			}
		};
	}

	/**
	 * A check-box action that passes its new checked state to set on each click. The setChecked
	 * call below only sets the initial mark.
	 */
	private static Action toggle(String text, boolean on, java.util.function.Consumer<Boolean> set) {
		Action a = new Action(text, IAction.AS_CHECK_BOX) {
			public void run() {
				set.accept(isChecked());
			}
		};
		a.setChecked(on);
		return a;
	}

	private String ask(String title, String message, String value) {
		InputDialog d = new InputDialog(getSite().getShell(), title, message, value, null);
		// Returns null when cancelled, otherwise the entered text, which may be empty.
		return d.open() == Window.OK ? d.getValue() : null;
	}

	/** Connects the selected control service to the browser, or drops the selected connection. */
	private void connection(boolean connect) {
		Object o = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		// A selected connection supplies its own info. A control service yields a new connection
		// from it to the browser's control customer. For anything else c stays null and nothing is
		// requested.
		PRDConnection c = o instanceof Connection ? ((Connection) o).getInfo()
				: o instanceof ControlService
						? new PRDConnection(((ControlService) o).getURN(), device.getControlCustomer().getURN())
						: null;
		if (c != null && connect)
			device.doRequestConnection(c);
		else if (c != null)
			device.doRequestDisconnection(c);
	}

	/** Opens the view of an "out" command or of a control service. */
	private void open(Object o) {
		String id;
		if (o instanceof Command && "out".equals(((Command) o).getDirection())) {
			// The command is handed to the plug-in first, and the new OutCommandView takes it in
			// createPartControl through getNextCommand. Commands of other directions are ignored.
			PalcomBrowserPlugin.getDefault().addCommand((Command) o);
			id = OutCommandView.ID;
		} else if (o instanceof ControlService) {
			PalcomBrowserPlugin.getDefault().addService((ControlService) o);
			id = ServiceDescriptionView.ID;
		} else
			return;
		try {
			// ++views gives secondary ids 1, 2, 3 and so on, so each open creates a separate view
			// instead of reusing one.
			getSite().getPage().showView(id, String.valueOf(++views), IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			// A view that fails to open is only logged.
			e.printStackTrace();
		}
	}

	public EclipseBrowserDevice getDevice() {
		return device;
	}

	public PalcomDeviceTree getDeviceTree() {
		return tree;
	}

	public DeviceTreeContentProvider getDeviceTreeContentProvider() {
		return contentProvider;
	}

	/** The lock the device tree is read and changed under. */
	public Object getDeviceTreeSync() {
		return tree.getUniverse();
	}

	public void safePutEvent(CommandEvent e) {
		device.safePutEvent(e);
	}

	/** Refreshes this view and the command and service views, later on the UI thread. */
	public void doRefresh() {
		// Callers may be on any thread, so the work is posted to the UI thread. The disposal check
		// skips the viewer of a closed view.
		Display.getDefault().asyncExec(() -> {
			if (!viewer.getControl().isDisposed())
				viewer.refresh();
			// The plug-in's own refresh runs even when this view's control is disposed.
			PalcomBrowserPlugin.getDefault().doRefresh();
		});
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		// Stops the device that the daemon thread runs before the part itself is disposed.
		device.stop();
		super.dispose();
	}
}
