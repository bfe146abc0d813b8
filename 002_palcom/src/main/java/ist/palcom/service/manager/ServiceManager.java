package ist.palcom.service.manager;

import ist.palcom.debugging.DebugDispatcher;
import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.AbstractService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Software components of a device: services registered by class name and instance name (unbound)
 * and loaded on demand. Loading creates the class with its (DeviceContext, String urnLeaf)
 * constructor, the instance name being the leaf, through the class lookup path, which includes the
 * root folder and its jars; the service is added to the device and started. The in-command "load"
 * (parameter 0: the URN of the service, as ResourceManager3 sends it) loads the unbound service
 * registered under that URN's leaf.
 */
public class ServiceManager extends AbstractService {

	/** instance name (URN leaf) to class name of the registered unbound services */
	private final LinkedHashMap<String, String> unbound = new LinkedHashMap<String, String>();

	private final ArrayList<AbstractService> loaded = new ArrayList<AbstractService>();

	private final CommandThread commandThread = new CommandThread();

	public ServiceManager(DeviceContext context, String serviceName, String root) throws IOException {
		super(context, serviceName, serviceName, createServiceProxy(serviceName));
		ist.palcom.base.System.instance().addLookupPath(root);
		getServiceProxy().addInCommandReceiver(commandThread);
	}

	private static ServiceProxy createServiceProxy(String serviceName) {
		ServiceProxy sp = new ServiceProxy(serviceName);
		Command load = new Command("load", "in");
		load.addParamAndInfo(new Param("urn", "text/plain"));
		sp.addControlItemAndInfo(load);
		return sp;
	}

	public void start() throws IOException {
		context.getScheduler().scheduleThread(commandThread);
		super.start();
	}

	public void stop() throws IOException {
		synchronized (loaded) {
			for (AbstractService s : loaded)
				s.stop();
			loaded.clear();
		}
		commandThread.terminate();
		super.stop();
	}

	/**
	 * Registers the class as an unbound service named instance; null if the name is taken.
	 */
	public ServiceInstanceID registerUnboundService(String className, String instance) {
		synchronized (unbound) {
			if (unbound.containsKey(instance))
				return null;
			unbound.put(instance, className);
		}
		String device = context.getDeviceInfo().getURN().toString();
		return new ServiceInstanceID(new ServiceID(device, className, device, "0"), instance);
	}

	protected String lookupClassName(ServiceInstanceID siid) {
		synchronized (unbound) {
			return unbound.get(siid.getInstanceNumber());
		}
	}

	/**
	 * Creates, adds and starts the registered service; the service, or null when it is not
	 * registered or cannot be created.
	 */
	public AbstractService loadUnboundService(ServiceInstanceID siid) {
		String className = lookupClassName(siid);
		if (className == null)
			return null;
		try {
			AbstractService s = (AbstractService) ist.palcom.base.System.instance().newInstance(className,
					new Object[] { context, siid.getInstanceNumber() });
			context.addService(s);
			s.start();
			synchronized (loaded) {
				loaded.add(s);
			}
			return s;
		} catch (Exception e) {
			DebugDispatcher.debug("ServiceManager: cannot load " + className + ": " + e, 32);
			return null;
		}
	}

	public void commandReceived(CommandEvent e) {
		Command c = e.getCommand();
		URN urn = "load".equals(c.getID()) && c.getParam(0).getData() != null
				? new URN(new String(c.getParam(0).getData())) : null;
		if (urn != null && urn.getLeaf() != null)
			loadUnboundService(new ServiceInstanceID(null, urn.getLeaf().getString()));
	}

	private class CommandThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				Event e = waitEvent();
				if (e instanceof CommandEvent)
					commandReceived((CommandEvent) e);
			}
		}
	}
}
