/*
 * Builds a MainWindow for the own device with a listener that does nothing, wraps it in a
 * GuiUpdater and checks the rows the updater writes into the window's remoteServices and
 * receivedMessages lists. Devices are added, compared, replaced and removed by URN, then one
 * received message is formatted, and the window is taken down at the end.
 */
package ist.palcom.services.communication.rascal.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.core.RascalDevice;
import ist.palcom.services.communication.rascal.gui.model.AccessibleService;

import jade.util.leap.ArrayList;
import jade.util.leap.List;

import org.junit.Test;

/**
 * The window's model as the updater keeps it: remote devices with their services and
 * technologies, and the messages.
 */
public class GuiUpdaterTest {
	private static List services(String technologies, String... names) {
		List list = new ArrayList();
		for (String name : names) {
			PRDService service = new PRDService();
			service.setName(name);
			service.setURN(new URN("urn:palcom://guitest/" + name));
			list.add(new AccessibleService(service, technologies));
		}
		return list;
	}

	@Test
	public void devicesAreListedReplacedAndRemoved() throws Exception {
		MainWindow window = new MainWindow(new RascalDevice(new URN("urn:palcom://guitest-own")), ue -> {
		});
		GuiUpdater updater = new GuiUpdater(window);
		URN a = new URN("urn:palcom://guitest-a"), b = new URN("urn:palcom://guitest-b");
		assertFalse(updater.isURNrepresented(a));
		updater.remoteServicesAppeared(services("datagram|", "x", "y"), a);
		updater.remoteServicesAppeared(services("datagram|"), b);
		assertTrue(updater.isURNrepresented(b));
		// A technologies string equal to the one stored for a is no change; a different one is.
		// For b, added with an empty list, even "datagram|" counts as changed.
		assertFalse(updater.urnChanged(a, "datagram|"));
		assertTrue(updater.urnChanged(a, "bluetooth|datagram|"));
		assertTrue(updater.urnChanged(b, "datagram|"));
		// One header row per device plus one row per service: 1 + 2 for a and 1 for b.
		assertEquals(4, window.remoteServices.size());

		// New services for a replace its old rows rather than adding to them: the header shows the
		// technologies in brackets, and each service row is indented with its name and URN.
		updater.remoteServicesAppeared(services("bluetooth|", "z"), a);
		assertEquals("urn:palcom://guitest-a  [bluetooth|]", window.remoteServices.get(0));
		assertEquals("    z  urn:palcom://guitest/z", window.remoteServices.get(1));
		updater.removeServices(a);
		assertFalse(updater.isURNrepresented(a));
		// Removing a leaves only b's header row.
		assertEquals(1, window.remoteServices.size());

		Message m = new Message((byte) '+');
		m.addPart(new Message("<a/>".getBytes()));
		m.addPart(new Message("data".getBytes()));
		m.setSenderDeviceID("urn:palcom://guitest-b");
		// The row shows sender and technology, then the parts' text joined by " | ".
		updater.setReceivedMessage(m, "datagram");
		assertEquals("from urn:palcom://guitest-b (datagram): <a/> | data", window.receivedMessages.get(0));
		window.takeDownGui();
	}
}
