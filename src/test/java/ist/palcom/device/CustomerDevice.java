package ist.palcom.device;

import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.AbstractService;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * A device with one control customer service, not yet connected, on UDP. Its listener thread
 * queues what it gets for the test: the devices discovered, the customer's service proxies and the
 * commands of the proxies it is added to.
 */
public class CustomerDevice extends AbstractUDPDevice {
	public AbstractService service;
	public final BlockingQueue<Event> seen = new LinkedBlockingQueue<Event>();
	public final PalcomPriorityThread listener = new PalcomPriorityThread() {
		public void run() {
			while (true)
				seen.add(waitEvent());
		}
	};

	public CustomerDevice(URN urn) {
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

	/** Runs the device on a daemon thread. */
	public static void start(AbstractDevice device) {
		Thread t = new Thread(device);
		t.setDaemon(true);
		t.start();
	}

	/** The next event seen that is of the class and passes the test; fails after 10 s. */
	public <T extends Event> T next(Class<T> c, Predicate<T> test) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (Event e; (e = seen.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			if (c.isInstance(e) && test.test(c.cast(e)))
				return c.cast(e);
		throw new AssertionError("no " + c.getSimpleName() + " within 10 s");
	}
}
