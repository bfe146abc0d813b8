/*
 * Starts two echo devices in this JVM and runs the workbench with AssemblyEditorCheck pointed at
 * them and at a temporary assembly file. It then checks the printed CHECK lines and the saved XML.
 * Last, it checks that the saved file also routes values when CommandLineAssembler runs it in a
 * JVM of its own. A background pump keeps invoking A's Out and creates a flag file once B echoes
 * the value, which the check inside the workbench waits for. The same Recorder on B then serves
 * the command-line phase, and stop tears down whatever the test got as far as starting.
 */
package ist.palcom.eclipse.workbench;

import static ist.palcom.assemblies.AssemblyRunTest.invoke;
import static ist.palcom.assemblies.AssemblyRunTest.proxy;
import static org.junit.Assert.assertTrue;

import ist.palcom.assemblies.AssemblyRunTest.Recorder;
import ist.palcom.assembly.commandline.CommandLineAssembler;
import ist.palcom.device.DeviceThreads;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.test.echo.EchoDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The assembly editor in the workbench (AssemblyEditorCheck) with two echo devices of this JVM, A
 * and B; the assembly it makes sends A's Out to B's In, which comes back as B's Out.
 */
public class AssemblyEditorTest {
	/**
	 * The nanoTime suffix keeps these device URNs apart from those of any earlier run.
	 */
	private final String id = "urn:palcom://ae" + System.nanoTime();
	private final WorkbenchTest workbench = new WorkbenchTest();
	/**
	 * Every device started through echo, kept so stop can end each of them.
	 */
	private final List<EchoDevice> devices = new ArrayList<EchoDevice>();
	/**
	 * Null until the command-line phase starts; stop destroys it only when set.
	 */
	private Process assembler;

	@After
	public void stop() {
		workbench.stop();
		devices.forEach(EchoDevice::stop);
		if (assembler != null)
			assembler.destroyForcibly();
	}

	/**
	 * Creates and starts an echo device under the URN, registers it for stop and returns a proxy
	 * to its EchoService.
	 */
	private ServiceProxy echo(String urn) throws InterruptedException {
		EchoDevice d = new EchoDevice(new URN(urn));
		devices.add(d);
		DeviceThreads.start(d);
		return proxy(d.getDeviceContext(), "EchoService");
	}

	/**
	 * Built in the editor and started on the browser, the assembly lets A's Out through to B (the
	 * check waits for the file this test creates then); the XML saved, run by CommandLineAssembler
	 * once the workbench is gone, does so too. Deleting B's declaration gives problem markers.
	 */
	@Test
	public void anAssemblyMadeInTheEditorRuns() throws Exception {
		ServiceProxy a = echo(id + "a"), b = echo(id + "b");
		Recorder seen = new Recorder();
		b.addOutCommandReceiver(seen);
		// The flag is named after the assembly path with ".seen" appended; it does not exist yet,
		// and its appearing is what ends the pump loop.
		File ass = File.createTempFile("edited", ".ass"), flag = new File(ass + ".seen");
		flag.deleteOnExit();
		ass.deleteOnExit();
		// Each round invokes A's Out with "browser" and asks the recorder for B's next value with
		// 300; the first matching echo creates the flag, otherwise the loop gives up after 200000
		// ms.
		Thread pump = new Thread(() -> {
			try {
				for (long end = System.currentTimeMillis() + 200000; !flag.exists() && System.currentTimeMillis() < end;) {
					invoke(a, "Out", "browser");
					if ("browser".equals(seen.nextValue(300)))
						flag.createNewFile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Daemon, so a pump still looping when the test ends does not keep the JVM alive.
		pump.setDaemon(true);
		pump.start();
		// Blocks until the checks finish; the name/value pairs tell the check which devices to
		// use, where to save the assembly and which file to wait for.
		String out = workbench.workbench(AssemblyEditorCheck.class.getName(), "PALCOM_A", id + "a", "PALCOM_B", id + "b",
				"PALCOM_ASS", ass.getPath(), "PALCOM_SEEN", flag.getPath());
		// Stopped before the assembler starts, so a "commandline" echo afterwards must come
		// through the new process rather than the workbench's own run of the route.
		workbench.stop();
		System.out.println(out);
		assertTrue(out, !out.contains("CHECK failed") && out.contains("CHECK editor AssemblyEditor \nroute\n  Devices\n  Services\n"
				+ "  Connections\n  Script\n    Variables\n    EventHandlers\nCHECK dragged device device\n"));
		assertTrue(out, out.matches("(?s).*CHECK tree .*\n      when Out from EchoService\n"
				+ ".*\n        send In\\(value\\) to EchoService2\n.*"));
		assertTrue(out, out.contains("CHECK manager runs route\n") && out.contains("CHECK values flow\nCHECK marker Unknown service EchoService2 2\n"));
		// Whitespace between tags is dropped, so the fragments below match whatever indentation
		// the file was saved with.
		String xml = new String(Files.readAllBytes(ass.toPath())).replaceAll(">\\s+<", "><");
		for (String part : new String[] { "<DeviceDecl urn=\"" + id + "a\"><Identifier id=\"device\" /></DeviceDecl>",
				"<DeviceDecl urn=\"" + id + "b\"><Identifier id=\"device2\" /></DeviceDecl>",
				"<ConnectionDecl><ServiceUse><Identifier id=\"EchoService\" /></ServiceUse><ThisService /></ConnectionDecl>"
						+ "<ConnectionDecl><ServiceUse><Identifier id=\"EchoService2\" /></ServiceUse><ThisService /></ConnectionDecl>",
				"<EventHandlerClause commandName=\"Out\"><ServiceUse><Identifier id=\"EchoService\" /></ServiceUse>",
				"<SendMessageAction command=\"In\"><ServiceUse><Identifier id=\"EchoService2\" /></ServiceUse><ParamUse name=\"value\" />" })
			assertTrue(xml, xml.contains(part));
		// Runs the saved assembly in a separate JVM on this test's classpath with loopback set;
		// its combined output goes to a .log file beside the assembly.
		assembler = new ProcessBuilder("java", "-Dpalcom.loopback=true", "-cp", System.getProperty("java.class.path"),
				CommandLineAssembler.class.getName(), ass.getPath()).redirectErrorStream(true).redirectOutput(new File(ass + ".log")).start();
		// Invokes Out until B echoes "commandline", failing after 30 s; early rounds may go
		// unanswered while the assembler is still starting.
		long end = System.currentTimeMillis() + 30000;
		do {
			assertTrue("no value through the assembler", System.currentTimeMillis() < end);
			invoke(a, "Out", "commandline");
		} while (!"commandline".equals(seen.nextValue(300)));
	}
}
