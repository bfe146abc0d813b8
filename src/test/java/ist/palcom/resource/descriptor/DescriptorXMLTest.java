/*
 * Checks that descriptor nodes serialize to XML and parse back through a reflective XMLFactory
 * into equal objects. factory maps each sample node's tag name to its class. roundTrip writes a
 * node, reads it back, and requires the same class and identical XML text; the tests then use
 * equals to check field content. Each test passes factory a sample of every node class in its
 * tree, since the factory knows only those tags.
 */
package ist.palcom.resource.descriptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLFactory;
import ist.palcom.xml.XMLRepresentable;

import java.util.HashMap;

import org.junit.Test;

/**
 * Descriptor trees written with getXMLData and read back through an XMLFactory.
 */
public class DescriptorXMLTest {
	/** Knows the tags of the given nodes and makes new nodes of their classes. */
	static XMLFactory factory(final AbstractXMLRepresentable... nodes) {
		// Keyed by tag name; a later node with the same tag replaces the earlier class.
		final HashMap<String, Class<?>> tags = new HashMap<String, Class<?>>();
		for (AbstractXMLRepresentable n : nodes)
			tags.put(n.getTagName(), n.getClass());
		return new XMLFactory() {
			protected XMLRepresentable createFromTagName(String tag) throws XMLException {
				try {
					// Uses each class's no-argument constructor, returns null for an unknown tag,
					// and turns any reflection failure into an XMLException.
					return tags.containsKey(tag) ? (XMLRepresentable) tags.get(tag).newInstance() : null;
				} catch (Exception e) {
					throw new XMLException(e.toString());
				}
			}
		};
	}

	/** Reads the node's XML back and checks that the new tree writes the same XML. */
	static XMLRepresentable roundTrip(AbstractXMLRepresentable node, XMLFactory f) throws XMLException {
		byte[] xml = node.getXMLData();
		XMLRepresentable read = f.createFromXMLData(xml, 0, xml.length);
		// The class must match exactly, so a subclass read in place of the node fails here.
		assertSame(node.getClass(), read.getClass());
		// Comparing the written XML text checks everything that is serialized, beyond what equals
		// compares; both sides decode with the platform charset.
		assertEquals(new String(xml), new String(read.getXMLData()));
		return read;
	}

	@Test
	public void alternativeWithoutPriorityReadsTheWrittenDefault() throws XMLException {
		String xml = "<AltServiceDecl urnSuffix=\"s\" />";
		AltServiceDecl d = (AltServiceDecl) factory(new AltServiceDecl()).createFromXMLData(xml.getBytes(), 0, xml.length());
		// With no priority attribute in the XML, the parsed declaration reports 17.
		assertEquals(17, d.getPriority());
	}

	/**
	 * The help text holds characters XML must escape, so every round trip of such a service also
	 * exercises escaping. DeviceTreeTest reuses this helper.
	 */
	static PRDService service(String dev, String leaf, String selector) {
		return new PRDService(leaf + " service", "application/x-palcom-control+xml", PRDService.ROLE_PROVIDER,
				new Selector(selector), new Opt(), new URN(dev + "/" + leaf), true, false, true, "1.0", "help <&>");
	}

	/**
	 * Covers a param built with nulls and -1, a command with no direction and a nested group, so
	 * null attributes and nesting are written and read back.
	 */
	static PRDServiceFMDescription description(String dev) {
		PRDServiceFMDescription d = new PRDServiceFMDescription("Echo");
		d.setHelp("echoes");
		d.setProviderURN(new URN(dev + "/echo"));
		CommandInfo in = new CommandInfo("In", "in");
		in.addParamInfo(new ParamInfo("value", "text/plain"));
		in.addParamInfo(new ParamInfo("p", null, "image/png", null, -1));
		d.addControlInfo(in);
		d.addControlInfo(new CommandInfo("NoDirection", null));
		GroupInfo g = new GroupInfo("group", "a group", new List());
		g.addControlInfo(new CommandInfo("Out", "out"));
		d.addControlInfo(g);
		return d;
	}

	@Test
	public void connectionListWithoutDeviceURNReadsBackEqual() throws XMLException {
		PRDConnectionList list = new PRDConnectionList();
		list.addPRDConnection(new PRDConnection(new URN("urn:palcom://a/s"), new URN("urn:palcom://b/c")));
		assertEquals(list, roundTrip(list, factory(new PRDConnectionList(), new PRDConnection())));
	}

	@Test
	public void serviceListAndDescriptionReadBackEqual() throws XMLException {
		String dev = "urn:palcom://xmltest";
		PRDServiceList list = new PRDServiceList(new List(), new URN(dev), new LocalSID("7"));
		list.addPRDService(service(dev, "a", "1"));
		list.addPRDService(service(dev, "b", "2"));
		// Must list the tags of both trees read here, since the description nests CommandInfo,
		// ParamInfo and GroupInfo.
		XMLFactory f = factory(new PRDServiceList(), new PRDService(), new PRDServiceFMDescription(),
				new CommandInfo(), new ParamInfo(), new GroupInfo());
		PRDServiceList readList = (PRDServiceList) roundTrip(list, f);
		assertEquals(list, readList);
		// The parent LocalSID reads back with its string 7.
		assertEquals("7", readList.getParentLocalSID().getString());
		PRDServiceFMDescription d = description(dev);
		assertEquals(d, roundTrip(d, f));
	}

	@Test
	public void serviceListWithoutParentURNReadsBackEqual() throws XMLException {
		// Built with no parent URN, unlike the list in the test above.
		PRDServiceList list = new PRDServiceList();
		list.addPRDService(service("urn:palcom://xmltest5", "a", "1"));
		assertEquals(list, roundTrip(list, factory(new PRDServiceList(), new PRDService())));
	}

	@Test
	public void discoveryDataReadBackEqual() throws XMLException {
		String dev = "urn:palcom://xmltest2";
		PRDDevice device = new PRDDevice("My device", new URN(dev), new Selector("3"), (byte) 'G', new Selector("4"), null);
		PRDServiceList services = new PRDServiceList(new List(), new URN(dev), null);
		services.addPRDService(service(dev, "s", "5"));
		PRDConnectionList connections = new PRDConnectionList(new URN(dev));
		connections.addPRDConnection(new PRDConnection(new URN(dev + "/s"), new URN("urn:palcom://other/c")));
		ServiceInstanceID siid = new ServiceInstanceID(new ServiceID("d1", "1", null, null), "3");
		LocalSID ls = new LocalSID("9");
		AbstractXMLRepresentable[] nodes = { device,
				new HeartBeat(dev, "12", "G", new Selector("3"), "D2", true),
				new PRDDeviceRequest(), new PRDDeviceReply(device, "4", "5"),
				new PRDServiceListRequest(ls), new PRDServiceListReply(services),
				new PRDConnectionListRequest(), new PRDConnectionListReply(connections),
				new PRDServiceFMDescriptionRequest(ls), new PRDServiceFMDescriptionReply(ls, description(dev)),
				new ServiceInstanceIDRequest(ls), new ServiceInstanceIDReply(ls, siid),
				new LocalServiceIDReply(siid, ls), new ServiceStatusRequest(ls),
				new ServiceStatusReply(ls, (byte) 'A', null) };
		XMLFactory f = factory(new PRDDevice(), new HeartBeat(), new PRDDeviceRequest(), new PRDDeviceReply(),
				new PRDServiceListRequest(), new PRDServiceListReply(), new PRDServiceList(), new PRDService(),
				new PRDConnectionListRequest(), new PRDConnectionListReply(), new PRDConnectionList(),
				new PRDConnection(), new PRDServiceFMDescriptionRequest(), new PRDServiceFMDescriptionReply(),
				new PRDServiceFMDescription(), new CommandInfo(), new ParamInfo(), new GroupInfo(),
				new ServiceInstanceIDRequest(), new ServiceInstanceIDReply(), new LocalServiceIDReply(),
				new ServiceInstanceID(), new ServiceID(), new ServiceStatusRequest(), new ServiceStatusReply());
		// Each node in the array must come back as its own class and with the same XML.
		for (AbstractXMLRepresentable n : nodes)
			roundTrip(n, f);
		assertEquals(device, roundTrip(device, f));
		// Indices 1, 3, 5 and 7 pick the heart beat and the three list replies from the array
		// above, so reordering the array breaks these casts.
		PRDDeviceReply reply = (PRDDeviceReply) roundTrip(nodes[3], f);
		assertEquals(device, reply.getPRDDevice());
		assertEquals("4", reply.getServiceCache());
		assertEquals(services, ((PRDServiceListReply) roundTrip(nodes[5], f)).getPRDServiceList());
		assertEquals(connections, ((PRDConnectionListReply) roundTrip(nodes[7], f)).getPRDConnectionList());
		HeartBeat beat = (HeartBeat) roundTrip(nodes[1], f);
		assertEquals(new Selector("3"), beat.getDiscoverySelector());
		assertEquals(true, beat.getIsHeartBeatAck());
	}

	@Test
	public void replyWithoutLocalSIDIsWrittenAgain() throws XMLException {
		// A reply with no ServiceInstanceID and an empty LocalSID must still write the same XML
		// after reading.
		roundTrip(new LocalServiceIDReply(null, new LocalSID()), factory(new LocalServiceIDReply()));
	}

	@Test
	public void lookupInAServiceListReturnsTheServiceFound() {
		String dev = "urn:palcom://xmltest3";
		PRDServiceList list = new PRDServiceList(new URN(dev));
		PRDService stored = service(dev, "a", "1");
		list.addPRDService(stored);
		PRDService probe = service(dev, "a", "1");
		// A separately built, equal service finds the stored object itself, not a copy.
		assertSame(stored, list.getPRDDataThatEquals(probe));
		probe.setName("other");
		// After the name changes, lookup by entity still returns the stored service.
		assertSame(stored, list.getPRDDataThatIsAboutTheSameEntityAs(probe));
	}

	@Test
	public void serviceWithoutURNReadsBackEqual() throws XMLException {
		PRDService s = service("urn:palcom://xmltest4", "a", "1");
		s.setURN(null);
		PRDService read = (PRDService) roundTrip(s, factory(new PRDService()));
		assertEquals(s, read);
		// Equal objects read back must also hash alike, here with the URN null.
		assertEquals(s.hashCode(), read.hashCode());
	}

	@Test
	public void unknownTagsAndBrokenXMLAreRefused() {
		XMLFactory f = factory(new PRDDeviceRequest());
		// The inputs are an unknown tag, an unclosed element and empty input, and fail(s) names
		// any input that was accepted. s.length() serves as the byte count because the inputs are
		// ASCII.
		for (String s : new String[] { "<Nothing/>", "<PRDDeviceRequest>", "" }) {
			try {
				f.createFromXMLData(s.getBytes(), 0, s.length());
				fail(s);
			} catch (XMLException expected) {
			}
		}
	}

	@Test
	public void emptyInstanceIDReadsBackEqual() throws XMLException {
		ServiceInstanceID siid = new ServiceInstanceID(null, null);
		// Both parts of the instance ID are null.
		assertEquals(siid, roundTrip(siid, factory(new ServiceInstanceID())));
	}
}
