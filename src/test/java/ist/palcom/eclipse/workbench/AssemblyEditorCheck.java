/*
 * Drives the running workbench as a user would, wrapping widget work in ui and waiting with until,
 * with say and shot for output, all from Driver. run builds an assembly step by step, each menu
 * click or drag followed by a wait on the editor's tree for its result, and each dialog answered
 * by pick. The browser and editor tree viewers are kept in fields that run sets first, so every
 * tree helper depends on it. Context menus are clicked asynchronously so their dialogs can open
 * while pick polls for them, and drags go through xdotool as real mouse input.
 */
package ist.palcom.eclipse.workbench;

import static ist.palcom.eclipse.workbench.Driver.*;

import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assembly.manager.AssemblyManager;
import ist.palcom.eclipse.browserplugin.views.BrowserView;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.ConnectionDeclList;
import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.EventHandlerScript;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.ParamInfo;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.ServiceDecl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.ide.IDE;

/**
 * The assembly editor as a user works it, with the echo devices PALCOM_A and PALCOM_B in the
 * network: a new p/route.ass opens with the default assembly; device A dragged with the mouse from
 * the browser onto the version, a connection to A's echo service added through the context menu, B's echo service
 * dragged onto the connections, a clause on A's Out sending In with the value to B; saved (the XML
 * printed and copied to PALCOM_ASS); Start on the browser device (not released), after which the
 * test sees values flow (it creates PALCOM_SEEN); then B's declaration deleted, and the markers.
 */
public class AssemblyEditorCheck implements Runnable {

	/**
	 * browser is the browser view's tree viewer and tree the editor's; run sets both before any
	 * helper reads them.
	 */
	private TreeViewer browser, tree;

	public void run() {
		// The URNs of the two echo devices as strings, to which "/echoservice" is appended for
		// their services.
		String a = System.getenv("PALCOM_A"), b = System.getenv("PALCOM_B");
		BrowserView view = (BrowserView) show(BrowserView.ID);
		browser = (TreeViewer) view.getSite().getSelectionProvider();
		until("echo services", () -> {
			// The viewer creates items only for expanded nodes, so the tree is expanded on each
			// poll before the search.
			browser.expandAll();
			return browserNode(a + "/echoservice") != null && browserNode(b + "/echoservice") != null;
		});
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path("p/route.ass"));
		IEditorPart editor = ui(() -> {
			try {
				// Turns on "Check semantics" in each submenu of the view menu that has it, by
				// checking and running the action; top-level items that are not MenuManagers are
				// skipped.
				for (IContributionItem m : view.getViewSite().getActionBars().getMenuManager().getItems())
					for (IContributionItem i : m instanceof MenuManager ? ((MenuManager) m).getItems() : new IContributionItem[0])
						if (((ActionContributionItem) i).getAction().getText().equals("Check semantics")) {
							((ActionContributionItem) i).getAction().setChecked(true);
							((ActionContributionItem) i).getAction().run();
						}
				IProject p = file.getProject();
				// The project p must not exist yet, since create is called on it without a check
				// and its failure is rethrown below.
				p.create(null);
				p.open(null);
				file.create(new ByteArrayInputStream(new byte[0]), true, null);
				return IDE.openEditor(page(), file);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		tree = (TreeViewer) editor.getSite().getSelectionProvider();
		say("editor " + editor.getClass().getSimpleName() + " " + ui(() -> labels()));
		shot("editor-new");
		drag(ui(() -> browserNode(a)), PRDAssembly.class);
		// The drag counts as done once a device declaration appears in the editor's tree.
		until("device dragged", () -> node(DeviceDecl.class) != null);
		say("dragged device " + ui(() -> node(DeviceDecl.class).getAssemblyLabel()));
		menu(PRDAssembly.class, "Add connection...");
		pick("Choose the service to connect to", o -> o == browserNode(a + "/echoservice"), "OK");
		until("connection", () -> node(ConnectionDeclList.class).getNumConnectionDecl() == 1);
		drag(ui(() -> browserNode(b + "/echoservice")), ConnectionDeclList.class);
		until("service dragged", () -> node(ConnectionDeclList.class).getNumConnectionDecl() == 2);
		menu(EventHandlerScript.class, "Add event clause...");
		// The clause is built from dialogs in a row: the sending service and its Out command, then
		// for the send message B's service, its In command and its value parameter.
		pick("Service sending the command", o -> ((ServiceDecl) o).getURN().toString().equals(a + "/echoservice"), "OK");
		pick("Command of", o -> o instanceof CommandInfo && ((CommandInfo) o).getID().equals("Out"), "OK");
		until("clause", () -> node(EventHandlerClause.class) != null);
		menu(EventHandlerClause.class, "Add send message...");
		pick("Service to send to", o -> ((ServiceDecl) o).getURN().toString().equals(b + "/echoservice"), "OK");
		pick("Command to send", o -> o instanceof CommandInfo && ((CommandInfo) o).getID().equals("In"), "OK");
		pick("Command parameters", o -> o instanceof ParamInfo && ((ParamInfo) o).getID().equals("value"), "OK");
		until("send message", () -> node(EventHandlerClause.class).getNumAction() == 1);
		shot("editor-built");
		say("tree " + ui(() -> labels()));
		ui(() -> {
			editor.doSave(null);
			return null;
		});
		try {
			String xml = new String(file.getContents().readAllBytes());
			say("xml " + xml.replace('\n', ' '));
			// The saved XML is copied to the file named by PALCOM_ASS, outside the workspace.
			Files.write(new File(System.getenv("PALCOM_ASS")).toPath(), xml.getBytes());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		menu(PRDAssembly.class, "Start on the browser device");
		// No element is selected in this dialog; answering No starts the assembly unreleased.
		pick("Release Assembly?", null, "No");
		AssemblyManager manager = (AssemblyManager) ((AssemblyDeviceContext) view.getDevice().getDeviceContext()).getAssemblyManager();
		until("assembly in the manager", () -> manager.getNumAssemblies() == 1);
		// Picks the first name attribute out of the stored assembly: with (?s) the dot also
		// matches newlines, so for <AssemblyDescriptor format="2" name="t" ...> the whole text
		// becomes t.
		say("manager runs " + new String(manager.readAssembly(0)).replaceAll("(?s).*? name=\"([^\"]*)\".*", "$1"));
		// PALCOM_SEEN is created outside this class once values arrive, so its existence is the
		// only sign waited for.
		until("values through the browser's assembly", () -> new File(System.getenv("PALCOM_SEEN")).exists());
		say("values flow");
		// Only B's echo service declaration is chosen among the service nodes.
		menu(ServiceDecl.class, "Delete", o -> ((ServiceDecl) o).getURN().toString().equals(b + "/echoservice"));
		pick("Delete", null, "OK");
		until("markers", () -> markers(file).length > 0);
		show("org.eclipse.ui.views.ProblemView");
		// Done once a tree in the Problems view has an item whose text starts with "Errors".
		until("errors in the problems view", () -> controls().stream().anyMatch(c -> c instanceof Tree
				&& items(((Tree) c).getItems(), new ArrayList<TreeItem>()).stream().anyMatch(i -> i.getText().startsWith("Errors"))));
		shot("editor-marker");
		for (IMarker m : markers(file))
			say("marker " + m.getAttribute(IMarker.MESSAGE, "") + " " + m.getAttribute(IMarker.SEVERITY, -1));
		// Closes without saving, so the file keeps the content saved above.
		ui(() -> page().closeEditor(editor, false));
	}

	private static IViewPart show(String id) {
		return ui(() -> {
			try {
				// Checked exceptions from showView are rethrown unchecked so the call fits inside
				// ui.
				return page().showView(id);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static IMarker[] markers(IFile file) {
		try {
			// Problem markers of every subtype, on the file alone.
			return file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device or service of the browser's tree with the URN. */
	private Object browserNode(String urn) {
		// Matches devices and services on the URN string; other node types are passed over.
		for (TreeItem i : items(browser.getTree().getItems(), new ArrayList<TreeItem>()))
			if (i.getData() instanceof Device && ((Device) i.getData()).getURN().toString().equals(urn)
					|| i.getData() instanceof Service && ((Service) i.getData()).getURN().toString().equals(urn))
				return i.getData();
		return null;
	}

	/** The first node of the editor's tree of the type. */
	private <T> T node(Class<T> type) {
		return node(type, o -> true);
	}

	@SuppressWarnings("unchecked")
	private <T> T node(Class<T> type, Predicate<Object> which) {
		TreeItem i = item(type, which);
		return i == null ? null : (T) i.getData();
	}

	private TreeItem item(Class<?> type, Predicate<Object> which) {
		// Expanded first so that nested declarations have items to find.
		tree.expandAll();
		for (TreeItem i : items(tree.getTree().getItems(), new ArrayList<TreeItem>()))
			if (type.isInstance(i.getData()) && which.test(i.getData()))
				return i;
		return null;
	}

	private String labels() {
		tree.expandAll();
		StringBuilder b = new StringBuilder();
		for (TreeItem i : items(tree.getTree().getItems(), new ArrayList<TreeItem>()))
			b.append("\n").append(" ".repeat(depth(i))).append(i.getText());
		return b.toString();
	}

	private static int depth(TreeItem i) {
		return i.getParentItem() == null ? 0 : 2 + depth(i.getParentItem());
	}

	private void menu(Class<?> type, String text) {
		menu(type, text, o -> true);
	}

	/** Clicks the item of the context menu on the node, later on the UI thread (it may open dialogs). */
	private void menu(Class<?> type, String text, Predicate<Object> which) {
		Display.getDefault().asyncExec(() -> {
			// Selecting the node first makes the context menu apply to it; the Show event lets
			// listeners fill the menu before its items are searched, and Hide closes it.
			tree.setSelection(new StructuredSelection(node(type, which)));
			Menu m = tree.getTree().getMenu();
			m.notifyListeners(SWT.Show, new Event());
			for (MenuItem i : m.getItems())
				if (text.equals(i.getText()))
					i.notifyListeners(SWT.Selection, new Event());
			m.notifyListeners(SWT.Hide, new Event());
		});
	}

	/**
	 * Waits for the dialog whose title starts as given, selects in its tree or list the element
	 * accepted (none if null) and presses the button.
	 */
	private static void pick(String title, Predicate<Object> element, String button) {
		until("dialog " + title, () -> {
			for (Shell s : Display.getDefault().getShells())
				if (s.isVisible() && s.getText().startsWith(title)) {
					// Polled until true: every control of the dialog's shell must accept the
					// selection, so a tree or table not yet filled makes the poll try again.
					for (Control c : controls())
						if (c.getShell() == s && element != null && !select(c, element))
							return false;
					shot("dialog-" + title);
					for (Control c : controls())
						if (c.getShell() == s && c instanceof Button && button.equals(((Button) c).getText()))
							Display.getDefault().asyncExec(() -> c.notifyListeners(SWT.Selection, new Event()));
					return true;
				}
			return false;
		});
	}

	/** Selects the accepted element of a tree (opening its items) or list; false if not there. */
	private static boolean select(Control c, Predicate<Object> element) {
		if (c instanceof Table)
			for (TableItem i : ((Table) c).getItems())
				if (element.test(i.getData()))
					return selected(c, i, () -> ((Table) c).setSelection(i));
		if (c instanceof Tree)
			for (int n = 0; n < 1000; n++) {
				TreeItem closed = null;
				for (TreeItem i : items(((Tree) c).getItems(), new ArrayList<TreeItem>()))
					if (i.getData() != null && element.test(i.getData()))
						return selected(c, i, () -> ((Tree) c).setSelection(i));
					else if (closed == null && !i.getExpanded() && i.getItemCount() > 0)
						closed = i;
				if (closed == null)
					return false;
				Event e = new Event();
				e.item = closed;
				c.notifyListeners(SWT.Expand, e);
				closed.setExpanded(true);
			}
		// A table or tree without the element gives false; any other control has nothing to select
		// and passes.
		return !(c instanceof Table || c instanceof Tree);
	}

	private static boolean selected(Control c, org.eclipse.swt.widgets.Item i, Runnable select) {
		// Setting the selection in code sends no event, so a Selection event carrying the item is
		// sent by hand for the dialog to react to.
		select.run();
		Event e = new Event();
		e.item = i;
		c.notifyListeners(SWT.Selection, e);
		return true;
	}

	/**
	 * Drags with the mouse (xdotool, through the X server) the element of the browser's tree onto the
	 * first node of the type in the editor's tree.
	 */
	private void drag(Object element, Class<?> onto) {
		ui(() -> {
			// The element is selected and revealed in the browser and the target made visible in
			// the editor, so both have bounds on screen.
			browser.setSelection(new StructuredSelection(element), true);
			tree.getTree().showItem(item(onto, o -> true));
			return null;
		});
		xdo(500);
		// Both points are in display coordinates, as xdotool needs.
		Point from = ui(() -> centre(browser.getTree().getSelection()[0])), to = ui(() -> centre(item(onto, o -> true)));
		// a click first makes the browser the active part, then the drag
		xdo(500, "mousemove", "" + from.x, "" + from.y, "click", "1");
		xdo(300, "mousedown", "1");
		// Thirty moves of 50 ms each with integer steps: from x 100 to 400, move 10 gives 100 +
		// 300 * 10 / 30 = 200.
		for (int i = 1; i <= 30; i++)
			xdo(50, "mousemove", "" + (from.x + (to.x - from.x) * i / 30), "" + (from.y + (to.y - from.y) * i / 30));
		// One more pixel of movement over the target before the button is released.
		xdo(500, "mousemove", "" + (to.x + 1), "" + to.y);
		xdo(500, "mouseup", "1");
	}

	private static Point centre(TreeItem i) {
		Rectangle r = i.getBounds();
		// Item bounds are relative to the tree, so the centre is converted to display coordinates.
		return i.getParent().toDisplay(r.x + r.width / 2, r.y + r.height / 2);
	}

	/** Runs xdotool with the arguments (if any), then waits. */
	private static void xdo(int ms, String... args) {
		try {
			// With no arguments only the pause is taken; otherwise xdotool is waited for before
			// the pause.
			if (args.length > 0)
				new ProcessBuilder(Stream.concat(Stream.of("xdotool"), Stream.of(args)).toArray(String[]::new)).inheritIO().start().waitFor();
			Thread.sleep(ms);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
