/*
 * Starts two UDP devices. The manager registers EchoService under the leaf echo1 with a
 * ServiceManager that uses a temporary directory. The customer connects to that ServiceManager and
 * queues every proxy event it sees into seen. The test waits for an active proxy, then invokes
 * load for "unknown" and then for "echo1" on the customer's scheduler. It polls the manager's
 * services until echo1 exists and has a selector.
 */
package ist.palcom.service.manager;

import static ist.palcom.device.DeviceThreads.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.AbstractService;
import ist.palcom.services.ServiceProxyEvent;
import ist.palcom.services.test.echo.EchoService;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * A device with a ServiceManager, and a customer device that invokes its "load" command as
 * ResourceManager3 does, on UDP over loopback.
 */
public class ServiceManagerTest {
	/**
	 * nanoTime keeps these URNs apart from other runs on the same loopback.
	 */
	private final String id = "urn:palcom://smtest" + System.nanoTime();
	private final URN managerURN = new URN(id + "manager");
	private final ManagerDevice manager = new ManagerDevice();
	private final CustomerDevice customer = new CustomerDevice();
	/**
	 * Filled by the listener on the customer's scheduler thread and read by the JUnit thread, so
	 * it must be a thread-safe queue.
	 */
	private final BlockingQueue<Event> seen = new LinkedBlockingQueue<Event>();

	private class ManagerDevice extends AbstractUDPDevice {
		ManagerDevice() {
			super(managerURN);
		}

		protected void initDevice() throws IOException {
			ServiceManager sm = new ServiceManager(context, "ServiceManager", Files.createTempDirectory("swc").toString());
			// The first registration of a leaf yields a non-null result, and registering the same
			// leaf again yields null.
			assertNotNull(sm.registerUnboundService(EchoService.class.getName(), "echo1"));
			assertNull(sm.registerUnboundService(EchoService.class.getName(), "echo1"));
			context.addService(sm);
			// The manager service is started before super.initDevice runs.
			sm.start();
			super.initDevice();
		}

		/** The service of this device with the URN, or null. */
		AbstractService service(String leaf) {
			// Compares full URNs, manager URN plus leaf, since the context also holds the device's
			// other services.
			for (Iterator i = context.serviceIterator(); i.hasNext();) {
				AbstractService s = (AbstractService) i.next();
				if (managerURN.createSubUrn(new URNLeaf(leaf)).equals(s.getServiceInfo().getURN()))
					return s;
			}
			return null;
		}
	}

	private class CustomerDevice extends AbstractUDPDevice {
		AbstractService service;

		CustomerDevice() {
			super(new URN(id + "customer"));
		}

		protected void initDevice() throws IOException {
			service = new AbstractService(context, new URNLeaf("customer"), "Customer", "customer", ServiceProxy.CONTENT_TYPE);
			context.addService(service);
			service.start();
			PalcomPriorityThread listener = new PalcomPriorityThread() {
				public void run() {
					// Never returns, and each event it waits for is queued for the test thread.
					while (true)
						seen.add(waitEvent());
				}
			};
			context.getScheduler().scheduleThread(listener);
			service.addServiceProxyListener(listener);
			// Connecting makes the customer receive a ServiceProxyEvent for the manager's
			// ServiceManager.
			service.connectTo(managerURN.createSubUrn(new URNLeaf("ServiceManager")));
			super.initDevice();
		}
	}

	@After
	public void stopDevices() {
		// Runs after every test, so both devices stop even when an assertion fails.
		manager.stop();
		customer.stop();
	}

	@Test
	public void loadCreatesAndStartsTheRegisteredComponent() throws InterruptedException {
		start(manager);
		start(customer);
		ServiceProxy sp = null;
		// Each poll waits up to 10 s. The loop ends at the first active ServiceProxyEvent, or with
		// sp still null when a poll times out.
		for (Event e; sp == null && (e = seen.poll(10, TimeUnit.SECONDS)) != null;)
			if (e instanceof ServiceProxyEvent && ((ServiceProxyEvent) e).isActive())
				sp = ((ServiceProxyEvent) e).getServiceProxy();
		assertNotNull("no proxy of the service manager", sp);
		final ServiceProxy proxy = sp;
		// Commands are invoked on the customer's scheduler, where its proxy is used.
		customer.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				for (String leaf : new String[] { "unknown", "echo1" }) {
					Command load = (Command) proxy.findItem("load");
					// The load command takes the full URN of the component as text in parameter 0.
					load.getParam(0).setData(managerURN.createSubUrn(new URNLeaf(leaf)).toString().getBytes());
					load.invoke();
				}
			}
		});
		long end = System.currentTimeMillis() + 10000;
		// A non-null selector is taken as started, so the loop waits for both creation and start,
		// or gives up after 10 s.
		while ((manager.service("echo1") == null || manager.service("echo1").getServiceInfo().getSelector() == null)
				&& System.currentTimeMillis() < end)
			Thread.sleep(50);
		AbstractService echo = manager.service("echo1");
		assertNotNull("echo1 not loaded", echo);
		assertNotNull("echo1 not started", echo.getServiceInfo().getSelector());
		// "unknown" was never registered, so loading it creates nothing.
		assertNull(manager.service("unknown"));
	}
}
