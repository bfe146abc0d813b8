/*
 * Checks how CommunicationSH turns sensor events into agent notifications and what it passes on to
 * the media manager. setUp installs two helpers under class-name keys before it builds the agent
 * and handler: one keeps the MessageSensor handed to setSensor, and the other records every
 * message and heart beat it is given. Each test puts an event on that captured sensor and then
 * calls handler.action() once. TestAgent logs each notification into seen before the real
 * RascalAgent.notify updates discoveredDevices, so a test can check both the order of
 * notifications and the agent's state.
 */
package ist.palcom.services.communication.rascal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MultiPartMessage;
import ist.palcom.resource.descriptor.HeartBeat;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDDeviceReply;
import ist.palcom.resource.descriptor.PRDDeviceRequest;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.PRDServiceListReply;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.comm.CommunicationHelper;
import ist.palcom.services.communication.rascal.comm.HBEvent;
import ist.palcom.services.communication.rascal.comm.MessageEvent;
import ist.palcom.services.communication.rascal.comm.MessageSensor;
import ist.palcom.services.communication.rascal.core.notificationevent.CleanMediaNE;
import ist.palcom.services.communication.rascal.core.notificationevent.NotificationEvent;
import ist.palcom.services.communication.rascal.core.notificationevent.ReceivedMessageNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteDeviceAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteDeviceDisappearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteServicesAppearedNE;
import ist.palcom.services.communication.rascal.core.sensorhandler.CommunicationSH;
import ist.palcom.services.communication.rascal.core.util.DiscoveredDevice;
import ist.palcom.services.communication.rascal.mal.RascalMediaManagerHelper;

import jade.core.Agent;
import jade.util.leap.List;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/**
 * What the sensor handler makes of received messages and heart beats, and what the agent keeps
 * of it.
 */
public class CommunicationSHTest {
	/**
	 * Notifications in the order the agent got them; tests read them by index, so index 0 is the
	 * first one an action produced.
	 */
	private final ArrayList<NotificationEvent> seen = new ArrayList<>();
	/**
	 * Messages and heart beat events the media manager helper received, in arrival order;
	 * assertSame checks show they are the objects that came in.
	 */
	private final ArrayList<Object> handedOn = new ArrayList<>();
	/**
	 * Set only by the helper's setSensor and still null until that runs; receive and the tests
	 * need it set before they put anything.
	 */
	private MessageSensor sensor;
	private TestAgent rascal;
	private CommunicationSH handler;

	class TestAgent extends RascalAgent {
		/**
		 * Records first and then delegates, so the agent's own handling still runs and seen keeps
		 * the order of calls.
		 */
		public void notify(NotificationEvent notif) {
			seen.add(notif);
			super.notify(notif);
		}

		/**
		 * Casts an element of discoveredDevices; a ClassCastException means the list holds
		 * something else.
		 */
		DiscoveredDevice device(int i) {
			return (DiscoveredDevice) discoveredDevices.get(i);
		}
	}

	@Before
	public void setUp() {
		Agent.installHelper("ist.palcom.services.communication.rascal.comm.Communication", new CommunicationHelper() {
			public List getMedia() {
				return null;
			}

			public void setSensor(MessageSensor s) {
				sensor = s;
			}
		});
		Agent.installHelper("ist.palcom.services.communication.rascal.mal.RascalMediaManager", new RascalMediaManagerHelper() {
			public void msgReceived(Message message) {
				handedOn.add(message);
			}

			public void hbReceived(HeartBeatEvent event) {
				handedOn.add(event);
			}
		});
		rascal = new TestAgent();
		handler = new CommunicationSH(rascal, "sh");
	}

	/**
	 * Wraps raw bytes as a datagram Message from the given sender, then one action() processes
	 * exactly that event.
	 */
	private void receive(byte[] data, String sender) {
		Message m = new Message(data);
		m.setSenderDeviceID(sender);
		sensor.put(new MessageEvent(m, "datagram"));
		handler.action();
	}

	@Test
	public void heartBeatsAndRepliesMakeADeviceWithServicesThatCanDisappear() {
		// A heart beat from a: the first notification announces a by URN, and the heart beat event
		// itself is passed on.
		HeartBeatEvent hb = new HeartBeatEvent(new HeartBeat("urn:palcom://a", "1", "0", null, "D2", false),
				new ArrayList(), null);
		sensor.put(new HBEvent(hb, "datagram"));
		handler.action();
		assertEquals(new URN("urn:palcom://a"), ((RemoteDeviceAppearedNE) seen.get(0)).getDevice().getURN());
		assertSame(hb, handedOn.get(0));

		PRDDevice a = new PRDDevice(new URN("urn:palcom://a"));
		a.setName("A");
		// The device reply from a brings a second appeared notification, this time with the name,
		// and then a ReceivedMessageNE at index 2 carrying sender and technology.
		receive(new PRDDeviceReply(a, "1", "1").getXMLData(), "urn:palcom://a");
		assertEquals("A", ((RemoteDeviceAppearedNE) seen.get(1)).getDevice().getName());
		ReceivedMessageNE received = (ReceivedMessageNE) seen.get(2);
		assertEquals(new URN("urn:palcom://a"), received.getSenderURN());
		assertEquals("datagram", received.getTechnology());

		PRDServiceList services = new PRDServiceList(new URN("urn:palcom://a"));
		receive(new PRDServiceListReply(services).getXMLData(), "urn:palcom://a");
		assertEquals(new URN("urn:palcom://a"), ((RemoteServicesAppearedNE) seen.get(3)).getServices().getDeviceURN());
		// Heart beat, reply and service list still make one device, not three; its technologies
		// read "datagram|", each followed by a bar, and handedOn holds the heart beat plus the two
		// messages.
		assertEquals(1, rascal.discoveredDevices.size());
		assertEquals("datagram|", rascal.device(0).getTechnologiesString());
		assertEquals(new URN("urn:palcom://a"), rascal.device(0).getServices().getParentURN());
		assertEquals(3, handedOn.size());

		// Notifying the disappearance to the agent directly drops the services and technologies
		// but leaves the entry at index 0.
		rascal.notify(new RemoteDeviceDisappearedNE(new URN("urn:palcom://a")));
		assertNull(rascal.device(0).getServices());
		assertEquals("", rascal.device(0).getTechnologiesString());
	}

	@Test
	public void aDeviceRequestAnnouncesItsSender() {
		// A device request needs no earlier heart beat: its sender is announced first, then the
		// message notification follows.
		receive(new PRDDeviceRequest().getXMLData(), "urn:palcom://b");
		assertEquals(new URN("urn:palcom://b"), ((RemoteDeviceAppearedNE) seen.get(0)).getDevice().getURN());
		assertTrue(seen.get(1) instanceof ReceivedMessageNE);
	}

	@Test
	public void otherDataIsShownRawAndHandedOnAsItCame() {
		// Neither part is PRD XML, so only one notification comes, showing the text "raw data",
		// while the multipart itself is passed on unchanged.
		MultiPartMessage m = new MultiPartMessage();
		m.addPart(new Message("head".getBytes()));
		m.addPart(new Message("not xml".getBytes()));
		m.setSenderDeviceID("urn:palcom://c");
		sensor.put(new MessageEvent(m, "datagram"));
		handler.action();
		assertEquals(1, seen.size());
		assertEquals("raw data", new String(((ReceivedMessageNE) seen.get(0)).getMessage().getData()));
		assertSame(m, handedOn.get(0));
	}

	@Test
	public void aMediaDownNotificationOnlyCleansTheMedium() {
		// Heart beat from d first, so that device 0 exists with the datagram technology.
		sensor.put(new HBEvent(new HeartBeatEvent(new HeartBeat("urn:palcom://d", "1", "0", null, "D2", false),
				new ArrayList(), null), "datagram"));
		handler.action();
		// Cleared so only what the media-down message causes is counted.
		handedOn.clear();
		// Sent by e, yet the CleanMediaNE at index 1 is the only new notification; nothing is
		// passed on, and d loses its datagram technology.
		receive("<MediaDownNotification url=\"datagram://127.0.0.1:8031\"/>".getBytes(), "urn:palcom://e");
		assertEquals("datagram://127.0.0.1:8031", ((CleanMediaNE) seen.get(1)).getURL().getString());
		assertEquals(2, seen.size());
		assertEquals(0, handedOn.size());
		assertEquals("", rascal.device(0).getTechnologiesString());
	}
}
