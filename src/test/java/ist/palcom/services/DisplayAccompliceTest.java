package ist.palcom.services;

import static ist.palcom.device.DeviceThreads.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.assembly.commandline.CommandLineAssembler;
import ist.palcom.device.AbstractDevice;
import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.hmap.HmapDir;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.test.echo.EchoDevice;
import ist.palcom.test.DeviceDisplayAccompliceDevice;
import ist.palcom.test.DisplayDevice;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;

/**
 * The two display accomplices in one device, watching an echo device on UDP over loopback: the
 * device view (a device window holding its service windows) and the per-service view (service
 * windows at the top).
 */
public class DisplayAccompliceTest {
	private final String id = "urn:palcom://accomplicetest" + System.nanoTime();
	private final String echoURN = id + "echo", echoService = echoURN + "/echoservice";
	private final EchoDevice echo = new EchoDevice(new URN(echoURN));
	private final Host host = new Host(new URN(id + "host"));

	private static class Host extends AbstractUDPDevice {
		AbstractService devices, services;

		Host(URN urn) {
			super(urn);
		}

		protected void initDevice() throws IOException {
			devices = new DeviceDisplayAccompliceService(context);
			services = new ServiceDisplayAccompliceService(context);
			for (AbstractService s : new AbstractService[] { devices, services }) {
				context.addService(s);
				s.start();
			}
			super.initDevice();
		}
	}

	@After
	public void stopDevices() {
		echo.stop();
		host.stop();
	}

	/** What read finds, read in the device's scheduler; waits up to 10 s for a result other than null. */
	private static String await(AbstractDevice device, Supplier<String> read) throws InterruptedException {
		BlockingQueue<String> result = new LinkedBlockingQueue<>();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			device.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
				public void run() {
					String s = read.get();
					result.add(s == null ? "" : s);
				}
			});
			String s = result.poll(1, TimeUnit.SECONDS);
			if (s != null && !s.isEmpty())
				return s;
		}
		throw new AssertionError("not in the tree within 10 s");
	}

	/** What read finds in the local mirror dir of the device view or of the per-service view of the host. */
	private String await(boolean deviceView, Function<HmapDir, String> read) throws InterruptedException {
		return await(host, () -> {
			AbstractService accomplice = deviceView ? host.devices : host.services;
			HmapMirrorerService2 out = null;
			for (int i = 0; i < accomplice.getNumberOfSubservices(); i++)
				if (accomplice.getSubservice(i) instanceof HmapMirrorerService2)
					out = (HmapMirrorerService2) accomplice.getSubservice(i);
			return out.getLocalMirrPath() == null ? null : read.apply(out.getHmapRoot().resolveDir(out.getLocalMirrPath()));
		});
	}

	/** The value of the leaf, or the print of the dir, named child in the window; null if none. */
	private static String leaf(HmapDir dir, String window, String child) {
		dir = dir.resolveDirLocally(window);
		if (dir == null || dir.resolveLocally(child) == null)
			return null;
		return dir.resolveLocally(child).isLeaf() ? String.valueOf(dir.resolveLeafLocally(child).getValue()) : dir.resolveLocally(child).toString();
	}

	@Test
	public void treesOfTheDevicesSeen() throws InterruptedException {
		echo.setName("Echo under test");
		start(echo);
		start(host);
		String window = await(true, d -> leaf(d, echoURN, echoService) == null ? null : d.resolveDirLocally(echoURN).toString());
		assertTrue(window, window.startsWith(echoURN + " (HmapDeviceWindow)\n  name = Echo under test\n"));
		assertTrue(window, window.contains("  isalive = true\n"));
		assertTrue(window, window.contains("\n  " + echoService + " (HmapServiceWindow)\n    isassembly = false\n    URN = "
				+ echoService + "\n    name = EchoService\n    role = provider\n"));
		// the host sees itself too; a subservice sits in the window of its service
		await(true, d -> {
			String s = leaf(d, id + "host", id + "host/visualbrowseraccompliceservice");
			return s != null && s.contains("\n  " + id + "host/deviceguiout (HmapServiceWindow)\n") ? s : null;
		});

		// the per-service view: the service at the top, no device window
		assertEquals("EchoService", await(false, d -> leaf(d, echoService, "name")));
		assertEquals("null", await(false, d -> String.valueOf(d.resolveLocally(echoURN))));

		String beat = await(true, d -> leaf(d, echoURN, "heartbeat"));
		assertNotEquals(beat, await(true, d -> beat.equals(leaf(d, echoURN, "heartbeat")) ? null : "moved"));
		echo.stop();
		assertEquals("false", await(true, d -> "false".equals(leaf(d, echoURN, "isalive")) ? "false" : null));
	}

	/**
	 * The example assembly joins the browser display device to the device view's accomplice device, whose out service is a
	 * subservice of its accomplice service: it is connected, and the display pulls the accomplice's tree.
	 */
	@Test
	public void anAssemblyJoinsTheDisplayToAnotherDevicesAccomplice() throws InterruptedException {
		AbstractDevice display = new DisplayDevice(), accomplice = new DeviceDisplayAccompliceDevice() {};
		start(display);
		start(accomplice);
		start(() -> new CommandLineAssembler(new String[] { "002_palcom/examples/visual-browser.ass" }, new URN(id + "assembler")));
		HmapDir root = ((HmapMirrorerService2) display.getDeviceContext().serviceIterator().next()).getHmapRoot();
		String device = "urn:palcom://visualbrowseraccomplicedevice";
		String window = await(display, () -> {
			HmapDir d = root.resolveDir("#root#mirrorer#" + device + "/deviceguiout#" + device);
			return d == null ? null : d.toString();
		});
		assertTrue(window, window.startsWith(device + " (HmapDeviceWindow)\n  name = Visual Browser Accomplice Device\n"));
		display.stop();
		accomplice.stop();
	}
}
