/*
 * Checks how a URN splits into device part, parent path and leaf. It checks that equality and
 * hashing follow the text. It also checks that text without the palcom scheme, or a null string,
 * is kept as given.
 */
package ist.palcom.resource.descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashSet;

import org.junit.Test;

public class URNTest {
	@Test
	public void partsOfAServiceURN() {
		URN u = new URN("urn:palcom://dev/svc/selfTest");
		assertEquals("urn:palcom://dev", u.getDevicePart());
		// The parent path is what lies between the device part and the leaf, with its leading
		// slash.
		assertEquals("/svc", u.getParentPath());
		assertEquals("selfTest", u.getLeaf().getString());
		assertEquals(new URN("urn:palcom://dev"), u.getDeviceURN());
		assertEquals("urn:palcom://dev/svc/selfTest", u.toString());
		URN device = new URN("urn:palcom://dev");
		assertNull(device.getLeaf());
		URN sub = device.createSubUrn(new URNLeaf("echo"));
		assertEquals("urn:palcom://dev/echo", sub.getString());
		assertEquals("echo", sub.getLeaf().getString());
		// A direct child of the device has an empty parent path.
		assertEquals("", sub.getParentPath());
		assertEquals(device, sub.getDeviceURN());
	}

	@Test
	public void equalityAndHashingGoByText() {
		HashSet<URN> set = new HashSet<URN>();
		set.add(new URN("urn:palcom://dev/a"));
		// Built from parts, it equals the URN parsed from the same text, so the set keeps just
		// one.
		set.add(new URN("urn:palcom://dev").createSubUrn(new URNLeaf("a")));
		assertEquals(1, set.size());
		assertFalse(new URN("urn:palcom://dev/a").equals(new URN("urn:palcom://dev/b")));
		assertFalse(new URN("urn:palcom://dev").equals("urn:palcom://dev"));
		assertEquals(new URN(null), new URN(null));
		assertNull(new URN(null).getString());
	}

	@Test
	public void otherTextIsKeptAsItIs() {
		URN bare = new URN("OVB");
		assertEquals("OVB", bare.toString());
		// Text with no scheme is its own device URN.
		assertEquals(bare, bare.getDeviceURN());
		assertEquals("OVB/svc", bare.createSubUrn(new URNLeaf("svc")).getString());
		assertEquals("UNKNOWN SERVICE (x)", new URN("UNKNOWN SERVICE (x)").getString());
		ThisURN t = new ThisURN("urn:palcom://d", "", new URNLeaf("s"));
		assertEquals(new URN("urn:palcom://d/s"), t);
	}
}
