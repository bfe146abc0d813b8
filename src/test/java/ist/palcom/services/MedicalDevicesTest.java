/*
 * Starts each medical device with a shared Customer and connects the customer to one of its
 * services. The test invokes in commands and reads the out commands the customer queues. Devices
 * with an assembly script get the script rewritten so it names this test's unique device and
 * display URNs. Each display queues the values it is given. The saturimeter reads from a named
 * pipe that a PulseOximeter thread writes to. The Ethernet input is fed with UDP datagrams.
 */
package ist.palcom.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.device.AbstractDevice;
import ist.palcom.device.DeviceThreads;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.incubator.display.DisplayDevice;
import ist.palcom.services.incubator.display.ValueEvent;
import ist.palcom.services.saturimeter.SaturimeterDevice;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import oximeter.PulseOximeter;

/** The medical devices, each called through its services by a customer device. */
public class MedicalDevicesTest {
	/**
	 * A fresh customer per test, since JUnit creates a new instance for each test method.
	 */
	private final Customer customer = new Customer();
	/**
	 * Every device started here, so that stopDevices stops them all.
	 */
	private final List<AbstractDevice> devices = new ArrayList<AbstractDevice>();

	@After
	public void stopDevices() {
		customer.stop();
		for (AbstractDevice d : devices)
			d.stop();
	}

	/** A device URN no other test or program uses. */
	public static String unique(String name) {
		return "urn:palcom://" + name + System.nanoTime();
	}

	/** Waits until the condition holds; fails after 10 s. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Checks every 20 ms, and fails only after the condition has been false past the deadline.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met within 10 s");
			Thread.sleep(20);
		}
	}

	/** The next out-command of the proxy as "ID value". */
	public static String next(Customer customer, ServiceProxy sp) throws InterruptedException {
		// Out commands of other proxies are taken off the queue and skipped. The value comes from
		// parameter 0.
		Command c = customer.next(CommandEvent.class, e -> e.getSource() == sp).getCommand();
		return c.getID() + " " + new String(c.getParam(0).getData());
	}

	private ServiceProxy start(AbstractDevice device, String leaf) throws InterruptedException {
		// Recorded before starting, so the device is stopped even if start or connect fails.
		devices.add(device);
		customer.start(device);
		return customer.connect(device.getDeviceInfo().getURN().createSubUrn(new URNLeaf(leaf)));
	}

	@Test
	public void alarmHRHRRaisesHeartRateAndInconsistencyAlarms() throws InterruptedException {
		ServiceProxy sp = start(new AlarmHRHRDevice(new URN(unique("alarmhrhr"))), "alarmHRHRservice");
		// 80/82, 90/82 and 90/90 raise nothing (the bounds are exclusive); 91/90 averages 90.5
		String[] rates = { "1", "80", "2", "82", "1", "90", "2", "90", "1", "91" };
		for (int i = 0; i < rates.length; i += 2)
			customer.invoke(sp, "Heartrate" + rates[i], rates[i + 1]);
		// With Heartrate1 at 91 and Heartrate2 at 90, the average (91 + 90) / 2 = 90.5 is above
		// 90.
		assertEquals("HeartrateAlarm HEARTRATE GREATER THEN 90.0(90.5)", next(customer, sp));
		customer.invoke(sp, "Heartrate2", "60");
		// 91 and 60 average 75.5, so there is no rate alarm, and the alarm value is the difference
		// 31 over the sum 151.
		assertEquals("InconsistencyAlarm " + 31.0 / 151, next(customer, sp));
		customer.invoke(sp, "Heartrate1", "50");
		// 60 and 50 average 55.0, below 70. This alarm comes next, so the difference of 10 over
		// the sum of 110 raises no inconsistency alarm.
		assertEquals("HeartrateAlarm HEARTRATE LESS THEN 70.0(55.0)", next(customer, sp));
	}

	/** A display device under the URN; the values it is given to show are queued. */
	private BlockingQueue<String> display(String urn) {
		DisplayDevice display = new DisplayDevice(new URN(urn));
		BlockingQueue<String> shown = new LinkedBlockingQueue<String>();
		// Each out event of the display's device IO is a ValueEvent, and its value is queued.
		display.getDeviceContext().getDeviceIO().addOutEventListener(e -> shown.add(((ValueEvent) e).getValue()));
		devices.add(display);
		DeviceThreads.start(display);
		return shown;
	}

	/** The next value shown that is not empty (devices send "" before their first reading). */
	private static String shown(BlockingQueue<String> shown) throws InterruptedException {
		// Each poll waits up to 10 s. Empty values are skipped, and the method fails on the first
		// timeout.
		for (String v; (v = shown.poll(10, TimeUnit.SECONDS)) != null;)
			if (!v.isEmpty())
				return v;
		throw new AssertionError("nothing shown within 10 s");
	}

	/** The script with its device URNs replaced by this test's, each "from" followed by its "to". */
	private static String rebound(String script, String... urns) {
		// Replaces each urns[i] by urns[i + 1] everywhere. An odd count would index past the end
		// of the array.
		for (int i = 0; i < urns.length; i += 2)
			script = script.replace(urns[i], urns[i + 1]);
		return script;
	}

	/** Gives the inspection service the same rate on both inputs and returns its out-command. */
	private String inspect(String service, String rate, String value) throws InterruptedException {
		ServiceProxy sp = customer.connect(new URN(service));
		// The same value on both inputs makes the average equal that value, so 10 is checked as
		// 10.0.
		customer.invoke(sp, rate + "1", value);
		customer.invoke(sp, rate + "2", value);
		return next(customer, sp);
	}

	@Test
	public void respiratorRelaysAndItsAssemblyShowsTheValue() throws InterruptedException {
		String urn = unique("respirator"), display = unique("display");
		BlockingQueue<String> shown = display(display);
		ServiceProxy sp = start(new RespiratorDevice(new URN(urn)) {
			public String getAssemblyScript() {
				// The first pair renames the device's own URN in the script, and the second points
				// the script's display at this test's display.
				return rebound(super.getAssemblyScript(), "urn:palcom://Respiratordevice", urn, "urn:palcom://45ec9546ea6d2d69", display);
			}
		}, "Respiratorservice");
		// the assembly connects to the display in its own time; values sent before are not shown
		String value = null;
		// Up to 20 rounds. Each checks the relay of 18 and then waits 500 ms for the display,
		// because values sent before the assembly connects are lost.
		for (int i = 0; i < 20 && value == null; i++) {
			customer.invoke(sp, "RESPIRATOR_IN", "18");
			assertEquals("RESPIRATOR 18", next(customer, sp));
			value = shown.poll(500, TimeUnit.MILLISECONDS);
		}
		assertEquals("18", value);
	}

	@Test
	public void bioBeltSendsItsValuesAndItsAssemblyShowsTwo() throws InterruptedException {
		String urn = unique("biobelt"), heart = unique("display"), breath = unique("display");
		BlockingQueue<String> heartShown = display(heart), breathShown = display(breath);
		BioBeltDevice bioBelt = new BioBeltDevice(new URN(urn)) {
			public String getAssemblyScript() {
				return rebound(super.getAssemblyScript(), "urn:palcom://BioBeltdevice", urn, "urn:palcom://fc85819e073c7b7d", heart,
						"urn:palcom://248105805b4accf5", breath);
			}
		};
		ServiceProxy sp = start(bioBelt, "BioBeltservice");
		for (String[] out : new String[][] { { "HEARTRATE", "55" }, { "BREATHINGRATE", "7" }, { "ACCELEROMETER", "10" } }) {
			// Each reading must lie between its base and base + 9. For HEARTRATE with base 55,
			// that is 55 to 64.
			int v = Integer.parseInt(Customer.text(customer.out(out[0]), "value")) - Integer.parseInt(out[1]);
			assertTrue(out[0] + " in its range", v >= 0 && v < 10);
		}
		int h = Integer.parseInt(shown(heartShown)), b = Integer.parseInt(shown(breathShown));
		// The displays show the heart and breathing rates, from their own ranges of 55 to 64 and 7
		// to 16.
		assertTrue(h >= 55 && h < 65 && b >= 7 && b < 17);
		assertEquals("BreathingrateAlarm BREATHINGRATE LESS THEN 12.0(10.0)", inspect(urn + "/breathingInspectionservice", "Breathingrate", "10"));
	}

	@Test
	public void saturimeterSendsTheOximeterReadingsAndItsAssemblyShowsTheRate() throws Exception {
		String urn = unique("saturimeter"), display = unique("display");
		File line = new File(System.getProperty("java.io.tmpdir"), urn.substring(13));
		// mkfifo must exit with 0, so the test needs a system that has that command.
		assertEquals(0, new ProcessBuilder("mkfifo", line.getPath()).start().waitFor());
		line.deleteOnExit();
		System.setProperty("palcom.serial", line.getPath());
		// The oximeter is given the pipe, 97 and 72, which later show up as the SPO2 and HEARTRATE
		// values. It runs as a daemon so it cannot keep the JVM alive.
		Thread oximeter = new Thread(() -> {
			try {
				PulseOximeter.main(new String[] { line.getPath(), "97", "72" });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		oximeter.setDaemon(true);
		oximeter.start();
		BlockingQueue<String> shown = display(display);
		ServiceProxy sp = start(new SaturimeterDevice(new URN(urn)) {
			public String getAssemblyScript() {
				return rebound(super.getAssemblyScript(), "urn:palcom://Saturimeterdevice", urn, "urn:palcom://45ec9546ea6d2d69", display);
			}
		}, "Saturimeterservice");
		// Skips queued out commands until an SPO2 of 97 arrives.
		customer.next(CommandEvent.class, e -> "SPO2".equals(e.getCommand().getID()) && "97".equals(Customer.text(e.getCommand(), "value")));
		assertEquals("HEARTRATE 72", next(customer, sp));
		assertEquals("72", shown(shown));
		// No values are given, so no parameter is set before the invoke.
		customer.invoke(sp, "INDELAYREQUEST");
		assertEquals("20ms", Customer.text(customer.out("DELAY"), "value"));
		// 95 on both inputs averages 95.0, above 90.
		assertEquals("HeartrateAlarm HEARTRATE GREATER THEN 90.0(95.0)", inspect(urn + "/heartrateInspectionservice", "Heartrate", "95"));
	}

	@Test
	public void ethernetInKeepsTheLastTextSentToItsPort() throws Exception {
		// A port from 20000 to 39999, to make a clash with other tests unlikely.
		int port = 20000 + new Random().nextInt(20000);
		EthernetIn in = new EthernetIn(port);
		// Before any datagram arrives, the message is the empty string.
		assertEquals("", in.getMessage());
		try (DatagramSocket s = new DatagramSocket()) {
			for (String text : new String[] { "36.6", "36.7" })
				s.send(new DatagramPacket(text.getBytes(), text.length(), InetAddress.getLoopbackAddress(), port));
		}
		// Waits until the last text sent is the one kept.
		until(() -> "36.7".equals(in.getMessage()));
	}
}
