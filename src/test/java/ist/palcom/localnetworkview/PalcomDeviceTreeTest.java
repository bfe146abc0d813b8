/*
 * Feeds a PalcomDeviceTree the kinds of items discovery delivers (a device, service lists, a
 * service description, a proxy and a connection) and records each listener callback as text. The
 * order of the notes pins down which input causes which change: repeated inputs give changed notes
 * or none, a shorter list removes a service, and a connection to a device never added shows as a
 * stale connection. DeviceTreeContentProvider is then checked over the same universe, and removals
 * must empty it.
 */
package ist.palcom.localnetworkview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import ist.palcom.eclipse.browserplugin.DeviceTreeContentProvider;
import ist.palcom.resource.descriptor.Connection;
import ist.palcom.resource.descriptor.ControlService;
import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.NetworkNode;
import ist.palcom.resource.descriptor.Opt;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The device tree as discovery feeds it, with the change notes and the browser's content provider
 * over it.
 */
public class PalcomDeviceTreeTest {
	/** Notes every change as "added|changed|removed label". */
	static class Notes implements DeviceTreeChangeListener {
		/**
		 * Notes in callback order; the test compares its toString against the expected sequence.
		 */
		final ArrayList<String> notes = new ArrayList<String>();

		public void nodeAdded(NetworkNode n) {
			notes.add("added " + n.getBrowserLabel());
		}

		public void nodeRemoved(NetworkNode n) {
			notes.add("removed " + n.getBrowserLabel());
		}

		public void nodeChanged(NetworkNode n) {
			notes.add("changed " + n.getBrowserLabel());
		}
	}

	static PRDService service(String urn, String name, String version) {
		// Builds a provider service with a fixed control content type and selector "1"; only URN,
		// name and version vary between calls.
		return new PRDService(name, "application/x-palcom-control+xml", PRDService.ROLE_PROVIDER, new Selector("1"),
				new Opt(), new URN(urn), true, false, true, version, null);
	}

	static PRDServiceList list(String device, PRDService... services) {
		// A service list for one device URN, holding the services in the order given.
		PRDServiceList l = new PRDServiceList(new URN(device));
		for (PRDService s : services)
			l.addPRDService(s);
		return l;
	}

	@Test
	public void discoveryBuildsChangesAndEmptiesTheTree() {
		PalcomDeviceTree tree = new PalcomDeviceTree();
		Notes notes = new Notes();
		tree.addDeviceTreeChangeListener(notes);
		PRDDevice dev = new PRDDevice(new URN("urn:palcom://treeTestA"));
		dev.setName("A");
		// Adding the device yields "added A"; its list then adds echo and log.
		tree.addElement(dev);
		tree.addElement(list("urn:palcom://treeTestA", service("urn:palcom://treeTestA/echo", "echo", "1"),
				service("urn:palcom://treeTestA/log", "log", "1")));
		// Adding the same device again produces no note, as the expected sequence shows.
		tree.addElement(dev);
		// The second list leaves out log and bumps echo to version 2, which gives "changed echo,
		// removed log".
		tree.addElement(list("urn:palcom://treeTestA", service("urn:palcom://treeTestA/echo", "echo", "2")));
		PRDServiceFMDescription d = new PRDServiceFMDescription("Echo");
		d.setProviderURN(new URN("urn:palcom://treeTestA/echo"));
		// The description and the proxy are matched to echo through the provider URN, and each
		// gives "changed echo".
		tree.addElement(d);
		ServiceProxy proxy = new ServiceProxy("Echo");
		((PRDServiceFMDescription) proxy.getInfo()).setProviderURN(new URN("urn:palcom://treeTestA/echo"));
		tree.addElement(proxy);
		PRDConnection c = new PRDConnection(new URN("urn:palcom://treeTestA/echo"), new URN("urn:palcom://treeTestB/x"));
		// The device treeTestB is never added, so the connection's label is "Stale connection";
		// the second add of c produces no note.
		tree.addElement(c);
		tree.addElement(c);
		assertEquals("[added A, added echo, added log, changed echo, removed log, changed echo, changed echo, "
				+ "added Stale connection]", notes.notes.toString());

		DeviceTreeContentProvider cp = new DeviceTreeContentProvider(tree);
		Device a = tree.getUniverse().getDevice(0);
		ControlService echo = (ControlService) a.getService(0);
		assertSame(proxy, echo.getProxy());
		assertEquals("2", echo.getInfo().getVersionName());
		Connection conn = tree.getUniverse().getConnection(0);
		// The universe's children are the device and then the connection.
		assertArrayEquals(new Object[] { a, conn }, cp.getChildren(tree.getUniverse()));
		// A service's only child is its description.
		assertArrayEquals(new Object[] { echo.getDescription() }, cp.getChildren(echo));
		assertSame(tree.getUniverse(), cp.getParent(a));

		notes.notes.clear();
		// Removing the proxy only changes echo; removing the device removes its service before the
		// device itself.
		tree.removeElement(proxy);
		tree.removeElement(c);
		tree.removeElement(dev);
		assertEquals("[changed echo, removed Stale connection, removed echo, removed A]", notes.notes.toString());
		// Nothing is left in the universe afterwards.
		assertEquals(0, cp.getChildren(tree.getUniverse()).length);
	}
}
