package ist.palcom.services;

import ist.palcom.device.AbstractDevice;
import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A device of its own with one control customer service, used as another program on the network
 * would use a service: it connects, invokes in-commands and collects the out-commands.
 */
public class RemoteCustomer extends AbstractUDPDevice {
	private final BlockingQueue<Event> seen = new LinkedBlockingQueue<Event>();
	private AbstractService service;
	private final List<AbstractDevice> started = new ArrayList<AbstractDevice>();
	private final PalcomPriorityThread listener = new PalcomPriorityThread() {
		public void run() {
			while (true)
				seen.add(waitEvent());
		}
	};

	public RemoteCustomer() {
		super(new URN(unique("customer")));
	}

	/** A device URN no other test or program uses. */
	public static String unique(String name) {
		return "urn:palcom://" + name + System.nanoTime();
	}

	protected void initDevice() throws IOException {
		service = new AbstractService(context, new URNLeaf("customer"), "Customer", "customer", ServiceProxy.CONTENT_TYPE);
		context.addService(service);
		service.start();
		context.getScheduler().scheduleThread(listener);
		service.addServiceProxyListener(listener);
		super.initDevice();
	}

	/** Runs the device on a daemon thread until stop(). */
	public static <D extends AbstractDevice> D start(D device) {
		Thread t = new Thread(device);
		t.setDaemon(true);
		t.start();
		return device;
	}

	private void inScheduler(Runnable r) {
		context.getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				r.run();
			}
		});
	}

	/** Connects to the service and returns its proxy once discovery delivered it (10 s). */
	public ServiceProxy connect(URN serviceURN) throws InterruptedException {
		inScheduler(() -> service.connectTo(serviceURN));
		ServiceProxy sp = null;
		long end = System.currentTimeMillis() + 10000;
		for (Event e; sp == null && (e = poll(end)) != null;)
			if (e instanceof ServiceProxyEvent && serviceURN.equals(((ServiceProxyEvent) e).getServiceProxy().getProviderURN()))
				sp = ((ServiceProxyEvent) e).getServiceProxy();
		if (sp == null)
			throw new AssertionError("no proxy of " + serviceURN + " within 10 s");
		ServiceProxy proxy = sp;
		inScheduler(() -> proxy.addOutCommandReceiver(listener));
		return sp;
	}

	/** Starts the device and connects to its service with the leaf; stopAll stops it. */
	public ServiceProxy connect(AbstractDevice device, String leaf) throws InterruptedException {
		started.add(start(device));
		return connect(device.getDeviceInfo().getURN().createSubUrn(new URNLeaf(leaf)));
	}

	/** Stops this device and those connect started. */
	public void stopAll() {
		stop();
		for (AbstractDevice d : started)
			d.stop();
	}

	/** Invokes the in-command with one parameter value on the remote service. */
	public void invoke(ServiceProxy sp, String command, String param, String value) {
		inScheduler(() -> {
			Command c = (Command) sp.findItem(command);
			c.getParam(param).setData(value.getBytes());
			c.invoke();
		});
	}

	/** The next out-command of the proxy (10 s), as "ID value". */
	public String next(ServiceProxy sp) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (Event e; (e = poll(end)) != null;)
			if (e instanceof CommandEvent && ((CommandEvent) e).getSource() == sp) {
				Command c = ((CommandEvent) e).getCommand();
				return c.getID() + " " + new String(c.getParam(0).getData());
			}
		throw new AssertionError("no out-command within 10 s");
	}

	/** Waits until the condition holds; fails after 10 s. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met within 10 s");
			Thread.sleep(20);
		}
	}

	private Event poll(long end) throws InterruptedException {
		return seen.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
	}
}
