/*
 * The constructor builds one device's middleware, each manager on the ones before it. A routing
 * manager over the media manager feeds the communication manager, which the connections,
 * point-to-point, discovery and resource managers use. The remote connect helper starts answering
 * at once, and publish/subscribe uses the media manager directly. Services added later go both
 * into a list and into the service list that discovery receives; subclasses supply only the media
 * manager.
 */
package ist.palcom.device;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.connections.ConnectionsManager;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.mal.MediaManager;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.routing.BasicRoutingManager;
import ist.palcom.routing.util.RoutingPubSubManager;
import ist.palcom.services.AbstractService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds a device's stack on the media manager its subclass gives: routing, communication,
 * connections, point to point messaging, discovery, the discovery cache, remote connect and topic
 * publish/subscribe.
 */
public abstract class AbstractDeviceContext implements DeviceContext {
	protected PalcomScheduler scheduler;
	private final PRDDevice deviceInfo;
	private final PRDServiceList serviceList;
	/**
	 * Raw list of AbstractService in the order added; a service added twice appears twice.
	 */
	private final ArrayList services = new ArrayList();
	private final CommunicationManager communicationManager;
	private final ConnectionsManager connectionsManager;
	private final PointToPointManager pointToPointManager;
	private final DiscoveryManager discoveryManager;
	private final ResourceManager resourceManager;
	private final RemoteConnectHelper remoteConnectHelper;
	private final RoutingPubSubManager pubSubManager;
	private IDeviceIO deviceIO;

	public AbstractDeviceContext(URN deviceURN, PalcomScheduler scheduler) {
		this.scheduler = scheduler;
		deviceInfo = new PRDDevice(deviceURN);
		serviceList = new PRDServiceList(deviceURN);
		// getMediaManager is called here and again for publish/subscribe, so routing and
		// publish/subscribe share one manager only if it returns the same object each time.
		communicationManager = new CommunicationManager(scheduler, new BasicRoutingManager(getMediaManager(), scheduler));
		connectionsManager = new ConnectionsManager(scheduler, communicationManager);
		pointToPointManager = new PointToPointManager(communicationManager);
		discoveryManager = new DiscoveryManager(scheduler, pointToPointManager, communicationManager, deviceInfo);
		resourceManager = new ResourceManager(scheduler, pointToPointManager, communicationManager, deviceInfo);
		remoteConnectHelper = new RemoteConnectHelper(this, pointToPointManager);
		// Answering starts during construction, before any service has been added.
		remoteConnectHelper.answer();
		pubSubManager = new RoutingPubSubManager(scheduler, getMediaManager());
	}

	/**
	 * Called first by this class's constructor, before a subclass's fields are set, so
	 * implementations create the manager on their first call.
	 */
	public abstract MediaManager getMediaManager();

	public PalcomScheduler getScheduler() {
		return scheduler;
	}

	public void addService(AbstractService service) {
		services.add(service);
		// Each addition hands the whole list to discovery again, so adding n services updates it n
		// times.
		serviceList.addPRDService(service.getServiceInfo());
		discoveryManager.updateLocalServiceList(serviceList);
	}

	public Iterator serviceIterator() {
		// The live iterator of the internal list; adding a service while iterating makes its next
		// step throw ConcurrentModificationException.
		return services.iterator();
	}

	public PRDDevice getDeviceInfo() {
		return deviceInfo;
	}

	public RoutingPubSubManager getPubSubManager() {
		return pubSubManager;
	}

	public ConnectionsManager getConnectionsManager() {
		return connectionsManager;
	}

	public DiscoveryManager getDiscoveryManager() {
		return discoveryManager;
	}

	public ResourceManager getResourceManager2() {
		return resourceManager;
	}

	public RemoteConnectHelper getRemoteConnectManager() {
		return remoteConnectHelper;
	}

	public IDeviceIO getDeviceIO() {
		// Null until setDeviceIO is called.
		return deviceIO;
	}

	public void setDeviceIO(IDeviceIO deviceIO) {
		this.deviceIO = deviceIO;
	}
}
