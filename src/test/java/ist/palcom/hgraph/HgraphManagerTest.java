/*
 * Before each test, builds a small node tree: root holds a and client, and a holds b. The tests
 * exercise both hgraph manager classes, this package's and the one in the manager subpackage, each
 * attached under root. Queries go out from client's generic invokator addressed to the manager's
 * path. A recorder handler on client stores each event that comes back, and query reads the first
 * one as soon as invoke returns. The scheduler tests run blocking manager calls inside a
 * PalcomPriorityThread, drive the scheduler until it finishes, and assert the collected results in
 * call order.
 */
package ist.palcom.hgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ist.palcom.hgraph.manager.GenericInvokator;
import ist.palcom.hgraph.manager.LiveViewHandler;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.visualization.hgraphproxy.HgraphProxyHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;

/**
 * The two hgraph managers as callers use them: a client node in the same graph sends queries and
 * gets the answers back as return events, sets live views, and makes blocking calls.
 */
public class HgraphManagerTest {

	/**
	 * Rebuilt before each test.
	 */
	private HgraphNode root, a, client;
	/**
	 * Filled by the client's recorder; query clears it before each send.
	 */
	private List<HgraphEvent> received = new ArrayList<>();

	@Before
	public void tree() {
		root = new HgraphNode("root");
		a = new HgraphNode("a");
		root.addNodeChild(a);
		a.addNodeChild(new HgraphNode("b"));
		client = new HgraphNode("client");
		root.addNodeChild(client);
		// Records every event delivered to the client, query answers included; it declares no
		// signatures.
		client.getFuncFunc().addHandler(new AbstractHandler("recorder", "records what reaches the client") {
			public void handle(HgraphEvent event) {
				received.add(event);
			}
			public HandlerSignature[] getSignatures() {
				return new HandlerSignature[0];
			}
		});
	}

	/** Sends a query from the client to the manager and returns the answer's payload, or null. */
	private Object query(IHgraphNode manager, String command, String path, String name) {
		// The payload is a node whose values carry the target path and, for commands taking one, a
		// name (null otherwise).
		HgraphNode q = new HgraphNode("query");
		q.getValueFunc().setValue("path", Path.fromString(path));
		q.getValueFunc().setValue("name", name);
		received.clear();
		// The answer is addressed back to the client under the return command "ret".
		client.getFuncFunc().getGenericInvokator().invoke(command, manager.getPath(), "ret", new Value("query", q));
		return received.isEmpty() ? null : received.get(0).getValue().getValue();
	}

	private void answersQueries(IHgraphNode manager) {
		root.addNodeChild(manager);
		// Lists a, which shows b indented; cd answers TRUE for an existing path and FALSE for
		// #root#a#x#; newnode c, renaming c to d and removing d each answer 0.
		assertTrue(((String) query(manager, "cmd_manage_dir", "#root#a#", null)).contains("      b#"));
		assertTrue(((String) query(manager, "cmd_manage_dirfull", "#root#a#", null)).contains("---> Handlers"));
		assertEquals(Boolean.TRUE, query(manager, "cmd_manage_cd", "#root#a#b#", null));
		assertEquals(Boolean.FALSE, query(manager, "cmd_manage_cd", "#root#a#x#", null));
		assertEquals(0, query(manager, "cmd_manage_newnode", "#root#a#", "c"));
		assertEquals(0, query(manager, "cmd_manage_setname", "#root#a#c#", "d"));
		assertTrue(a.hasChildNamed("d"));
		assertFalse(a.hasChildNamed("c"));
		assertEquals(0, query(manager, "cmd_manage_rmnode", "#root#a#", "d"));
		assertFalse(a.hasChildNamed("d"));
	}

	@Test
	public void managerAnswersQueries() {
		// The subpackage's HgraphManager, named in full because this package has its own class of
		// that name, used in the next test.
		answersQueries(new ist.palcom.hgraph.manager.HgraphManager(null));
	}

	@Test
	public void firstManagerAnswersTheSameQueries() {
		answersQueries(new HgraphManager(null));
	}

	@Test
	public void liveViewSeesValueChangesUntilUnset() {
		ist.palcom.hgraph.manager.HgraphManager manager = new ist.palcom.hgraph.manager.HgraphManager(null);
		root.addNodeChild(manager);
		List<String> seen = new ArrayList<>();
		// Records source, command and value of each live-view event that reaches the client.
		client.getFuncFunc().addHandler(new LiveViewHandler((from, command, value) -> seen.add(from + " " + command + " " + value)));
		manager.setLiveView(a.getPath(), client.getPath());
		a.getValueFunc().setValue("x", "1", null);
		manager.unsetLiveView(a.getPath(), client.getPath());
		a.getValueFunc().setValue("x", "2", null);
		// An initial sync carrying a's XML when the view was set, then one cmd_setvalue for x = 1;
		// the change to 2 after unset adds nothing.
		assertEquals(2, seen.size());
		assertTrue(seen.get(0), seen.get(0).startsWith("#root#a# initial sync xml = <HgraphNode name=\"a\" path=\"#root#a#\"><Signature>"));
		assertEquals("#root#a# cmd_setvalue cmd_setvalue = x = 1", seen.get(1));
	}

	@Test
	public void proxyTakesTheValuesOfTheWatchedNode() {
		ist.palcom.hgraph.manager.HgraphManager manager = new ist.palcom.hgraph.manager.HgraphManager(null);
		root.addNodeChild(manager);
		HgraphNode proxy = new HgraphNode("proxy");
		proxy.getFuncFunc().addHandler(new HgraphProxyHandler(proxy));
		root.addNodeChild(proxy);
		// The proxy is set to watch a, so a's value changes are expected to show in the proxy's
		// own values.
		manager.setLiveView(a.getPath(), proxy.getPath());
		a.getValueFunc().setValue("Is Alive", "true", null);
		assertEquals("true", proxy.getValueFunc().getValue("Is Alive").getValue());
	}

	@Test
	public void onlyRegisteredInvokatorsAreRouted() {
		Value b = new Value("name", "b");
		// An invokator made outside the client's FuncFunc gets no answer; the client's own one
		// gets TRUE, since a has child b.
		new GenericInvokator(client).invoke(NodeHandler.CMD_HASCHILD, a.getPath(), "ret", b);
		assertTrue(received.isEmpty());
		client.getFuncFunc().getGenericInvokator().invoke(NodeHandler.CMD_HASCHILD, a.getPath(), "ret", b);
		assertEquals(Boolean.TRUE, received.get(0).getValue().getValue());
	}

	@Test(timeout = 10000)
	public void blockingCallsReturnTheAnswers() {
		PalcomScheduler scheduler = new PalcomScheduler();
		ist.palcom.hgraph.manager.HgraphManager manager = new ist.palcom.hgraph.manager.HgraphManager(scheduler);
		root.addNodeChild(manager);
		List<Object> results = new ArrayList<>();
		// The blocking calls run on a scheduler thread; scheduler.run returns once it finishes,
		// and the timeout bounds the wait.
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				results.add(manager.newNode("##a", "c"));
				results.add(manager.cd("##a#c"));
				results.add(manager.setNodeName("##a", "c", "d"));
				results.add(manager.dir("##a").contains("      d#"));
				results.add(manager.removeNode("##a", "d"));
				results.add(manager.cd("##a#d"));
				results.add(manager.newNode("##x", "c"));
			}
		});
		scheduler.run();
		// newNode 0, cd into the new node true, rename 0, listing shows d, remove 0, cd after
		// removal false, newNode under the missing ##x -1.
		assertEquals(Arrays.asList(0, true, 0, true, 0, false, -1), results);
	}

	/** A call to a node that is not there gets no answer and returns -1 instead of waiting for ever. */
	@Test(timeout = 10000)
	public void firstManagersCallToAMissingNodeReturns() {
		PalcomScheduler scheduler = new PalcomScheduler();
		HgraphManager manager = new HgraphManager(scheduler);
		root.addNodeChild(manager);
		List<Object> results = new ArrayList<>();
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				results.add(manager.newNode("##x", "c"));
			}
		});
		scheduler.run();
		assertEquals(Arrays.asList(-1), results);
	}

	@Test
	public void listenerAddedTwiceIsGoneAfterRemoval() {
		List<String> seen = new ArrayList<>();
		Listener listener = new AbstractListener("l", "", client.getPath()) {
			public void trigger(String command, Value value) {
				seen.add(command);
			}
		};
		// The same listener added twice and removed once must be gone entirely, so the later value
		// change triggers nothing.
		a.getFuncFunc().addListener(listener);
		a.getFuncFunc().addListener(listener);
		a.getFuncFunc().removeListener(listener);
		seen.clear();
		a.getValueFunc().setValue("x", "1", null);
		assertTrue(seen.isEmpty());
	}

	/**
	 * Two scheduled threads list ##a at the same time; both must return, and the second listing
	 * must still contain b.
	 */
	private void twoCallersListAtOnce(PalcomScheduler scheduler, IHgraphNode manager, Function<String, String> dir) {
		root.addNodeChild(manager);
		List<String> listings = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			scheduler.scheduleThread(new PalcomPriorityThread() {
				public void run() {
					listings.add(dir.apply("##a"));
				}
			});
		}
		scheduler.run();
		assertEquals(2, listings.size());
		assertTrue(listings.get(1).contains("      b#"));
	}

	@Test(timeout = 10000)
	public void twoCallersListTheSamePathAtOnce() {
		PalcomScheduler scheduler = new PalcomScheduler();
		HgraphManager manager = new HgraphManager(scheduler);
		twoCallersListAtOnce(scheduler, manager, manager::dir);
	}

	@Test(timeout = 10000)
	public void twoCallersOfTheSecondManagerListAtOnce() {
		PalcomScheduler scheduler = new PalcomScheduler();
		ist.palcom.hgraph.manager.HgraphManager manager = new ist.palcom.hgraph.manager.HgraphManager(scheduler);
		twoCallersListAtOnce(scheduler, manager, manager::dir);
	}

	@Test
	public void movedNodeTakesItsChildrenAlong() {
		// Re-parenting a under client carries b along, whose path becomes #root#client#a#b#.
		client.addNodeChild(a);
		assertTrue(a.toStringRecursively(0).contains("b  :  #root#client#a#b#"));
	}

	@Test
	public void anAncestorIsRefusedAsChild() {
		// Adding root under its descendant a is refused with CIRCULARITY_CLASH and leaves a
		// without such a child.
		assertEquals(HgraphNode.CIRCULARITY_CLASH, a.addNodeChild(root));
		assertFalse(a.hasChildNamed("root"));
	}
}
