/*
 * Builds a Universe with two devices and a connection between their services. It checks that the
 * connection resolves its ends and labels them by device and service names. It also checks that
 * the label reads as stale once the customer URN names no known service.
 */
package ist.palcom.resource.descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Devices, their services and the connections between them, under a Universe.
 */
public class DeviceTreeTest {
	static Device device(Universe u, String urn, String name, String... services) {
		Device d = new Device(new PRDDevice(new URN(urn)), new List());
		d.getInfo().setName(name);
		// Each service URN is the device URN plus a slash and the leaf, which the connection URNs
		// below rely on.
		for (String s : services)
			d.addService(DescriptorXMLTest.service(urn, s, "1").createServiceNode());
		u.addDevice(d);
		return d;
	}

	@Test
	public void connectionsFindTheirEndsThroughTheUniverse() {
		Universe u = new Universe();
		Device a = device(u, "urn:palcom://treeA", "A", "echo");
		Device b = device(u, "urn:palcom://treeB", "B", "display", "log");
		Connection c = new Connection(new PRDConnection(new URN("urn:palcom://treeA/echo"), new URN("urn:palcom://treeB/log")));
		u.addConnection(c);
		assertSame(a.getService(0), c.getProvider());
		assertSame(b, c.getCustomer().parentDevice());
		assertEquals("A/echo service --> B/log service", c.getBrowserLabel());
		assertSame(b, u.lookup(new URN("urn:palcom://treeB")));
		assertSame(b.getService(1), a.lookup(b.getService(1).getInfo()));
		assertNull(u.lookup(new URN("urn:palcom://treeC")));
		c.getInfo().setCustomerURN(new URN("urn:palcom://treeB/gone"));
		// Flushed before the label is read again, so the changed customer URN is resolved afresh.
		c.flushCache();
		assertEquals("Stale connection", c.getBrowserLabel());
	}
}
