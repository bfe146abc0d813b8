package ist.palcom.eclipse.workbench;

import static ist.palcom.eclipse.workbench.Driver.*;

import ist.palcom.eclipse.browserplugin.views.BrowserView;
import ist.palcom.eclipse.browserplugin.views.OutCommandView;
import ist.palcom.eclipse.browserplugin.views.ServiceDescriptionView;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ControlService;
import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.Service;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;

/**
 * The browser view as a user works it: it lists this device and the devices PALCOM_ECHO (an echo
 * device) and PALCOM_OTHER (a display device) with their services, subservices, commands and
 * parameters ("CHECK tree <URN> <indented labels>"); Connect on the echo service, its out-command Out opened in a view of its own,
 * the service opened in a service description view, In invoked there twice; each value comes back
 * as Out ("CHECK out <value>" once a label shows it).
 */
public class BrowserViewCheck implements Runnable {

	private TreeViewer viewer;

	public void run() {
		String echo = System.getenv("PALCOM_ECHO"), other = System.getenv("PALCOM_OTHER");
		IViewPart view = ui(() -> {
			try {
				return page().showView(BrowserView.ID);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		viewer = (TreeViewer) view.getSite().getSelectionProvider();
		until("commands of both devices", () -> {
			viewer.expandAll();
			return command(echo, "In") != null && command(other, "Show") != null && command(echo, "do_self_test") != null
					&& command(other, "do_self_test") != null && device("(this device)") != null;
		});
		zoom(view, IWorkbenchPage.STATE_MAXIMIZED);
		shot("browser-tree");
		zoom(view, IWorkbenchPage.STATE_RESTORED);
		ui(() -> {
			print(device("(this device)"));
			print(device(echo));
			print(device(other));
			return null;
		});
		// Connect the browser to the echo service through the view's menu
		ui(() -> {
			viewer.setSelection(new StructuredSelection(item(echo + "/echoservice").getData()));
			for (IContributionItem i : view.getViewSite().getActionBars().getMenuManager().getItems())
				if (i instanceof ActionContributionItem && ((ActionContributionItem) i).getAction().getText().equals("Connect to the service"))
					((ActionContributionItem) i).getAction().run();
			return null;
		});
		until("proxy of the echo service", () -> ((ControlService) item(echo + "/echoservice").getData()).hasProxy());
		until("Out of the connected service", () -> {
			viewer.expandAll();
			return command(echo, "Out").getData() instanceof Command;
		});
		open(ui(() -> command(echo, "Out")));
		open(ui(() -> item(echo + "/echoservice")));
		until("service description view", () -> description() != null);
		shot("service-description");
		for (String value : new String[] { "first" + System.nanoTime(), "second" + System.nanoTime() }) {
			open(ui(() -> {
				TreeViewer d = (TreeViewer) description().getSite().getSelectionProvider();
				d.expandAll();
				return items(d.getTree().getItems(), new ArrayList<TreeItem>()).stream()
						.filter(i -> i.getData() instanceof Command && i.getText().startsWith("In [")).findFirst().get();
			}));
			answer("In", value);
			until("Out " + value, () -> shown(value));
			say("out " + value);
			ui(() -> {
				page().activate(page().findViewReference(OutCommandView.ID, "1").getView(false));
				return null;
			});
			shot("out-" + value.replaceAll("[0-9]", ""));
		}
	}

	private static void zoom(IViewPart view, int state) {
		ui(() -> {
			page().setPartState(page().getReference(view), state);
			return null;
		});
	}

	private IViewPart description() {
		for (IViewReference r : page().getViewReferences())
			if (r.getId().equals(ServiceDescriptionView.ID) && r.getView(false) != null)
				return r.getView(false);
		return null;
	}

	private List<TreeItem> all() {
		return items(viewer.getTree().getItems(), new ArrayList<TreeItem>());
	}

	/** The item of the device or service with the URN. */
	private TreeItem item(String urn) {
		for (TreeItem i : all())
			if (i.getData() instanceof Device && ((Device) i.getData()).getURN().toString().equals(urn)
					|| i.getData() instanceof Service && ((Service) i.getData()).getURN().toString().equals(urn))
				return i;
		return null;
	}

	/** The item of the device with the URN, or of the device whose label ends as given. */
	private TreeItem device(String urnOrLabel) {
		for (TreeItem i : all())
			if (i.getData() instanceof Device && i.getText().endsWith(urnOrLabel))
				return i;
		return item(urnOrLabel);
	}

	/** An item of the command with the ID (any command if null) below the device with the URN. */
	private TreeItem command(String urn, String id) {
		TreeItem d = item(urn);
		for (TreeItem i : d == null ? new ArrayList<TreeItem>() : items(d.getItems(), new ArrayList<TreeItem>()))
			if (i.getText().startsWith(id == null ? "" : id + " [") && i.getText().matches(".* \\[(in|out)\\].*"))
				return i;
		return null;
	}

	private static void print(TreeItem device) {
		StringBuilder b = new StringBuilder();
		print(device, "", b);
		say("tree " + ((Device) device.getData()).getURN() + b);
	}

	private static void print(TreeItem item, String indent, StringBuilder b) {
		b.append("\n").append(indent).append(item.getText());
		for (TreeItem i : item.getItems())
			print(i, indent + "  ", b);
	}
}
