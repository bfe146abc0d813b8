/*
 * Packs this package's compiled test classes into a fragment jar hosted by the browser plug-in,
 * with a startup extension naming Driver, and launches the workbench script with it. The checks
 * and their settings reach the workbench through environment variables. A reader thread collects
 * the script's output up to the "CHECK done" line or three minutes, and the tests match on that
 * text. Devices run as separate java processes on the test classpath; every process started here
 * is kept so stop can kill it together with its descendants.
 */
package ist.palcom.eclipse.workbench;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Test;

/**
 * The plug-in in a real Eclipse workbench (008_eclipse/workbench.sh, under the X display of
 * DISPLAY) with devices of this repo in JVMs of their own: the checks of this package run inside it
 * (Driver) and print what they see.
 */
public class WorkbenchTest {
	/**
	 * Base for the device URNs; the nanoTime suffix keeps them apart from earlier runs.
	 */
	private final String id = "urn:palcom://wb" + System.nanoTime();
	private final List<Process> processes = new ArrayList<Process>();

	@After
	public void stop() {
		for (Process p : processes) {
			p.descendants().forEach(ProcessHandle::destroyForcibly);
			p.destroyForcibly();
		}
	}

	private Process start(ProcessBuilder b) throws Exception {
		Process p = b.redirectErrorStream(true).start();
		processes.add(p);
		return p;
	}

	private void device(String... mainAndArgs) throws Exception {
		// Each device is a JVM of its own on this test's classpath with palcom.loopback set; its
		// output is discarded.
		List<String> cmd = new ArrayList<String>(List.of("java", "-Dpalcom.loopback=true", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(List.of(mainAndArgs));
		start(new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD));
	}

	/** Runs the workbench with the checks; its output up to the driver's "CHECK done" (at most 3 minutes). */
	String workbench(String checks, String... env) throws Exception {
		// Skips the test, rather than failing it, when no X display is set.
		assumeTrue("an X display", System.getenv("DISPLAY") != null);
		File driver = new File("target/workbench/driver.jar");
		Manifest m = new Manifest();
		Attributes a = m.getMainAttributes();
		a.putValue("Manifest-Version", "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		// Fragment-Host attaches these classes to the browser plug-in, so Driver and the checks
		// load alongside its classes.
		a.putValue("Bundle-SymbolicName", "ist.palcom.eclipse.workbench;singleton:=true");
		a.putValue("Bundle-Version", "1.0.0");
		a.putValue("Fragment-Host", "ist.palcom.eclipse.browserplugin");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(driver), m)) {
			jar.putNextEntry(new JarEntry("fragment.xml"));
			// fragment.xml registers Driver under org.eclipse.ui.startup, which is how its
			// earlyStartup gets called inside the workbench.
			jar.write(("<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><fragment><extension point=\"org.eclipse.ui.startup\">"
					+ "<startup class=\"" + Driver.class.getName() + "\"/></extension></fragment>").getBytes());
			Path classes = new File("target/test-classes").toPath();
			// Each file in the compiled package folder, inner classes included, is stored under
			// its path relative to test-classes, so the jar holds the same package layout.
			for (File f : classes.resolve("ist/palcom/eclipse/workbench").toFile().listFiles()) {
				jar.putNextEntry(new JarEntry(classes.relativize(f.toPath()).toString()));
				jar.write(Files.readAllBytes(f.toPath()));
			}
		}
		ProcessBuilder b = new ProcessBuilder("bash", "008_eclipse/workbench.sh", driver.getAbsolutePath());
		b.environment().put("NOBUILD", "1");
		// A fresh temporary workspace for each run.
		b.environment().put("WORKSPACE", Files.createTempDirectory("workspace").toString());
		b.environment().put("PALCOM_CHECKS", checks);
		// env holds name/value pairs: env[i] is the variable's name and env[i + 1] its value.
		for (int i = 0; i < env.length; i += 2)
			b.environment().put(env[i], env[i + 1]);
		Process p = start(b);
		StringBuilder out = new StringBuilder();
		// Reading on its own thread lets join bound the wait; every line before "CHECK done" is
		// kept, including the workbench's other output.
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String l; (l = r.readLine()) != null && !l.equals("CHECK done");)
					out.append(l).append('\n');
			} catch (Exception e) {
				out.append(e);
			}
		});
		reader.start();
		// After 180000 ms the output read so far is returned, whether or not "CHECK done" arrived.
		reader.join(180000);
		return out.toString();
	}

	@Test
	public void browserViewListsDevicesAndInvokesTheEchoService() throws Exception {
		device("ist.palcom.services.test.echo.EchoDevice", id + "echo");
		device("ist.palcom.services.incubator.display.DisplayDevice", id.substring(13));
		String display = "urn:palcom://displaydevice" + id.substring(13);
		String out = workbench(BrowserViewCheck.class.getName(), "PALCOM_ECHO", id + "echo", "PALCOM_OTHER", display);
		assertTrue(out, !out.contains("CHECK failed") && out.contains("(this device)\n  uiDisplay\n"));
		// a service's subservices (its SelfTest) are listed under it, as the browser's own are
		String selfTest = "    SelfTest\n      PRDServiceFMDescription\n        do_self_test [in]\n        result [out]\n          Status\n";
		// The echo device's tree: its service, the SelfTest subservice with its own description,
		// then the service's In and Out, each with a value parameter.
		assertTrue(out, out.contains("CHECK tree " + id + "echo\nEchoDevice\n  EchoService\n" + selfTest + "    PRDServiceFMDescription\n"
				+ "      In [in]\n        value\n      Out [out]\n        value\n"));
		assertTrue(out, out.contains("CHECK tree " + display + "\nDisplay\n  DisplayService\n" + selfTest + "    PRDServiceFMDescription\n      Show [in]\n        value\n"));
		// Both values invoked through the description view came back as Out, in order.
		assertTrue(out, out.matches("(?s).*CHECK out first[0-9]+\nCHECK out second[0-9]+\n.*"));
	}
}
