package ist.palcom.services;

import ist.palcom.connections.Connection;
import ist.palcom.device.AbstractDevice;
import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.device.DeviceThreads;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * A device on its own scheduler, as a program that calls other devices' services would be: a
 * control customer (service proxies and their out commands) and a text/plain customer (messages),
 * whose listener queues everything it sees, also the devices it discovers.
 */
public class Customer extends AbstractUDPDevice {
	public final BlockingQueue<Event> seen = new LinkedBlockingQueue<Event>();
	private AbstractService control, text;
	private final CountDownLatch started = new CountDownLatch(1);
	private final PalcomPriorityThread listener = new PalcomPriorityThread() {
		public void run() {
			while (true)
				seen.add(waitEvent());
		}
	};

	public Customer() {
		super(new URN("urn:palcom://customer" + System.nanoTime()));
	}

	protected void initDevice() throws IOException {
		control = new AbstractService(context, new URNLeaf("control"), "Control", "customer", ServiceProxy.CONTENT_TYPE);
		text = new AbstractService(context, new URNLeaf("text"), "Text", "customer", "text/plain") {
			protected void connectionCreated(Connection connection) {
				connection.addMessageReceiver(listener);
				seen.add(new Event());
			}
		};
		for (AbstractService s : new AbstractService[] { control, text }) {
			context.addService(s);
			s.start();
		}
		context.getScheduler().scheduleThread(listener);
		control.addServiceProxyListener(listener);
		context.getResourceManager2().updatePRDDeviceReceiver(listener);
		super.initDevice();
		started.countDown();
	}

	/** Runs both devices on daemon threads and returns when the customer has started. */
	public void start(AbstractDevice provider) throws InterruptedException {
		DeviceThreads.start(provider);
		DeviceThreads.start(this);
		started.await(10, TimeUnit.SECONDS);
	}

	/** Runs the code on the device's scheduler, as the device's own threads do. */
	public static void onScheduler(AbstractDevice device, Runnable code) {
		device.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				code.run();
			}
		});
	}

	/** Connects the control customer and returns the provider's proxy, its out commands queued. */
	public ServiceProxy connect(URN provider) throws InterruptedException {
		onScheduler(this, () -> control.connectTo(provider));
		ServiceProxy sp = next(ServiceProxyEvent.class, e -> e.isActive() && provider.equals(e.getServiceProxy().getProviderURN()))
				.getServiceProxy();
		onScheduler(this, () -> sp.addOutCommandReceiver(listener));
		return sp;
	}

	/** Connects the text customer; messages from the provider are then queued as MessageEvents. */
	public void connectText(URN provider) throws InterruptedException {
		onScheduler(this, () -> text.connectTo(provider));
		next(Event.class, e -> e.getClass() == Event.class);
	}

	/** Invokes the in command with the given parameter values, in the order the command has them. */
	public void invoke(ServiceProxy sp, String id, String... values) {
		onScheduler(this, () -> {
			Command in = (Command) sp.findItem(id);
			for (int i = 0; i < values.length; i++)
				in.getParam(i).setData(values[i].getBytes());
			in.invoke();
		});
	}

	/** The next event seen that is of the class and passes the test; fails after 10 s. */
	public <T extends Event> T next(Class<T> c, Predicate<T> test) throws InterruptedException {
		T e = poll(c, test, 10000);
		if (e == null)
			throw new AssertionError("no " + c.getSimpleName() + " within 10 s");
		return e;
	}

	/** The next such event within the time, or null. */
	public <T extends Event> T poll(Class<T> c, Predicate<T> test, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		for (Event e; (e = seen.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			if (c.isInstance(e) && test.test(c.cast(e)))
				return c.cast(e);
		return null;
	}

	/** The next out command with this ID. */
	public Command out(String id) throws InterruptedException {
		return next(CommandEvent.class, e -> id.equals(e.getCommand().getID())).getCommand();
	}

	public static String text(Command command, String param) {
		return new String(command.getParam(param).getData());
	}
}
