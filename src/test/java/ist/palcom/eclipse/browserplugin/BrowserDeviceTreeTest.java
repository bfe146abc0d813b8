/*
 * Starts a headless browser device with a device tree and two echo devices, then follows the
 * tree's change notifications through a listener that turns them into short notes. note keeps only
 * nodes under the two echo URNs, and await consumes notes until every expected one has come, in
 * any order and with extra notes ignored. The test checks the additions, the removals after a
 * stops, and a connection that gives the node of b's echo service its proxy.
 */
package ist.palcom.eclipse.browserplugin;

import static ist.palcom.device.DeviceThreads.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ist.palcom.localnetworkview.DeviceTreeChangeListener;
import ist.palcom.localnetworkview.PalcomDeviceTree;
import ist.palcom.resource.descriptor.ControlService;
import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.NetworkNode;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.test.echo.EchoDevice;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The browser device (headless, without a workbench) feeding the device tree with what it
 * discovers of two running echo devices, on UDP over loopback.
 */
public class BrowserDeviceTreeTest {
	private final String id = "urn:palcom://browsertree" + System.nanoTime();
	private final EchoDevice a = new EchoDevice(new URN(id + "a")), b = new EchoDevice(new URN(id + "b"));
	private final PalcomDeviceTree tree = new PalcomDeviceTree();
	private final BlockingQueue<String> notes = new LinkedBlockingQueue<String>();
	private EclipseBrowserDevice browser;

	/** Notes "added|changed|removed <URN>" of the echo devices' nodes. */
	private void note(String what, NetworkNode n) {
		// Only devices and services carry a URN here; for id+"a/echoservice" the note reads "added
		// a/echoservice", and the browser's own nodes, under id+"browser", are left out.
		URN urn = n instanceof Device ? ((Device) n).getURN() : n instanceof Service ? ((Service) n).getURN() : null;
		if (urn != null && (urn.toString().startsWith(id + "a") || urn.toString().startsWith(id + "b")))
			notes.add(what + " " + urn.toString().substring(id.length()));
	}

	/** Waits up to 10 s for every one of the notes, in any order. */
	private void await(String... expected) throws InterruptedException {
		Set<String> missing = new HashSet<String>(java.util.Arrays.asList(expected));
		long end = System.currentTimeMillis() + 10000;
		// A note not expected, or a repeat, is taken and ignored; the loop ends when none is
		// missing or the 10 s are used up.
		for (String n; !missing.isEmpty() && (n = notes.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			missing.remove(n);
		assertEquals("missing notes", new HashSet<String>(), missing);
	}

	@After
	public void stopDevices() throws Exception {
		// Resets the shared plug-in that the test installs before its connection request.
		InfoTransferTest.clearPlugin();
		a.stop();
		b.stop();
		if (browser != null)
			browser.stop();
	}

	@Test
	public void discoveredDevicesBuildTheTreeAndItsChangesAreTold() throws Exception {
		tree.addDeviceTreeChangeListener(new DeviceTreeChangeListener() {
			public void nodeAdded(NetworkNode n) {
				// as the browser view's ServiceNodeListener does
				if (n instanceof Service)
					browser.listenForStatusChanges(((Service) n).getURN());
				note("added", n);
			}

			public void nodeRemoved(NetworkNode n) {
				note("removed", n);
			}

			public void nodeChanged(NetworkNode n) {
				note("changed", n);
			}
		});
		browser = new EclipseBrowserDevice(new URN(id + "browser"), "Browser", tree,
				Files.createTempDirectory("browser").toFile());
		start(browser);
		start(a);
		start(b);
		await("added a", "added a/echoservice", "changed a/echoservice", "added b", "added b/echoservice",
				"changed b/echoservice");
		a.stop();
		// Stopping a must remove both its service node and its device node.
		await("removed a/echoservice", "removed a");
		assertNull(tree.getUniverse().lookup(new URN(id + "a")));
		// the browser view's Connect: the echo service's proxy comes to its node
		InfoTransferTest.plugin();
		// Asks to connect b's echo service to the browser's control customer; the node of that
		// service must then change and hold a proxy.
		browser.doRequestConnection(new PRDConnection(new URN(id + "b/echoservice"), browser.getControlCustomer().getURN()));
		await("changed b/echoservice");
		assertTrue(((ControlService) tree.getUniverse().lookup(new URN(id + "b/echoservice"))).hasProxy());
	}
}
