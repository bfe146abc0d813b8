package ist.palcom.assemblies;

import ist.palcom.assembly.commandline.CommandLineAssembler;
import ist.palcom.services.test.echo.EchoDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * An assignment of the assembly editor run by an assembly: the variable set from EchoA's Out is
 * what the next action sends to EchoB.
 */
public class AssignActionRunTest {
	@Test(timeout = 60000)
	public void assignedVariableIsSent() throws Exception {
		EchoDevice a = AssemblyRunTest.start(new EchoDevice(AssemblyRunTest.urn("va")));
		EchoDevice b = AssemblyRunTest.start(new EchoDevice(AssemblyRunTest.urn("vb")));
		AssemblyRunTest.Recorder seen = new AssemblyRunTest.Recorder();
		AssemblyRunTest.proxy(b.getDeviceContext(), "EchoService").addOutCommandReceiver(seen);
		File f = File.createTempFile("assign", ".ass");
		f.deleteOnExit();
		String actions = "<AssignAction variable=\"v\"><ParamUse name=\"value\"/></AssignAction>"
				+ "<SendMessageAction command=\"In\">" + AssemblyRunTest.use("EchoB") + "<VariableUse name=\"v\"/></SendMessageAction>";
		Files.write(f.toPath(), AssemblyRunTest.assembly("assign", "va", "vb",
				AssemblyRunTest.connection("EchoA") + AssemblyRunTest.connection("EchoB"),
				AssemblyRunTest.clause("Out", AssemblyRunTest.use("EchoA"), actions), "")
				.replace("<VariableList/>", "<VariableList><VariableDecl><Identifier id=\"v\"/></VariableDecl></VariableList>")
				.getBytes(StandardCharsets.ISO_8859_1));
		Thread assembler = new Thread(() -> new CommandLineAssembler(new String[] { f.getPath() }, AssemblyRunTest.urn("vc")));
		assembler.setDaemon(true);
		assembler.start();
		AssemblyRunTest.invokeUntilSeen(AssemblyRunTest.proxy(a.getDeviceContext(), "EchoService"), "Out", "kept", seen);
	}
}
