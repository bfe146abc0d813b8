/*
 * Starts two echo devices and an assembler through AssemblyRunTest's helpers, then loads an
 * assembly whose clause on EchoA's Out stores the value in variable v and sends v to EchoB's In.
 * The test passes once EchoB's echo carries the value given to EchoA.
 */
package ist.palcom.assemblies;

import ist.palcom.assembly.commandline.CommandLineAssembler;

import org.junit.Test;

/**
 * An assignment of the assembly editor run by an assembly: the variable set from EchoA's Out is
 * what the next action sends to EchoB.
 */
public class AssignActionRunTest {
	@Test(timeout = 60000)
	public void assignedVariableIsSent() throws Exception {
		AssemblyRunTest devices = new AssemblyRunTest();
		// Echo copies LEAF when it is built and assembly() writes LEAF into the service
		// declarations, so this must run before either; JUnit's @Before runs only for its own test
		// instance.
		devices.newKind();
		AssemblyRunTest.Echo a = devices.start(new AssemblyRunTest.Echo(AssemblyRunTest.urn("va")));
		AssemblyRunTest.Echo b = devices.start(new AssemblyRunTest.Echo(AssemblyRunTest.urn("vb")));
		// With no file argument the assembler loads nothing; the proxy call below waits until it
		// has added its AssemblyManager service.
		CommandLineAssembler assembler = devices.start(new CommandLineAssembler(null, AssemblyRunTest.urn("vc")));
		try {
			AssemblyRunTest.Recorder seen = new AssemblyRunTest.Recorder();
			// The recorder is registered before the load, so no echo produced after the connection
			// is made can be missed.
			AssemblyRunTest.proxy(b.getDeviceContext(), "EchoService").addOutCommandReceiver(seen);
			String actions = "<AssignAction variable=\"v\"><ParamUse name=\"value\"/></AssignAction>"
					+ "<SendMessageAction command=\"In\">" + AssemblyRunTest.use("EchoB") + "<VariableUse name=\"v\"/></SendMessageAction>";
			// The assembly helper writes an empty VariableList; v is declared here so that the
			// assign action has a variable to set.
			String xml = AssemblyRunTest.assembly("assign", "va", "vb",
					AssemblyRunTest.connection("EchoA") + AssemblyRunTest.connection("EchoB"),
					AssemblyRunTest.clause("Out", AssemblyRunTest.use("EchoA"), actions), "")
					.replace("<VariableList/>", "<VariableList><VariableDecl><Identifier id=\"v\"/></VariableDecl></VariableList>");
			AssemblyRunTest.invoke(AssemblyRunTest.proxy(assembler.getDeviceContext(), "AssemblyManager"), "load", xml);
			AssemblyRunTest.invokeUntilSeen(AssemblyRunTest.proxy(a.getDeviceContext(), "EchoService"), "Out", "kept", seen);
		} finally {
			// Called by hand for the same reason as newKind: the @After of AssemblyRunTest does
			// not run for this instance.
			devices.stopDevices();
		}
	}
}
