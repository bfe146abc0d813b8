package ist.palcom.assemblies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import ist.palcom.assembly.commandline.CommandLineAssembler;
import ist.palcom.assembly.manager.AssemblyManager;
import ist.palcom.assembly.manager.ResourceManager3;
import ist.palcom.device.AbstractDevice;
import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.DeviceThreads;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ConnectionDecl;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.ServiceUse;
import ist.palcom.resource.descriptor.ThisService;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.AbstractService;
import ist.palcom.services.test.echo.EchoService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Assemblies run on devices of this machine (loopback): every device has a URN of its own test.
 */
public class AssemblyRunTest {
	private static final String ID = Long.toHexString(System.nanoTime());
	/** The devices a test started, stopped after it. */
	private final List<AbstractDevice> devices = new CopyOnWriteArrayList<AbstractDevice>();
	/**
	 * The leaf of the echo services of a test's devices: no echo device of another test or program
	 * is of their kind, so the contingency handling never takes one for them.
	 */
	static String LEAF;

	@Before
	public void newKind() {
		LEAF = "echo" + Long.toHexString(System.nanoTime());
	}

	static class Echo extends AbstractUDPDevice {
		private final String leaf = LEAF;

		Echo(URN urn) {
			super(urn);
		}

		protected void initDevice() throws IOException {
			EchoService s = new EchoService(context, leaf);
			context.addService(s);
			s.start();
			super.initDevice();
		}
	}

	/** Puts every event it is given into a queue; never scheduled. */
	public static class Recorder extends PalcomThread {
		final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

		public void putEvent(Event e) {
			events.add(e);
		}

		public void run() {
		}

		/** The value of the next command, or null after the time. */
		public String nextValue(long ms) throws InterruptedException {
			Event e = events.poll(ms, TimeUnit.MILLISECONDS);
			return e == null ? null : new String(((CommandEvent) e).getCommand().getParam("value").getData());
		}
	}

	@After
	public void stopDevices() {
		for (AbstractDevice d : devices) {
			d.stop();
		}
	}

	static URN urn(String name) {
		return new URN("urn:palcom://asmtest-" + name + ID);
	}

	<T extends AbstractDevice> T start(T device) {
		devices.add(device);
		DeviceThreads.start(device);
		return device;
	}

	/** The proxy of the device's service of that name, once the device has added it. */
	public static ServiceProxy proxy(DeviceContext context, String name) throws InterruptedException {
		while (true) {
			for (Iterator it = context.serviceIterator(); it.hasNext();) {
				AbstractService s = (AbstractService) it.next();
				if (name.equals(s.getServiceInfo().getName())) {
					return s.getServiceProxy();
				}
			}
			Thread.sleep(50);
		}
	}

	public static void invoke(ServiceProxy sp, String command, String value) {
		Command c = (Command) sp.findItem(command);
		if (c.getNumParam() > 0) {
			c.getParam(0).setData(value.getBytes());
		}
		c.invoke();
	}

	/** Invokes the command until the recorder has the value; connections take a few heart beats. */
	static void invokeUntilSeen(ServiceProxy sp, String command, String value, Recorder seen) throws InterruptedException {
		do {
			invoke(sp, command, value);
		} while (!value.equals(seen.nextValue(500)));
	}

	/** An assembly of the echo services EchoA and EchoB of devices a and b. */
	static String assembly(String name, String a, String b, String connections, String clauses, String own) {
		return "<AssemblyDescriptor format=\"2\" name=\"" + name + "\" version=\"urn:palcom://t;1\"><AssemblyInfo format=\"2\" name=\"" + name
				+ "\" version=\"urn:palcom://t;1;;;1.0;urn:palcom://t;1\" released=\"true\"><DeviceDeclList>"
				+ "<DeviceDecl urn=\"" + urn(a) + "\"><Identifier id=\"a\"/></DeviceDecl>"
				+ "<DeviceDecl urn=\"" + urn(b) + "\"><Identifier id=\"b\"/></DeviceDecl></DeviceDeclList><ServiceDeclList>"
				+ "<ServiceDecl><Identifier id=\"EchoA\"/><SingleServiceDecl urnSuffix=\"/" + LEAF + "\"><Identifier id=\"" + LEAF + "\"/><DeviceUse><Identifier id=\"a\"/></DeviceUse></SingleServiceDecl></ServiceDecl>"
				+ "<ServiceDecl><Identifier id=\"EchoB\"/><SingleServiceDecl urnSuffix=\"/" + LEAF + "\"><Identifier id=\"" + LEAF + "\"/><DeviceUse><Identifier id=\"b\"/></DeviceUse></SingleServiceDecl></ServiceDecl>"
				+ "</ServiceDeclList><ConnectionDeclList>" + connections + "</ConnectionDeclList><EventHandlerScript><VariableList/><EventHandlerList>"
				+ clauses + "</EventHandlerList></EventHandlerScript>" + own + "</AssemblyInfo></AssemblyDescriptor>";
	}

	static String connection(String service) {
		return "<ConnectionDecl><ServiceUse><Identifier id=\"" + service + "\"/></ServiceUse><ThisService/></ConnectionDecl>";
	}

	static String clause(String command, String source, String action) {
		return "<EventHandlerClause commandName=\"" + command + "\">" + source + action + "</EventHandlerClause>";
	}

	static String use(String service) {
		return "<ServiceUse><Identifier id=\"" + service + "\"/></ServiceUse>";
	}

	/**
	 * CommandLineAssembler runs the file's assembly: EchoA's Out reaches EchoB's In. EchoA's device
	 * stopped, the contingency stays reported (EchoB's device is of the kind, but the assembly uses
	 * it already); started again, it is connected again. Stopped again, and another device of the
	 * kind started, the assembly is rebound to that one.
	 */
	@Test(timeout = 60000)
	public void testCommandLineAssembler() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				log.write(b);
			}
		}, true));
		try {
			routeAndRebind(log);
		} finally {
			System.setOut(out);
		}
	}

	private static void waitFor(ByteArrayOutputStream log, String line) throws InterruptedException {
		while (!log.toString().contains(line)) {
			Thread.sleep(100);
		}
	}

	private void routeAndRebind(ByteArrayOutputStream log) throws Exception {
		Echo a = start(new Echo(urn("ca")));
		Echo b = start(new Echo(urn("cb")));
		Recorder seen = new Recorder();
		proxy(b.getDeviceContext(), "EchoService").addOutCommandReceiver(seen);
		File f = File.createTempFile("route", ".ass");
		f.deleteOnExit();
		Files.write(f.toPath(), assembly("route", "ca", "cb", connection("EchoA") + connection("EchoB"),
				clause("Out", use("EchoA"), "<SendMessageAction command=\"In\">" + use("EchoB") + "<ParamUse name=\"value\"/></SendMessageAction>"), "")
				.getBytes(StandardCharsets.ISO_8859_1));
		Thread assembler = new Thread() {
			public void run() {
				new CommandLineAssembler(new String[] { f.getPath() }, urn("cc")) {
					protected DeviceContext createDeviceContext(URN urn, PalcomScheduler scheduler) {
						devices.add(this);
						return super.createDeviceContext(urn, scheduler);
					}
				};
			}
		};
		assembler.setDaemon(true);
		assembler.start();
		invokeUntilSeen(proxy(a.getDeviceContext(), "EchoService"), "Out", "hello", seen);
		a.stop();
		waitFor(log, "contingency event occurred on: " + urn("ca"));
		Thread.sleep(2000);
		assertFalse(log.toString().contains("replaced"));
		a = start(new Echo(urn("ca")));
		invokeUntilSeen(proxy(a.getDeviceContext(), "EchoService"), "Out", "again", seen);
		a.stop();
		a = start(new Echo(urn("cd")));
		waitFor(log, "replaced " + urn("ca") + " by: " + urn("cd"));
		invokeUntilSeen(proxy(a.getDeviceContext(), "EchoService"), "Out", "rebound", seen);
	}

	/** A device with a ResourceManager3 and an AssemblyManager, once both run. */
	AssemblyDeviceContext assembler(String name) throws InterruptedException {
		AssemblyDeviceContext context = (AssemblyDeviceContext) start(new CommandLineAssembler(null, urn(name))).getDeviceContext();
		while (context.getAssemblyManager() == null) {
			Thread.sleep(50);
		}
		return context;
	}

	/**
	 * The AssemblyManager loads an assembly through its command "load" and hands it back through
	 * readAssembly; a connection declaration added to it is made, and removed is dropped. The
	 * assembly's own service takes Kick and gives Seen.
	 */
	@Test(timeout = 60000)
	public void testAssemblyManager() throws Exception {
		start(new Echo(urn("ma")));
		Echo b = start(new Echo(urn("mb")));
		AssemblyDeviceContext c = assembler("m");
		AssemblyManager am = (AssemblyManager) c.getAssemblyManager();
		String invokeSeen = "<InvokeAction command=\"Seen\"><ParamUse name=\"value\"/></InvokeAction>";
		String xml = assembly("edit", "ma", "mb", connection("EchoA"),
				clause("Kick", "<ThisService/>", "<SendMessageAction command=\"In\">" + use("EchoA") + "<ConstantUse constant=\"ping\"/></SendMessageAction>")
				+ clause("Out", use("EchoA"), invokeSeen) + clause("Out", use("EchoB"), invokeSeen),
				"<PRDServiceFMDescription id=\"edit\"><CommandInfo id=\"Kick\" direction=\"in\"/><CommandInfo id=\"Seen\" direction=\"out\">"
				+ "<ParamInfo id=\"value\" type=\"text/plain\"/></CommandInfo></PRDServiceFMDescription>");
		invoke(am.getServiceProxy(), "load", xml);
		ServiceProxy own = proxy(c, "edit");
		Recorder seen = new Recorder();
		own.addOutCommandReceiver(seen);
		invokeUntilSeen(own, "Kick", "ping", seen);
		PRDAssembly ai = ((PRDAssemblyList) AssemblyParser.parseAssemblyXML(xml)).getPRDAssembly(0);
		assertEquals(ai.getVersion(), ((PRDAssembly) AssemblyParser.parseAssemblyXML(new String(am.readAssembly(0)))).getVersion());

		ConnectionDecl toB = new ConnectionDecl(new ServiceUse(new Identifier("EchoB")), new ThisService());
		am.getEditCommandReceiverThread().putEvent(new AddDeclCommandEvent(ai, toB));
		invokeUntilSeen(proxy(b.getDeviceContext(), "EchoService"), "Out", "b1", seen);
		am.getEditCommandReceiverThread().putEvent(new RemoveDeclCommandEvent(ai, toB));
		Thread.sleep(1000);
		seen.events.clear();
		invoke(proxy(b.getDeviceContext(), "EchoService"), "Out", "b2");
		assertNull(seen.nextValue(1500));
	}

	/** A load of an assembly list holding no assembly is passed over, and the next load is done. */
	@Test(timeout = 30000)
	public void testLoadOfEmptyList() throws Exception {
		AssemblyDeviceContext c = assembler("e");
		ServiceProxy am = ((AssemblyManager) c.getAssemblyManager()).getServiceProxy();
		invoke(am, "load", "<AssemblyDescriptor format=\"2\" name=\"none\" version=\"urn:palcom://t;1\"/>");
		invoke(am, "load", assembly("later", "ea", "eb", "", "", "<PRDServiceFMDescription id=\"later\"/>"));
		proxy(c, "later");
	}

	/**
	 * ResourceManager3 connects the first alternative it sees (code 1) and switches to one of a
	 * higher priority when it appears (code 2).
	 */
	@Test(timeout = 60000)
	public void testAlternativesByPriority() throws Exception {
		start(new Echo(urn("x")));
		AssemblyDeviceContext c = assembler("r");
		ResourceManager3 rm = (ResourceManager3) c.getResourceManager();
		String alternative = "<AltServiceDecl priority=\"%s\" urnSuffix=\"/" + LEAF + "\"><Identifier id=\"" + LEAF + "\"/><DeviceUse><Identifier id=\"%s\"/></DeviceUse></AltServiceDecl>";
		PRDAssembly ai = ((PRDAssemblyList) AssemblyParser.parseAssemblyXML(assembly("alt", "x", "y", connection("Echo"), "", "")
				.replace("<ServiceDeclList>", "<ServiceDeclList><ServiceDecl><Identifier id=\"Echo\"/><AltServiceDeclList>"
						+ String.format(alternative, "2", "a") + String.format(alternative, "1", "b") + "</AltServiceDeclList></ServiceDecl>"))).getPRDAssembly(0);
		ConnectionDecl cd = ai.getConnections().getConnectionDecl(0);
		cd.getCustomer().setURN(rm.getServiceInfo().getURN());
		Recorder responses = new Recorder();
		rm.putEvent(new ResourceRequestEvent(cd, null, responses, true));
		ResourceResponseEvent r;
		do {
			r = (ResourceResponseEvent) responses.events.take();
		} while (r.getCode() == 3);
		assertEquals(1, r.getCode());
		assertEquals(urn("x") + "/" + LEAF, r.getConnectionInfo().getProviderURN().toString());
		start(new Echo(urn("y")));
		do {
			r = (ResourceResponseEvent) responses.events.take();
		} while (r.getCode() == 1);
		assertEquals(2, r.getCode());
		assertEquals(urn("y") + "/" + LEAF, r.getConnectionInfo().getProviderURN().toString());
		assertEquals(urn("x") + "/" + LEAF, r.getOldConnectionInfo().getProviderURN().toString());
	}
}
