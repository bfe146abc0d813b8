package ist.palcom.device;

import ist.palcom.connections.ConnectionsManager;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.mal.MediaManager;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.routing.util.RoutingPubSubManager;
import ist.palcom.services.AbstractService;

import java.util.Iterator;

/**
 * What the services of one device share: its scheduler, its description and the middleware
 * stack it talks through.
 */
public interface DeviceContext {
	PalcomScheduler getScheduler();

	/** Adds the service to the device's service list and announces the list. */
	void addService(AbstractService service);

	/** The services added, in order. */
	Iterator serviceIterator();

	PRDDevice getDeviceInfo();

	MediaManager getMediaManager();

	RoutingPubSubManager getPubSubManager();

	ConnectionsManager getConnectionsManager();

	DiscoveryManager getDiscoveryManager();

	ResourceManager getResourceManager2();

	RemoteConnectHelper getRemoteConnectManager();

	IDeviceIO getDeviceIO();

	void setDeviceIO(IDeviceIO deviceIO);
}
