/*
 * Checks that ClassChooser.mainClasses names only classes in a jar that declare a static main. It
 * builds a temporary jar holding a qualifying class, a class with an instance main, a corrupt
 * class file and a non-class entry. add and classBytes are also used by the launcher window test
 * to build its jar.
 */
package ist.palcom.applicationlauncher;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class ClassChooserTest {

	public static class Program {
		public static void main(String[] args) {
		}
	}

	public static class Part {
		public void main(String[] args) {
		}
	}

	static void add(JarOutputStream jar, String name, byte[] data) throws Exception {
		jar.putNextEntry(new JarEntry(name));
		jar.write(data);
		jar.closeEntry();
	}

	static byte[] classBytes(Class<?> c) throws Exception {
		// The resource name is the binary simple name, found relative to the class's package. For
		// example, ist.palcom.applicationlauncher.ClassChooserTest$Program gives
		// ClassChooserTest$Program.class.
		try (InputStream in = c.getResourceAsStream(c.getName().substring(c.getName().lastIndexOf('.') + 1) + ".class")) {
			return in.readAllBytes();
		}
	}

	@Test
	public void listsOnlyClassesWithAStaticMain() throws Exception {
		File file = File.createTempFile("launcher", ".jar");
		file.deleteOnExit();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(file))) {
			add(jar, "ist/palcom/applicationlauncher/ClassChooserTest$Part.class", classBytes(Part.class));
			add(jar, "ist/palcom/applicationlauncher/ClassChooserTest$Program.class", classBytes(Program.class));
			// Three bytes that are not a class file. The expected result shows that such an entry
			// is skipped rather than making the listing fail.
			add(jar, "x/Broken.class", new byte[] { 1, 2, 3 });
			add(jar, "readme.txt", "main".getBytes());
		}
		assertEquals(Arrays.asList(Program.class.getName()), ClassChooser.mainClasses(file.getPath()));
	}
}
