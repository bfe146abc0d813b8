package ist.palcom.applicationlauncher;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * A modal dialog listing the classes of a jar that have a static main, with a field for the
 * arguments. The constructor returns when the dialog is closed; the choice is then read with
 * getServiceDescription, which is null unless a class was chosen with OK.
 */
public class ClassChooser {
	private final String jarFile;
	private final JList<String> classes;
	private final JTextField arguments;
	private boolean chosen;

	public ClassChooser(String jarFile) {
		this(jarFile, null, "");
	}

	public ClassChooser(String jarFile, String className, String arguments) {
		this.jarFile = jarFile;
		final JDialog dialog = new JDialog((Frame) null, "Choose the class to start", true);
		classes = new JList<String>(mainClasses(jarFile).toArray(new String[0]));
		classes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		classes.setSelectedValue(className, true);
		if (classes.isSelectionEmpty()) {
			classes.setSelectedIndex(0);
		}
		this.arguments = new JTextField(arguments, 30);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			chosen = true;
			dialog.dispose();
		});
		JPanel bottom = new JPanel();
		bottom.add(new JLabel("Arguments:"));
		bottom.add(this.arguments);
		bottom.add(ok);
		dialog.add(new JScrollPane(classes), BorderLayout.CENTER);
		dialog.add(bottom, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}

	public ServiceDescription getServiceDescription() {
		if (!chosen || classes.isSelectionEmpty()) {
			return null;
		}
		return new ServiceDescription(jarFile, classes.getSelectedValue(), arguments.getText());
	}

	/**
	 * The sorted names of the jar's classes that have a public static main(String[]). Classes
	 * are loaded without being initialised; one that cannot be loaded is left out.
	 */
	static List<String> mainClasses(String jarFile) {
		List<String> names = new ArrayList<String>();
		try (JarFile jar = new JarFile(jarFile);
				URLClassLoader loader = new URLClassLoader(new URL[] { new File(jarFile).toURI().toURL() },
						Thread.currentThread().getContextClassLoader())) {
			for (JarEntry entry : Collections.list(jar.entries())) {
				String name = entry.getName();
				if (name.endsWith(".class")) {
					String className = name.substring(0, name.length() - 6).replace('/', '.');
					try {
						Method main = Class.forName(className, false, loader).getMethod("main", String[].class);
						if (Modifier.isStatic(main.getModifiers())) {
							names.add(className);
						}
					} catch (Exception | LinkageError e) {
						// no main, or a class that needs what the jar does not hold
					}
				}
			}
		} catch (IOException e) {
			System.err.println(e);
		}
		Collections.sort(names);
		return names;
	}
}
