/*
 * Exercises the hmap tree through four JUnit tests that share one fixture: a root dir with
 * children a and comm, where comm carries a handler that records into the same list that the
 * listeners from recorder() write to. Each test adds listeners or an invokator, changes the tree,
 * then checks the recorded HmapEvents for command, parameters and paths. Because the handler and
 * every recorder share seen, the asserted counts and indexes cover both kinds of receiver
 * together. The invokator is built on comm, so the events it causes carry comm's path as their
 * source.
 */
package ist.palcom.hmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ist.palcom.types.SimpleTypeManager;
import ist.palcom.visualization.guicomponents.hmapcomponents.HmapDeviceWindow;
import ist.palcom.visualization.guicomponents.hmapcomponents.HmapServiceWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The hmap tree: where events fire, what an invokation may do, the mirrorer's listeners, and the
 * type manager's XML.
 */
public class HmapTest {

	/**
	 * The three dirs are fresh for each test, since JUnit builds a new instance per test method;
	 * tree() then links a and comm under root.
	 */
	private HmapDir root = new HmapDir("root"), a = new HmapDir("a"), comm = new HmapDir("comm");
	/**
	 * Shared log, in arrival order, of every event that any recorder listener or comm's handler
	 * receives.
	 */
	private List<HmapEvent> seen = new ArrayList<>();
	/**
	 * Invokator anchored at comm; an invokation through it changes the tree only after
	 * root.addInvokator, and comm's path shows up as the from path of the events it causes.
	 */
	private AbstractInvokator invokator = new AbstractInvokator(comm) {
		public String getName() { return "test"; }
		public String getDescription() { return ""; }
	};

	/**
	 * Returns a fresh listener on each call, so several nodes can record into seen independently.
	 */
	private AbstractListener recorder() {
		return new AbstractListener() {
			public String getName() { return "recorder"; }
			public String getDescription() { return ""; }
			public void trigger(HmapEvent event) { seen.add(event); }
		};
	}

	@Before
	public void tree() {
		root.addNode(a);
		root.addNode(comm);
		// comm's handler receives invokations whose command is not a tree operation, as the ping
		// at the end of invokationRules shows.
		comm.addHandler(new AbstractHandler() {
			public String getName() { return "recorder"; }
			public String getDescription() { return ""; }
			public void handle(HmapEvent event) { seen.add(event); }
		});
	}

	@Test
	public void addAndSetFireAtTheNodeOnly() {
		// Both root and a listen, yet adding x to a yields one event: only the changed dir's
		// listeners fire, not its ancestors'.
		root.addListener(recorder());
		a.addListener(recorder());
		HmapLeaf x = new HmapLeaf("x", 1);
		a.addNode(x);
		assertEquals(1, seen.size());
		assertEquals("addNode", seen.get(0).getCommand());
		assertSame(x, seen.get(0).getParameters());
		// The to path is a's path, not x's, because the event belongs to the dir that gained a
		// child.
		assertEquals(HmapPath.fromString("root#a"), seen.get(0).getToPath());
		// a second child of the same name is refused
		a.addNode(new HmapLeaf("x", 2));
		assertEquals(1, seen.size());
		// The first leaf keeps value 1, so the duplicate was dropped rather than replacing it;
		// resolveDir accepts the path with leading and trailing separators.
		assertEquals(1, root.resolveDir("#root#a#").resolveLeafLocally("x").getValue());
		x.addListener(recorder());
		// setValue fires at the leaf itself, so its to path runs down to x, and a's listener is
		// not triggered again, which keeps the count at 2.
		x.setValue(5);
		assertEquals("setValue", seen.get(1).getCommand());
		assertEquals("#root#a#x#", seen.get(1).getToPath().toString());
		assertEquals(2, seen.size());
	}

	@Test
	public void invokationRules() {
		// y is added before the recorder, so this add is not logged.
		a.addNode(new HmapLeaf("y", "old"));
		a.addListener(recorder());
		HmapLeaf param = new HmapLeaf("y", "new");
		// an invokator that was not added to the dir changes nothing
		root.invokation(invokator, a.getPath(), "addNode", new HmapLeaf("z", ""));
		assertNull(a.resolveLocally("z"));
		root.addInvokator(invokator);
		// Once registered, setValue addressed to the leaf's path replaces the leaf's value with
		// the parameter leaf's value.
		root.invokation(invokator, HmapPath.fromString("#root#a#y#"), "setValue", param);
		assertEquals("new", a.resolveLeafLocally("y").getValue());
		// This addNode is the first logged event in the test; its from path is comm's because the
		// invokator was built on comm.
		root.invokation(invokator, a.getPath(), "addNode", new HmapLeaf("z", ""));
		assertEquals(comm.getPath(), seen.get(0).getFromPath());
		// A path that resolves to no dir adds nothing and logs nothing, as the later count of 2
		// shows.
		root.invokation(invokator, HmapPath.fromString("#root#nowhere#"), "addNode", new HmapLeaf("w", ""));
		// other commands go to the handlers of the dir at the path
		root.invokation(invokator, comm.getPath(), "ping", null);
		// Two events: a's addNode of z and the ping that reached comm's handler.
		assertEquals(2, seen.size());
		assertEquals("ping", seen.get(1).getCommand());
	}

	@Test
	public void mirrorerSendsLocalChangesOnlyThroughTheCallbackPath() {
		// The mirrorer is given comm's path; each change below it reaches comm's handler as a
		// sendmessage event whose parameter leaf holds the original HmapEvent.
		HmapMirrorer mirrorer = new HmapMirrorer(comm.getPath());
		root.addNode(mirrorer);
		root.addInvokator(invokator);
		mirrorer.addNode(new HmapDir("urn:palcom://dev"));
		// Drops the events from setting up the device dir, so index 0 is the window addition.
		seen.clear();
		HmapDir dev = mirrorer.resolveDirLocally("urn:palcom://dev");
		HmapDeviceWindow window = new HmapDeviceWindow("w");
		dev.addNode(window);
		window.addNode(new HmapLeaf("isalive", "true"));
		// At least the window add and the isalive add are sent, because changes nested under the
		// window are forwarded too, as the last event's to path shows.
		assertTrue(seen.size() >= 2);
		HmapEvent sent = (HmapEvent) seen.get(0).getParameters().asLeaf().getValue();
		assertEquals("sendmessage", seen.get(0).getCommand());
		// The inner event targets dev's full path under the mirrorer, with the window itself as
		// its parameter.
		assertEquals("#root#mirrorer#urn:palcom://dev#", sent.getToPath().toString());
		assertSame(window, sent.getParameters());
		HmapEvent last = (HmapEvent) seen.get(seen.size() - 1).getParameters().asLeaf().getValue();
		assertEquals(HmapPath.fromString("#root#mirrorer#urn:palcom://dev#w#"), last.getToPath());
		// a change that comes in through the communication node is not sent back
		seen.clear();
		root.invokation(invokator, HmapPath.fromString("#root#mirrorer#urn:palcom://dev#w#isalive#"), "setValue", new HmapLeaf("isalive", "false"));
		root.invokation(invokator, window.getPath(), "addNode", new HmapLeaf("heartbeat", "1"));
		// Neither the setValue nor the addNode that came through the invokator produced a
		// sendmessage.
		assertEquals(0, seen.size());
		// A local change to the leaf that arrived through the invokator is sent again, so
		// suppression depends on where a change comes from, not on the node.
		window.resolveLeafLocally("heartbeat").setValue("2");
		assertTrue(seen.size() > 0);
	}

	@Test
	public void typeManagerRoundTrip() {
		// Builds a tree with XML special characters, a Long value, a null value, both window
		// subclasses and an empty dir, then compares the deserialized copy's printout.
		SimpleTypeManager types = new SimpleTypeManager("types");
		HmapDir dev = new HmapDir("urn:palcom://dev");
		HmapDeviceWindow window = new HmapDeviceWindow("urn:palcom://x");
		dev.addNode(window);
		window.addNode(new HmapLeaf("name", "X <&> \"1\""));
		window.addNode(new HmapLeaf("heartbeat", Long.valueOf(42)));
		window.addNode(new HmapLeaf("none", null));
		HmapServiceWindow service = new HmapServiceWindow("urn:palcom://x/s");
		service.addNode(new HmapLeaf("role", "provider"));
		window.addNode(service);
		dev.addNode(new HmapDir("empty"));

		HmapNode copy = types.deSerialize(types.serialize(dev));
		// A null leaf value comes back as an empty value, so the expected text swaps "none = null"
		// for "none = "; everything else prints identically.
		assertEquals(dev.toString().replace("none = null", "none = "), copy.toString());
		HmapDir w = copy.asDir().resolveDirLocally("urn:palcom://x");
		// The typeFQN recorded for each element lets deSerialize rebuild the window subclasses
		// rather than plain dirs.
		assertTrue(w instanceof HmapDeviceWindow);
		// The Long 42 returns as the string "42", so values are carried as text, not with their
		// type.
		assertEquals("42", w.resolveLeafLocally("heartbeat").getValue());
		assertTrue(w.resolveDirLocally("urn:palcom://x/s") instanceof HmapServiceWindow);
		assertEquals("ist.palcom.hmap.HmapLeaf", w.resolveLocally("name").getFullyQualifiedType());

		// a leaf alone; an element of a type that is no node is dropped with its subtree
		assertEquals("v", types.deSerialize(types.serialize(new HmapLeaf("k", "v"))).asLeaf().getValue());
		HmapNode mixed = types.deSerialize(("<HmapDir name='d' typeFQN='ist.palcom.hmap.HmapDir'><X name='x' typeFQN='java.lang.String'>"
				+ "<HmapLeaf name='in' typeFQN='ist.palcom.hmap.HmapLeaf'/></X><HmapLeaf name='l' value='1' typeFQN='ist.palcom.hmap.HmapLeaf'/></HmapDir>").getBytes());
		// The expected printout shows the toString format: name and simple type in parentheses,
		// then children indented two spaces as name = value.
		assertEquals("d (HmapDir)\n  l = 1\n", mixed.toString());
		// Unterminated XML yields null instead of throwing.
		assertNull(types.deSerialize("<HmapDir name='d'".getBytes()));
	}
}
