package ist.palcom.discovery;

import ist.palcom.collections.LinearMap;
import ist.palcom.communication.CommunicationManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDConnectionList;
import ist.palcom.resource.descriptor.PRDConnectionListReply;
import ist.palcom.resource.descriptor.PRDConnectionListRequest;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDDeviceReply;
import ist.palcom.resource.descriptor.PRDDeviceRequest;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionReply;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionRequest;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.PRDServiceListReply;
import ist.palcom.resource.descriptor.PRDServiceListRequest;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceInstanceIDReply;
import ist.palcom.resource.descriptor.ServiceInstanceIDRequest;
import ist.palcom.resource.descriptor.ServiceStatusReply;
import ist.palcom.resource.descriptor.ServiceStatusRequest;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLRepresentable;

import java.util.ArrayList;

/**
 * Holds what this device tells others about itself and answers their discovery requests on its
 * discovery selector. Three counters version the data: the service cache (service lists and
 * descriptions), the connection cache, and the device cache, which every local change bumps and
 * the heart beats carry, so that remote ResourceManagers ask again.
 */
public class DiscoveryManager {
	/** The discovery version in the heart beats; the ResourceManager talks only to "D2". */
	public static final String DISCOVERY_VERSION = "D2";

	private final PalcomScheduler scheduler;
	private final PointToPointManager pointToPointManager;
	private final CommunicationManager communicationManager;
	private final PRDDevice local;
	/** Parent URN to PRDServiceList. */
	private final LinearMap serviceLists = new LinearMap();
	/** Provider URN to PRDServiceFMDescription. */
	private final LinearMap descriptions = new LinearMap();
	private final ArrayList connections = new ArrayList();
	private int deviceCache, serviceCache, connectionCache;
	private Selector selector;
	private final DiscoveryThread thread = new DiscoveryThread();

	public DiscoveryManager(PalcomScheduler scheduler, PointToPointManager pointToPointManager,
			CommunicationManager communicationManager, PRDDevice local) {
		this.scheduler = scheduler;
		this.pointToPointManager = pointToPointManager;
		this.communicationManager = communicationManager;
		this.local = local;
	}

	/** Starts answering requests and announces the device with a heart beat. */
	public void start() {
		scheduler.scheduleThread(thread);
		selector = pointToPointManager.startReceiving2(thread);
		local.setDiscoverySelector(selector);
		communicationManager.setDiscoverySelector(selector);
		communicationManager.setLocalDeviceID(local.getDeviceURN().toString());
		communicationManager.setLocalDiscoveryVersion(DISCOVERY_VERSION);
		communicationManager.setLocalDeviceCache(Integer.toString(deviceCache));
		communicationManager.sendHeartBeat(false);
	}

	public void stop() {
		communicationManager.stopReceiving(thread);
		thread.terminate();
	}

	/** Replaces the list with the same parent URN. */
	public void updateLocalServiceList(PRDServiceList list) {
		serviceLists.put(list.getParentURN(), list);
		serviceChanged();
	}

	public void removeLocalServiceList(PRDServiceList list) {
		serviceLists.remove(list.getParentURN());
		serviceChanged();
	}

	public void updateLocalServiceDescription(PRDServiceFMDescription description) {
		descriptions.put(description.getProviderURN(), description);
		serviceChanged();
	}

	public void updateLocalConnectionInfo(PRDConnection connection) {
		connections.remove(connection);
		connections.add(connection);
		connectionCache++;
		deviceChanged();
	}

	public void removeLocalConnectionInfo(PRDConnection connection) {
		connections.remove(connection);
		connectionCache++;
		deviceChanged();
	}

	private void serviceChanged() {
		serviceCache++;
		deviceChanged();
	}

	/** Once started, the new device cache goes out at once in a heart beat. */
	private void deviceChanged() {
		deviceCache++;
		if (selector != null) {
			communicationManager.setLocalDeviceCache(Integer.toString(deviceCache));
			communicationManager.sendHeartBeat(false);
		}
	}

	/** The local service with the URN, or null. */
	private PRDService findService(URN urn) {
		ArrayList lists = serviceLists.values();
		for (int i = 0; i < lists.size(); i++) {
			PRDService service = ((PRDServiceList) lists.get(i)).getPRDService(urn);
			if (service != null)
				return service;
		}
		return null;
	}

	/** The reply to a request, or null if the data is not a request this class knows. */
	XMLRepresentable reply(XMLRepresentable request) {
		if (request instanceof PRDDeviceRequest)
			return new PRDDeviceReply(local, Integer.toString(serviceCache), Integer.toString(connectionCache));
		if (request instanceof PRDServiceListRequest) {
			URN parent = new URN(((PRDServiceListRequest) request).getParentLocalSID().getString());
			PRDServiceList list = (PRDServiceList) serviceLists.get(parent);
			return new PRDServiceListReply(list != null ? list : new PRDServiceList(parent));
		}
		if (request instanceof PRDServiceFMDescriptionRequest) {
			LocalSID ls = ((PRDServiceFMDescriptionRequest) request).getLocalSID();
			return new PRDServiceFMDescriptionReply(ls,
					(PRDServiceFMDescription) descriptions.get(new URN(ls.getString())));
		}
		if (request instanceof PRDConnectionListRequest) {
			PRDConnectionList list = new PRDConnectionList(local.getDeviceURN());
			for (int i = 0; i < connections.size(); i++)
				list.addPRDConnection((PRDConnection) connections.get(i));
			return new PRDConnectionListReply(list);
		}
		if (request instanceof ServiceStatusRequest) {
			// 'A': the service is announced here, 'U': it is unknown.
			LocalSID ls = ((ServiceStatusRequest) request).getLocalSID();
			PRDService service = findService(new URN(ls.getString()));
			return new ServiceStatusReply(ls, (byte) (service != null ? 'A' : 'U'),
					service != null ? service.getName() : "unknown service");
		}
		if (request instanceof ServiceInstanceIDRequest) {
			// A service here has one instance, made by this device, updated at the service cache.
			LocalSID ls = ((ServiceInstanceIDRequest) request).getLocalSID();
			String device = local.getDeviceURN().toString();
			return new ServiceInstanceIDReply(ls, new ServiceInstanceID(
					new ServiceID(device, ls.getString(), device, Integer.toString(serviceCache)), "1"));
		}
		return null;
	}

	/** Answers each request to the sender's selector. */
	private class DiscoveryThread extends PalcomPriorityThread {
		public void run() {
			DiscoveryInfoXMLFactory factory = new DiscoveryInfoXMLFactory();
			while (true) {
				Event event = waitEvent();
				if (event instanceof MessageEvent) {
					Message m = ((MessageEvent) event).getMessage();
					try {
						XMLRepresentable reply = reply(factory.createFromXMLData(m.getData(), 0, m.getDataLength()));
						if (reply != null)
							pointToPointManager.send(new Message(reply.getXMLData()), selector,
									m.getSenderDeviceID(), m.getSenderSelector(), false);
					} catch (XMLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
