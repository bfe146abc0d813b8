/*
 * Runs an echo device and a customer device side by side, each started on its own daemon thread,
 * and checks what the customer learns over the network. The customer's listener thread is the
 * single sink: it is registered for discovered device infos, service proxy events and Out
 * commands, and it copies every event into the shared queue seen. Tests wait in next, which
 * consumes events in arrival order and drops those that do not match, so each test must wait for
 * events in the order they are expected. Work on a device's own state is handed to that device's
 * scheduler as a priority thread instead of running on the test thread.
 */
package ist.palcom.device;

import static ist.palcom.device.DeviceThreads.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.AbstractService;
import ist.palcom.services.ServiceProxyEvent;
import ist.palcom.services.test.echo.EchoDevice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;

/**
 * Two devices in one JVM, each with its own scheduler and context, as two programs would run:
 * the echo device and a customer device, on UDP over loopback.
 */
public class DeviceTest {
	/**
	 * nanoTime gives each test instance its own URNs, so devices left from earlier tests cannot be
	 * taken for these ones.
	 */
	private final String id = "urn:palcom://devicetest" + System.nanoTime();
	private final URN echoURN = new URN(id + "echo"), echoService = echoURN.createSubUrn(new URNLeaf("echoservice"));
	private final EchoDevice echo = new EchoDevice(echoURN);
	private final CustomerDevice customer = new CustomerDevice(new URN(id + "customer"));
	/** What the customer's listener thread saw, in order. */
	private final BlockingQueue<Event> seen = new LinkedBlockingQueue<Event>();

	/** A device with one control customer service, not yet connected. */
	private class CustomerDevice extends AbstractUDPDevice {
		/**
		 * Set by initDevice once the device runs; the tests read it only after a discovery event,
		 * which reaches seen through the listener registered in that same method.
		 */
		AbstractService service;
		final PalcomPriorityThread listener = new PalcomPriorityThread() {
			public void run() {
				// Never returns: waitEvent blocks until an event is put, so the thread only passes
				// events on to the queue.
				while (true)
					seen.add(waitEvent());
			}
		};

		CustomerDevice(URN urn) {
			super(urn);
		}

		protected void initDevice() throws IOException {
			service = new AbstractService(context, new URNLeaf("customer"), "Customer", "customer",
					ServiceProxy.CONTENT_TYPE);
			context.addService(service);
			service.start();
			context.getScheduler().scheduleThread(listener);
			service.addServiceProxyListener(listener);
			context.getResourceManager2().updatePRDDeviceReceiver(listener);
			super.initDevice();
		}
	}

	/** The next event seen that is of the class and passes the test; fails after 10 s. */
	private <T extends Event> T next(Class<T> c, Predicate<T> test) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Each poll waits only for the time left before the one deadline, so the whole search ends
		// within 10 s however many events are skipped; skipped events are gone for later calls.
		for (Event e; (e = seen.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			if (c.isInstance(e) && test.test(c.cast(e)))
				return c.cast(e);
		throw new AssertionError("no " + c.getSimpleName() + " within 10 s");
	}

	private InfoEvent echoDevice(boolean kept) throws InterruptedException {
		// kept is true on the info that announces the echo device and false on the one that drops
		// it.
		return next(InfoEvent.class, e -> e.getInfo() instanceof PRDDevice
				&& echoURN.equals(e.getInfo().getDeviceURN()) && e.infoShouldBeKept() == kept);
	}

	@After
	public void stopDevices() {
		echo.stop();
		customer.stop();
	}

	@Test
	public void customerInvokesInAndGetsTheSameBytesOnOut() throws InterruptedException {
		echo.setName("Echo under test");
		start(echo);
		start(customer);
		assertEquals("Echo under test", ((PRDDevice) echoDevice(true).getInfo()).getName());
		customer.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				customer.service.connectTo(echoService);
			}
		});
		ServiceProxy sp = next(ServiceProxyEvent.class, ServiceProxyEvent::isActive).getServiceProxy();
		assertEquals(echoService, sp.getProviderURN());
		// The é takes two bytes in UTF-8, so the check also covers a value that is not plain
		// ASCII.
		byte[] value = "hello \u00e9cho".getBytes(StandardCharsets.UTF_8);
		customer.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				// Registered before In is invoked, so the echoed Out command cannot arrive before
				// the listener receives commands.
				sp.addOutCommandReceiver(customer.listener);
				Command in = (Command) sp.findItem("In");
				in.getParam("value").setData(value);
				in.invoke();
			}
		});
		Command out = next(CommandEvent.class, e -> "Out".equals(e.getCommand().getID())).getCommand();
		assertArrayEquals(value, out.getParam("value").getData());
	}

	@Test
	public void stoppedDeviceIsDroppedByTheOther() throws InterruptedException {
		start(echo);
		start(customer);
		echoDevice(true);
		echo.stop();
		assertNotNull(echoDevice(false));
	}

	@Test
	public void remoteConnectMakesTheCustomerConnect() throws InterruptedException {
		start(echo);
		start(customer);
		echoDevice(true);
		PRDConnection connection = new PRDConnection(echoService, customer.service.getServiceInfo().getURN());
		echo.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				echo.getDeviceContext().getRemoteConnectManager().doConnect(connection, 500, 8000);
				// After doConnect returns, a plain Event marks that moment in seen; because next
				// drops what it skips, the two waits at the end pass only if the active proxy
				// event comes before this marker.
				seen.add(new Event());
			}
		});
		next(ServiceProxyEvent.class, ServiceProxyEvent::isActive);
		next(Event.class, e -> e.getClass() == Event.class);
	}
}
