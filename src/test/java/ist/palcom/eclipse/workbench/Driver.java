package ist.palcom.eclipse.workbench;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the workbench from inside, as a fragment of the plug-in started through
 * org.eclipse.ui.startup: runs the checks (Runnables) named in PALCOM_CHECKS one after another,
 * which print "CHECK ..." lines, then closes the workbench. WorkbenchTest reads the lines.
 */
public class Driver implements IStartup {

	public void earlyStartup() {
		try {
			ui(() -> {
				page().getWorkbenchWindow().getShell().setBounds(Display.getDefault().getBounds());
				return null;
			});
			for (String c : System.getenv("PALCOM_CHECKS").split(","))
				((Runnable) Class.forName(c).getDeclaredConstructor().newInstance()).run();
		} catch (Throwable t) {
			t.printStackTrace();
			say("failed " + t);
		}
		say("done");
		Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
	}

	public static void say(String line) {
		System.out.println("CHECK " + line);
	}

	/** A screen image, where PALCOM_SHOTS names a folder for them (from outside the UI thread). */
	public static boolean shot(String name) {
		try {
			if (System.getenv("PALCOM_SHOTS") != null && Display.getCurrent() == null) {
				Thread.sleep(500); // the window drawn anew
				new ProcessBuilder("import", "-window", "root", System.getenv("PALCOM_SHOTS") + "/" + name.replace(' ', '-') + ".png")
						.start().waitFor();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public static <T> T ui(Supplier<T> s) {
		Object[] r = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				r[0] = s.get();
			} catch (RuntimeException e) {
				r[1] = e;
			}
		});
		if (r[1] != null)
			throw (RuntimeException) r[1];
		return (T) r[0];
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Waits up to 30 s for the condition, tested on the UI thread; an unmet one ends the checks. */
	public static void until(String what, Supplier<Boolean> c) {
		try {
			for (long end = System.currentTimeMillis() + 30000; !ui(c); Thread.sleep(200))
				if (System.currentTimeMillis() > end && shot("no-" + what))
					throw new IllegalStateException("no " + what);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The items of a tree below the given ones, depth first. */
	public static List<TreeItem> items(TreeItem[] items, List<TreeItem> into) {
		for (TreeItem i : items) {
			into.add(i);
			items(i.getItems(), into);
		}
		return into;
	}

	/** Double-clicks the item, later on the UI thread (it may open a dialog). */
	public static void open(TreeItem item) {
		Display.getDefault().asyncExec(() -> {
			item.getParent().setSelection(item);
			Event e = new Event();
			e.item = item;
			item.getParent().notifyListeners(SWT.Selection, e);
			item.getParent().notifyListeners(SWT.DefaultSelection, e);
		});
	}

	/** The controls of the open windows, depth first. */
	public static List<Control> controls() {
		List<Control> all = new ArrayList<Control>();
		for (Shell s : Display.getDefault().getShells())
			controls(s, all);
		return all;
	}

	private static void controls(Control c, List<Control> into) {
		into.add(c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				controls(child, into);
	}

	/** Whether a label in the open windows shows the text. */
	public static boolean shown(String text) {
		return controls().stream().anyMatch(c -> c instanceof Label && text.equals(((Label) c).getText()));
	}

	/** Waits for the dialog titled title, types the value into it and presses OK. */
	public static void answer(String title, String value) {
		List<Control> cs = new ArrayList<Control>();
		until("dialog " + title, () -> {
			for (Shell s : Display.getDefault().getShells())
				if (s.isVisible() && title.equals(s.getText()))
					controls(s, cs);
			cs.stream().filter(c -> c instanceof Text).forEach(c -> ((Text) c).setText(value));
			return !cs.isEmpty();
		});
		shot("dialog-" + title);
		ui(() -> {
			cs.stream().filter(c -> c instanceof Button && "OK".equals(((Button) c).getText()))
					.forEach(c -> c.notifyListeners(SWT.Selection, new Event()));
			return null;
		});
	}
}
