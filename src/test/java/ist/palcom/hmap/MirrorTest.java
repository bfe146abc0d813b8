/*
 * Runs two UDP devices in this JVM, plus a Relay thread that copies MirrorOut parameters into the
 * opposite side's MirrorIn, then checks that the puller's copy of the pusher's tree prints
 * identically after a first push and again after later edits. Tree access on either device goes
 * through Mirror.in, which runs the code in that device's scheduler and waits for its result, so
 * tree reads and writes do not run on the test thread. The remaining tests drive PalWindow,
 * PalDeviceWindow and the display engine's composer directly, without devices: layout reuse,
 * bring-to-front, minimize after a drag, and windows whose alive leaf is empty or whose sibling
 * has no widget.
 */
package ist.palcom.hmap;

import static ist.palcom.device.DeviceThreads.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ist.palcom.device.AbstractDevice;
import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.AbstractService;
import ist.palcom.services.HmapMirrorerService2;
import ist.palcom.services.ServiceProxyEvent;
import ist.palcom.services.SwingDisplayService;
import ist.palcom.visualization.engines.swing.PaintSurface;
import ist.palcom.visualization.engines.swing.SwingDisplayEngine;
import ist.palcom.visualization.guicomponents.hmapcomponents.HmapDeviceWindow;
import ist.palcom.visualization.guicomponents.hmapcomponents.HmapJPanel;
import ist.palcom.visualization.guicomponents.hmapcomponents.HmapServiceWindow;
import ist.palcom.visualization.guicomponents.palcom.PalDeviceWindow;
import ist.palcom.visualization.guicomponents.palcom.PalServiceWindow;
import ist.palcom.visualization.guicomponents.palcom.PalWindow;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

/**
 * A push mirror on one device and the display end (SwingDisplayService, a pull mirror) on another,
 * joined by a connection: a relay on the display's device does what an assembly does between them
 * (each side's MirrorOut becomes the other's MirrorIn). The display's copy of the pushed tree
 * follows every change, and its windows show it.
 */
public class MirrorTest {
	static {
		// Once SWT has loaded GTK in this JVM (008's test), the display's screen capture through
		// GTK takes many seconds; the X capture does not.
		System.setProperty("awt.robot.gtk", "false");
	}

	/**
	 * The nanoTime suffix makes these URNs differ from one run to the next.
	 */
	private final String id = "urn:palcom://mirrortest" + System.nanoTime();
	/**
	 * The pusher runs a plain HmapMirrorerService2; the puller, with display true, runs
	 * SwingDisplayService.
	 */
	private final Mirror pusher = new Mirror(new URN(id + "push"), false), puller = new Mirror(new URN(id + "pull"), true);
	/**
	 * The URN the relay connects to; it also names the puller's copy under #root#mirrorer#.
	 */
	private final String pushed = id + "push/mirror";

	private static class Mirror extends AbstractUDPDevice {
		final boolean display;
		/**
		 * Mirror service; the Relay and the tests reach each device's tree through it.
		 */
		HmapMirrorerService2 service;
		/**
		 * Customer-role service that the Relay uses to connect to the pusher's mirror.
		 */
		AbstractService customer;

		Mirror(URN urn, boolean display) {
			super(urn);
			this.display = display;
		}

		/**
		 * service and customer stay null until this runs, so the Relay and any in() call that
		 * touches them need the device started first.
		 */
		protected void initDevice() throws IOException {
			service = display ? new SwingDisplayService(context) : new HmapMirrorerService2(context, "mirror", "Mirror", "pushrole");
			customer = new AbstractService(context, new URNLeaf("relay"), "Relay", "customer", ServiceProxy.CONTENT_TYPE);
			for (AbstractService s : new AbstractService[] { service, customer }) {
				context.addService(s);
				s.start();
			}
			super.initDevice();
		}

		/** Runs r in this device's scheduler and returns its result; null after 5 s. */
		<T> T in(Supplier<T> r) throws InterruptedException {
			// Hands the result from the scheduler thread back to the calling thread.
			BlockingQueue<Object> q = new LinkedBlockingQueue<>();
			context.getScheduler().scheduleThread(new PalcomPriorityThread() {
				public void run() {
					T t = r.get();
					// A null result is replaced by the queue itself as a marker, because
					// LinkedBlockingQueue rejects null elements; the marker is mapped back to null
					// on return.
					q.add(t == null ? q : t);
				}
			});
			// Waits at most 5 s; on a timeout poll gives null, which is returned the same way as a
			// null result.
			Object t = q.poll(5, TimeUnit.SECONDS);
			return t == q ? null : (T) t;
		}
	}

	/** Connects to the pusher's mirror and passes MirrorOut on as the other side's MirrorIn. */
	private class Relay extends PalcomPriorityThread {
		/**
		 * local is the puller's own mirror proxy; remote stays null until the connection to the
		 * pusher's mirror becomes active.
		 */
		ServiceProxy remote, local = puller.service.getServiceProxy();

		public void run() {
			// Registering for local's outgoing commands catches the puller's MirrorOut too, so the
			// relay carries both directions.
			local.addOutCommandReceiver(this);
			puller.customer.addServiceProxyListener(this);
			puller.customer.connectTo(new URN(pushed));
			// The loop has no exit condition; each event is handled in turn as it arrives.
			while (true) {
				Event e = waitEvent();
				// An active ServiceProxyEvent supplies the pusher's proxy; MirrorOut events that
				// arrive before it are ignored, because remote is still null.
				if (e instanceof ServiceProxyEvent && ((ServiceProxyEvent) e).isActive()) {
					remote = ((ServiceProxyEvent) e).getServiceProxy();
					remote.addOutCommandReceiver(this);
				} else if (e instanceof CommandEvent && remote != null && "MirrorOut".equals(((CommandEvent) e).getCommand().getID())) {
					// The source gives the direction: from remote means pusher to puller, so the
					// parameters go into local's MirrorIn, otherwise into remote's.
					boolean fromRemote = ((CommandEvent) e).getSource() == remote;
					Command in = (Command) (fromRemote ? local : remote).findItem("MirrorIn"), out = ((CommandEvent) e).getCommand();
					// Parameters are matched by ID, so MirrorIn must have a parameter for every ID
					// that MirrorOut carries.
					for (int i = 0; i < out.getNumParam(); i++)
						in.getParam(out.getParam(i).getID()).setData(out.getParam(i).getData());
					// Pusher data is handed to the local proxy with invokeCommand; the puller's
					// data is sent out with invoke on the remote command.
					if (fromRemote)
						local.invokeCommand(in);
					else
						in.invoke();
				}
			}
		}
	}

	@After
	public void stopDevices() {
		// Disposing every Frame afterwards removes the windows the display or a test opened, so
		// they do not carry over into the next test.
		pusher.stop();
		puller.stop();
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	private String pushedTree() throws InterruptedException {
		// Printout of the pusher's local mirror dir, read in the pusher's scheduler.
		return pusher.in(() -> pusher.service.getHmapRoot().resolveDir(pusher.service.getLocalMirrPath()).toString());
	}

	/** Waits up to 10 s for the puller's copy to print as the pusher's tree. */
	private void awaitEqual() throws InterruptedException {
		String copy = null, original = pushedTree();
		// Polls every 100 ms until the copy equals the snapshot taken on entry or 10 s pass; the
		// original is not read again, so changes must be finished before this is called.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !original.equals(copy); Thread.sleep(100))
			copy = puller.in(() -> {
				// The copy lives under #root#mirrorer# followed by the pusher's mirror URN, and is
				// null until the first sync arrives.
				HmapDir d = puller.service.getHmapRoot().resolveDir("#root#mirrorer#" + pushed);
				return d == null ? null : d.toString();
			});
		assertEquals(original, copy);
	}

	@Test
	public void copyFollowsTheTree() throws InterruptedException {
		// Both devices start before any tree change; the window is built on the test thread and
		// only attached inside pusher.in.
		start(pusher);
		start(puller);
		HmapDeviceWindow window = new HmapDeviceWindow("urn:palcom://w");
		window.addNode(new HmapLeaf("name", "W"));
		window.addNode(new HmapLeaf("isalive", "true"));
		window.addNode(new HmapLeaf("heartbeat", "1"));
		// more than one chunk of 3000 bytes
		for (int i = 0; i < 60; i++)
			window.addNode(new HmapLeaf("leaf" + i, "a value of some length to fill the chunks " + i));
		HmapServiceWindow service = new HmapServiceWindow("urn:palcom://w/s");
		service.addNode(new HmapLeaf("name", "S"));
		window.addNode(service);
		// The window is attached to the pusher's mirror dir in the pusher's scheduler.
		pusher.in(() -> {
			pusher.service.getHmapRoot().resolveDir(pusher.service.getLocalMirrPath()).addNode(window);
			return null;
		});
		puller.in(() -> {
			// The Relay is created inside puller.in because its field initializer reads the proxy
			// of puller.service.
			puller.getDeviceContext().getScheduler().scheduleThread(new Relay());
			return null;
		});
		awaitEqual();
		// window.getPath() comes from the pusher's tree and is resolved in the puller's root, so
		// this relies on the copy sitting at the same path.
		PalDeviceWindow shown = puller.in(() -> ((HmapDeviceWindow) puller.service.getHmapRoot().resolve(window.getPath())).getWidget());
		assertEquals("urn:palcom://w", shown.getURN());
		// The display placed the device window on a PaintSurface and nested the service window as
		// the first component of its inner panel.
		assertTrue(shown.getParent() instanceof PaintSurface);
		assertTrue(shown.getInnerPanel().getComponent(0) instanceof PalServiceWindow);

		// Later edits, made in this order in the pusher's scheduler: two value changes, a new dir,
		// and a leaf inside that dir.
		pusher.in(() -> {
			window.resolveLeafLocally("heartbeat").setValue("2");
			window.resolveLeafLocally("leaf3").setValue("changed");
			window.addNode(new HmapDir("later"));
			window.resolveDirLocally("later").addNode(new HmapLeaf("x", "y"));
			return null;
		});
		awaitEqual();
		// The last-seen text ends with the heartbeat value in parentheses, so heartbeat 2 shows as
		// (2).
		assertTrue(shown.getLastSeen(), shown.getLastSeen().endsWith("(2)"));
	}

	@Test
	public void aDeviceWindowWithAnEmptyAliveLeafOpens() {
		// A null isalive value must not keep the window from opening; preInit alone makes it
		// visible.
		HmapDeviceWindow dir = new HmapDeviceWindow("urn:palcom://w");
		dir.addNode(new HmapLeaf("isalive", null));
		PalDeviceWindow window = new PalDeviceWindow();
		window.preInit(dir);
		assertTrue(window.isVisible());
	}

	@Test
	public void aPeerWithoutAWidgetLeavesTheNextWindowsShown() {
		// Builds root#mirrorer#device by hand, with a JPanel added ahead of the service window.
		HmapDir root = new HmapDir("root"), device = new HmapDir("urn:palcom://w/deviceguiout");
		root.addNode(new HmapDir("mirrorer"));
		root.resolveDirLocally("mirrorer").addNode(device);
		HmapServiceWindow service = new HmapServiceWindow("urn:palcom://w/s");
		device.addNode(new HmapJPanel("panel"));
		device.addNode(service);
		// Traversing the device dir must still give the service window a widget, although the
		// panel before it is the peer without one.
		new SwingDisplayEngine("engine", root).new DisplayEngineGUIComposer().traverse(device);
		assertNotNull(service.getWidget());
	}

	@Test
	public void aFreedPlaceIsReusedAgainAndAgain() {
		PalWindow outer = new PalWindow(), a = new PalWindow(), b = new PalWindow(), c = new PalWindow(), d = new PalWindow();
		// outer is sized and laid out before setLeasedLayout, so the layout works within a 400x300
		// area.
		outer.setSize(400, 300);
		outer.doLayout();
		outer.setLeasedLayout(30, 50);
		outer.add(a);
		outer.add(b);
		// a frees the first place, c takes it and is removed again; d must still land at 0,0, so
		// the place is freed again on each removal.
		outer.remove(a);
		outer.add(c);
		outer.remove(c);
		outer.add(d);
		assertEquals(new Point(0, 0), d.getLocation());
	}

	@Test
	public void aChildBroughtToFrontKeepsItsPlace() {
		PalWindow outer = new PalWindow(), a = new PalWindow(), b = new PalWindow(), c = new PalWindow();
		outer.setSize(400, 300);
		outer.doLayout();
		outer.setLeasedLayout(30, 50);
		outer.add(a);
		outer.add(b);
		// Pressing b brings it to front; c must then take a new place rather than b's.
		b.doMousePressed(new Point(1, 1));
		outer.add(c);
		assertNotEquals(b.getLocation(), c.getLocation());
	}

	@Test
	public void minimizeRestoresAfterAResizeThatStaysSmall() {
		JFrame frame = new JFrame();
		PalWindow window = new PalWindow();
		frame.getContentPane().setLayout(null);
		frame.getContentPane().setSize(800, 600);
		frame.getContentPane().add(window);
		window.setSize(400, 200);
		window.doToggleMinimized();
		// Dragging to 37 and then 36 is a small resize; after the release, toggling minimize again
		// must bring back the 400x200 size set before minimizing.
		for (int x : new int[] { 37, 36 })
			window.doMouseDragged(new Point(x, 15));
		window.doMouseReleased(new Point(36, 15));
		window.doToggleMinimized();
		assertEquals(new Dimension(400, 200), window.getSize());
	}
}
