package ist.palcom.contingency.manager;

import ist.palcom.contingency.manager.events.query.ResourceQuery;
import ist.palcom.contingency.manager.events.query.SameDeviceQuery;
import ist.palcom.contingency.manager.events.query.SameResourceQuery;
import ist.palcom.contingency.manager.events.query.SameServiceQuery;
import ist.palcom.contingency.manager.filters.info.SameDeviceFilter;
import ist.palcom.contingency.manager.filters.info.SameDeviceTypeFilter;
import ist.palcom.contingency.manager.filters.info.SameServiceTypeFilter;
import ist.palcom.contingency.manager.helpers.ResourceHelper;
import ist.palcom.contingency.manager.measures.SameDeviceByServices;
import ist.palcom.contingency.manager.measures.SameResourceTypeRelation;
import ist.palcom.contingency.manager.measures.SameServiceURNSuffix;
import ist.palcom.contingency.manager.utils.Logger;
import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.NetworkNode;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.SingleServiceDecl;
import ist.palcom.resource.descriptor.Universe;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.AbstractService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The resource directory over the device's discovery cache: the devices it reports, each with the
 * services of its service list, kept as a Universe. A query is answered at once with the resource
 * it names (DeviceQuery, ServiceQuery) or with a replacement of the same kind (SameDeviceQuery,
 * SameServiceQuery), or null. A monitor request instead waits for a change: the named resource
 * going (DOWN, answered null) or a replacement coming (UP); a query not to be kept drops the
 * waiting requests on its URN. Answers go to the query's requester.
 * The devices around are heard within a heart beat period of the start; a query made before that
 * is answered as soon as its resource is known, or at the end of that time.
 */
public class ResourceDirectory extends AbstractService implements IResourceDirectory {
	private static final String PREFIX = "[ResourceDirectory]";

	/** A service replaces another with the same URN leaf, a device another that hosts the same services. */
	public static final SameResourceTypeRelation SAME_SERVICE = new SameServiceURNSuffix();
	public static final SameResourceTypeRelation SAME_DEVICE = new SameDeviceByServices(SAME_SERVICE);

	private final Universe universe = new Universe();
	private static final int SETTLE_TIME = 6000;

	private final List<Listener> listeners = new ArrayList<Listener>();
	/** The queries made before the end of the settle time, null after it. */
	private List<Listener> early = new ArrayList<Listener>();
	private final DirectoryThread directoryThread = new DirectoryThread();

	public ResourceDirectory(DeviceContext context, String urnLeaf, String serviceName) throws IOException {
		super(context, urnLeaf, serviceName, new ServiceProxy(serviceName));
	}

	public void start() throws IOException {
		super.start();
		context.getScheduler().scheduleThread(directoryThread);
		context.getResourceManager2().updatePRDDeviceReceiver(directoryThread);
		for (Device device : getDevices())
			context.getResourceManager2().updatePRDServiceListReceiver(device.getURN(), directoryThread);
		Logger.print(PREFIX, "started");
	}

	public void stop() throws IOException {
		context.getResourceManager2().removePRDDeviceReceiver(directoryThread);
		for (Device device : getDevices())
			context.getResourceManager2().removePRDServiceListReceiver(device.getURN(), directoryThread);
		directoryThread.terminate();
		super.stop();
	}

	public PalcomThread getResourceDirectoryThread() {
		return directoryThread;
	}

	public void registerResourceListener(ResourceEventType eventType, ResourceQuery eventTrigger, PalcomThread eventThread) {
		listeners.add(new Listener(eventType, eventTrigger, eventThread));
		fireListeners();
	}

	public void unregisterResourceListener(ResourceEventType eventType, URN urn) {
		Iterator<Listener> iter = listeners.iterator();
		while (iter.hasNext()) {
			Listener listener = iter.next();
			if (listener.type == eventType && ResourceHelper.sameURN(listener.trigger.getURN(), urn))
				iter.remove();
		}
	}

	public List<Device> getDevices() {
		List<Device> devices = new ArrayList<Device>();
		for (int i = 0; i < universe.getNumDevice(); i++)
			devices.add(universe.getDevice(i));
		return devices;
	}

	public List<Service> getServices() {
		List<Service> services = new ArrayList<Service>();
		for (Device device : getDevices())
			for (int i = 0; i < device.getNumService(); i++)
				services.add(device.getService(i));
		return services;
	}

	/**
	 * The known devices that the measure takes for the same kind as the description, e.g. the
	 * service declarations an assembly makes on the device to replace.
	 */
	public List<Device> getAlternateDevices(SameResourceTypeRelation provisionMeasure, Object discoveredDevices) {
		return new SameDeviceTypeFilter(provisionMeasure, discoveredDevices).filter(getDevices());
	}

	public List<Service> getAlternateServices(SameResourceTypeRelation shouldSubstitute, SingleServiceDecl toSubstitute) {
		return new SameServiceTypeFilter(shouldSubstitute, toSubstitute).filter(getServices());
	}

	private void handleQuery(ResourceQuery query) {
		if (!query.isShouldBeKept()) {
			unregisterResourceListener(ResourceEventType.UP, query.getURN());
			unregisterResourceListener(ResourceEventType.DOWN, query.getURN());
		} else if (query.isMonitorRequest()) {
			registerResourceListener(query instanceof SameResourceQuery ? ResourceEventType.UP : ResourceEventType.DOWN, query, query.getRequester());
		} else if (early != null) {
			Listener listener = new Listener(ResourceEventType.UP, query, query.getRequester());
			early.add(listener);
			listeners.add(listener);
			fireListeners();
		} else {
			answer(query, query.getRequester());
		}
	}

	private void answer(ResourceQuery query, PalcomThread requester) {
		query.setAnswer(find(query));
		requester.putEvent(query);
	}

	/** Answers and drops each listener whose resource came (UP) or went (DOWN). */
	private void fireListeners() {
		Iterator<Listener> iter = new ArrayList<Listener>(listeners).iterator();
		while (iter.hasNext()) {
			Listener listener = iter.next();
			if ((find(listener.trigger) != null) == (listener.type == ResourceEventType.UP)) {
				listeners.remove(listener);
				answer(listener.trigger, listener.thread);
			}
		}
	}

	private PRDData find(ResourceQuery query) {
		List<? extends NetworkNode> found;
		if (query instanceof SameDeviceQuery) {
			SameDeviceQuery same = (SameDeviceQuery) query;
			List<Device> devices = getAlternateDevices(SAME_DEVICE, same.getHostedServices());
			// none the assembly uses under another declaration; the device itself first, should it be back
			devices.removeIf(d -> !d.getURN().equals(query.getURN()) && same.getDecl().ai().lookupDevice(d.getURN()) != null);
			Collections.sort(devices, new SameDeviceFilter(query.getURN()));
			found = devices;
		} else if (query instanceof SameServiceQuery)
			found = getAlternateServices(SAME_SERVICE, (SingleServiceDecl) ((SameServiceQuery) query).getDecl().getDecl());
		else {
			NetworkNode node = universe.lookup(query.getURN());
			found = node == null ? Collections.<NetworkNode>emptyList() : Collections.singletonList(node);
		}
		if (found.isEmpty())
			return null;
		NetworkNode node = found.get(0);
		return node instanceof Device ? ((Device) node).getInfo() : ((Service) node).getInfo();
	}

	/**
	 * A device is added when reported and removed when gone; its services are those of the
	 * service list whose parent is the device itself.
	 */
	private void infoReceived(InfoEvent event) {
		PRDData info = event.getInfo();
		NetworkNode node = universe.lookup(info.getDeviceURN());
		Device device = node instanceof Device ? (Device) node : null;
		if (info instanceof PRDDevice) {
			if (!event.infoShouldBeKept()) {
				if (device != null)
					device.remove();
				context.getResourceManager2().removePRDServiceListReceiver(info.getDeviceURN(), directoryThread);
			} else if (device == null) {
				universe.addDevice(new Device((PRDDevice) info.fullCopy(), new ist.palcom.resource.descriptor.List()));
				context.getResourceManager2().updatePRDServiceListReceiver(info.getDeviceURN(), directoryThread);
			}
		} else if (info instanceof PRDServiceList && event.infoShouldBeKept() && device != null
				&& info.getDeviceURN().equals(((PRDServiceList) info).getParentURN())) {
			PRDServiceList list = (PRDServiceList) info;
			ist.palcom.resource.descriptor.List services = new ist.palcom.resource.descriptor.List();
			for (int i = 0; i < list.getNumPRDService(); i++)
				services.addChild(((PRDService) list.getPRDService(i).fullCopy()).createServiceNode());
			device.setServiceList(services);
		}
	}

	private class DirectoryThread extends PalcomPriorityThread {
		public void run() {
			enablePeriodicEvents(SETTLE_TIME);
			while (true) {
				Event event = waitEvent();
				if (event instanceof ResourceQuery) {
					handleQuery((ResourceQuery) event);
				} else if (event instanceof InfoEvent) {
					infoReceived((InfoEvent) event);
					fireListeners();
				} else if (event instanceof PeriodicEvent && early != null) {
					disablePeriodicEvents();
					for (Listener listener : early)
						if (listeners.remove(listener))
							answer(listener.trigger, listener.thread);
					early = null;
				}
			}
		}
	}

	private static class Listener {
		final ResourceEventType type;
		final ResourceQuery trigger;
		final PalcomThread thread;

		Listener(ResourceEventType type, ResourceQuery trigger, PalcomThread thread) {
			this.type = type;
			this.trigger = trigger;
			this.thread = thread;
		}
	}
}
