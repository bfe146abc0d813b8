package ist.palcom.hmap;

import static org.junit.Assert.assertEquals;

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
import ist.palcom.visualization.guicomponents.hmapcomponents.HmapDeviceWindow;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;

/**
 * A push mirror on one device and a pull mirror on another, joined by a connection: a relay on
 * the puller's device does what an assembly does between them (each side's MirrorOut becomes the
 * other's MirrorIn). The puller's copy of the pusher's tree follows every change.
 */
public class MirrorTest {
	private final String id = "urn:palcom://mirrortest" + System.nanoTime();
	private final Mirror pusher = new Mirror(new URN(id + "push"), "pushrole"), puller = new Mirror(new URN(id + "pull"), "pullrole");
	private final String pushed = id + "push/mirror";

	private static class Mirror extends AbstractUDPDevice {
		final String role;
		HmapMirrorerService2 service;
		AbstractService customer;

		Mirror(URN urn, String role) {
			super(urn);
			this.role = role;
		}

		protected void initDevice() throws IOException {
			service = new HmapMirrorerService2(context, "mirror", "Mirror", role);
			customer = new AbstractService(context, new URNLeaf("relay"), "Relay", "customer", ServiceProxy.CONTENT_TYPE);
			for (AbstractService s : new AbstractService[] { service, customer }) {
				context.addService(s);
				s.start();
			}
			super.initDevice();
		}

		/** Runs r in this device's scheduler and returns its result; null after 5 s. */
		<T> T in(Supplier<T> r) throws InterruptedException {
			BlockingQueue<Object> q = new LinkedBlockingQueue<>();
			context.getScheduler().scheduleThread(new PalcomPriorityThread() {
				public void run() {
					T t = r.get();
					q.add(t == null ? q : t);
				}
			});
			Object t = q.poll(5, TimeUnit.SECONDS);
			return t == q ? null : (T) t;
		}
	}

	/** Connects to the pusher's mirror and passes MirrorOut on as the other side's MirrorIn. */
	private class Relay extends PalcomPriorityThread {
		ServiceProxy remote, local = puller.service.getServiceProxy();

		public void run() {
			local.addOutCommandReceiver(this);
			puller.customer.addServiceProxyListener(this);
			puller.customer.connectTo(new URN(pushed));
			while (true) {
				Event e = waitEvent();
				if (e instanceof ServiceProxyEvent && ((ServiceProxyEvent) e).isActive()) {
					remote = ((ServiceProxyEvent) e).getServiceProxy();
					remote.addOutCommandReceiver(this);
				} else if (e instanceof CommandEvent && remote != null && "MirrorOut".equals(((CommandEvent) e).getCommand().getID())) {
					boolean fromRemote = ((CommandEvent) e).getSource() == remote;
					Command in = (Command) (fromRemote ? local : remote).findItem("MirrorIn"), out = ((CommandEvent) e).getCommand();
					for (int i = 0; i < out.getNumParam(); i++)
						in.getParam(out.getParam(i).getID()).setData(out.getParam(i).getData());
					if (fromRemote)
						local.invokeCommand(in);
					else
						in.invoke();
				}
			}
		}
	}

	private static void start(AbstractDevice device) {
		Thread t = new Thread(device);
		t.setDaemon(true);
		t.start();
	}

	@After
	public void stopDevices() {
		pusher.stop();
		puller.stop();
	}

	private String pushedTree() throws InterruptedException {
		return pusher.in(() -> pusher.service.getHmapRoot().resolveDir(pusher.service.getLocalMirrPath()).toString());
	}

	/** Waits up to 10 s for the puller's copy to print as the pusher's tree. */
	private void awaitEqual() throws InterruptedException {
		String copy = null, original = pushedTree();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !original.equals(copy); Thread.sleep(100))
			copy = puller.in(() -> {
				HmapDir d = puller.service.getHmapRoot().resolveDir("#root#mirrorer#" + pushed);
				return d == null ? null : d.toString();
			});
		assertEquals(original, copy);
	}

	@Test
	public void copyFollowsTheTree() throws InterruptedException {
		start(pusher);
		start(puller);
		HmapDeviceWindow window = new HmapDeviceWindow("urn:palcom://w");
		// more than one chunk of 3000 bytes
		for (int i = 0; i < 60; i++)
			window.addNode(new HmapLeaf("leaf" + i, "a value of some length to fill the chunks " + i));
		pusher.in(() -> {
			pusher.service.getHmapRoot().resolveDir(pusher.service.getLocalMirrPath()).addNode(window);
			return null;
		});
		puller.in(() -> {
			puller.getDeviceContext().getScheduler().scheduleThread(new Relay());
			return null;
		});
		awaitEqual();
		pusher.in(() -> {
			window.resolveLeafLocally("leaf3").setValue("changed");
			window.addNode(new HmapDir("later"));
			window.resolveDirLocally("later").addNode(new HmapLeaf("x", "y"));
			return null;
		});
		awaitEqual();
		assertEquals(HmapDeviceWindow.class, puller.in(() -> puller.service.getHmapRoot().resolve(window.getPath()).getClass()));
	}
}
