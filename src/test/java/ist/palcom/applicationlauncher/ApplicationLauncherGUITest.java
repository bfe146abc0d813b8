/*
 * Tests the launcher window end to end through Swing. open serializes a Bookmarks object to the
 * file and builds a launcher, and reopen finds its frame by title. The tests then locate buttons
 * and checkboxes by walking the component tree and act on them on the event thread. The bookmarks
 * file in the working directory is saved before the class, deleted after each test and rewritten
 * after all tests. Program records the arguments it is started with and counts down a latch, so a
 * test can wait for the launch.
 */
package ist.palcom.applicationlauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the launcher window; it keeps its bookmarks in ./bookmarks, which each test writes first
 * and which is put back as it was at the end.
 */
public class ApplicationLauncherGUITest {
	static final File FILE = new File("bookmarks");
	/**
	 * One count, counted down by Program.main, so this class supports a single launch per run; the
	 * start test waits on it for up to ten seconds.
	 */
	static final CountDownLatch started = new CountDownLatch(1);
	/**
	 * Static so that the launched main can hand its arguments back to the test.
	 */
	static String[] startedWith;

	public static class Program {
		public static void main(String[] args) {
			startedWith = args;
			started.countDown();
		}
	}

	static byte[] kept;
	Frame frame;

	@BeforeClass
	public static void keep() throws Exception {
		// null records that no bookmarks file existed before the tests.
		kept = FILE.exists() ? Files.readAllBytes(FILE.toPath()) : null;
	}

	@AfterClass
	public static void putBack() throws Exception {
		// When no file existed at the start, nothing is written back, since close has already
		// deleted the test's file.
		if (kept != null) {
			Files.write(FILE.toPath(), kept);
		}
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
		FILE.delete();
	}

	/** Opens the launcher on the given bookmarks, saved as the launcher saves them. */
	Frame open(ServiceDescription... services) throws Exception {
		Bookmarks bookmarks = new Bookmarks();
		for (ServiceDescription sd : services) {
			bookmarks.getServiceBookmarks().add(sd);
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(FILE))) {
			out.writeObject(bookmarks);
		}
		return reopen();
	}

	Frame reopen() throws Exception {
		// The window is built on the event thread, then found by scanning all frames for a visible
		// one with the launcher's title. Frames disposed earlier are not visible, so they are
		// skipped.
		SwingUtilities.invokeAndWait(() -> new ApplicationLauncherGUI());
		for (Frame f : Frame.getFrames()) {
			if (f.isVisible() && f.getTitle().equals("PalCom Application Launcher")) {
				frame = f;
			}
		}
		return frame;
	}

	/**
	 * Searches depth first and adds matches to found in component order, then returns that same
	 * list; a matching container is searched inside too.
	 */
	static <T> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
		return found;
	}

	/** The first button with the text: the Services panel's, which comes before the Assembly panel. */
	static void click(Frame f, String text) throws Exception {
		// If no button has the text, nothing is clicked and the test carries on.
		for (AbstractButton b : find(f, AbstractButton.class, new ArrayList<AbstractButton>())) {
			if (text.equals(b.getText())) {
				SwingUtilities.invokeAndWait(() -> b.doClick());
				return;
			}
		}
	}

	static void check(Frame f, int... rows) throws Exception {
		List<JCheckBox> boxes = find(f, JCheckBox.class, new ArrayList<JCheckBox>());
		for (int row : rows) {
			// row indexes the checkboxes in the order find lists them. Selection is set on the
			// event thread without clicking the box.
			SwingUtilities.invokeAndWait(() -> boxes.get(row).setSelected(true));
		}
	}

	@Test
	public void removedBookmarksStayRemovedAfterARestart() throws Exception {
		Frame f = open(new ServiceDescription("a.jar", "A", ""), new ServiceDescription("b.jar", "B", "x y"),
				new ServiceDescription("c.jar", "C", ""));
		// Checks A and C, so B should be the only bookmark left after Remove.
		check(f, 0, 2);
		click(f, "Remove");
		// Reading the file back shows the removal was saved, not only shown in the window.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(FILE))) {
			List<ServiceDescription> saved = ((Bookmarks) in.readObject()).getServiceBookmarks();
			assertEquals(1, saved.size());
			assertEquals("B", saved.get(0).getClassName());
		}
		SwingUtilities.invokeAndWait(() -> f.dispose());
		// A new launcher reads the file again. One checkbox and labels for B's jar, class and
		// arguments show that only B came back.
		Frame again = reopen();
		assertEquals(1, find(again, JCheckBox.class, new ArrayList<JCheckBox>()).size());
		List<String> labels = new ArrayList<String>();
		for (JLabel l : find(again, JLabel.class, new ArrayList<JLabel>())) {
			labels.add(l.getText());
		}
		assertTrue(labels.toString(), labels.containsAll(List.of("b.jar", "B", "x y")));
	}

	@Test
	public void startRunsTheCheckedBookmarksMainWithItsArguments() throws Exception {
		File jar = File.createTempFile("launcher", ".jar");
		jar.deleteOnExit();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// The entry name is the path a class loader uses for the nested class, including its $
			// part.
			ClassChooserTest.add(out, "ist/palcom/applicationlauncher/ApplicationLauncherGUITest$Program.class",
					ClassChooserTest.classBytes(Program.class));
		}
		Frame f = open(new ServiceDescription(jar.getPath(), Program.class.getName(), "one two"));
		check(f, 0);
		click(f, "Start");
		assertTrue(started.await(10, TimeUnit.SECONDS));
		// The bookmark's argument text "one two" arrives as two arguments, split at the space.
		assertArrayEquals(new String[] { "one", "two" }, startedWith);
	}
}
