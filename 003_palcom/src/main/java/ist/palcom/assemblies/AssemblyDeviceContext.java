/*
 * Adds an assembly device's resource manager and assembly manager to another DeviceContext and
 * passes every other call unchanged to that context. The two managers are set after construction,
 * and their getters return null until then. An Assembly reaches the resource manager through
 * getResourceManager when it starts, so setResourceManager must come before any assembly starts.
 */
package ist.palcom.assemblies;

import ist.palcom.connections.ConnectionsManager;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.IDeviceIO;
import ist.palcom.device.RemoteConnectHelper;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.mal.MediaManager;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.routing.util.RoutingPubSubManager;
import ist.palcom.services.AbstractService;

import java.util.Iterator;

/**
 * The context of a device that runs assemblies: another device's context, which does all the
 * work, plus the device's resource manager and assembly manager.
 */
public class AssemblyDeviceContext implements DeviceContext {
	/**
	 * The context that does the work; the scheduler, services and managers it returns are the ones
	 * this context gives out.
	 */
	private final DeviceContext context;
	private IResourceManager resourceManager;
	private IAssemblyManager assemblyManager;

	public AssemblyDeviceContext(DeviceContext context) {
		this.context = context;
	}

	/**
	 * Returns the assembly-side IResourceManager that takes ResourceRequestEvents, not the
	 * device's ResourceManager that getResourceManager2 gives.
	 */
	public IResourceManager getResourceManager() {
		return resourceManager;
	}

	public void setResourceManager(IResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	public IAssemblyManager getAssemblyManager() {
		return assemblyManager;
	}

	public void setAssemblyManager(IAssemblyManager assemblyManager) {
		this.assemblyManager = assemblyManager;
	}

	public PalcomScheduler getScheduler() {
		return context.getScheduler();
	}

	/**
	 * Adds the service to the wrapped context, so it joins that context's service list.
	 */
	public void addService(AbstractService service) {
		context.addService(service);
	}

	public Iterator serviceIterator() {
		return context.serviceIterator();
	}

	public PRDDevice getDeviceInfo() {
		return context.getDeviceInfo();
	}

	public MediaManager getMediaManager() {
		return context.getMediaManager();
	}

	public RoutingPubSubManager getPubSubManager() {
		return context.getPubSubManager();
	}

	public ConnectionsManager getConnectionsManager() {
		return context.getConnectionsManager();
	}

	public DiscoveryManager getDiscoveryManager() {
		return context.getDiscoveryManager();
	}

	public ResourceManager getResourceManager2() {
		return context.getResourceManager2();
	}

	public RemoteConnectHelper getRemoteConnectManager() {
		return context.getRemoteConnectManager();
	}

	public IDeviceIO getDeviceIO() {
		return context.getDeviceIO();
	}

	/**
	 * Sets the IO on the wrapped context, so its own getDeviceIO returns the new value as well.
	 */
	public void setDeviceIO(IDeviceIO deviceIO) {
		context.setDeviceIO(deviceIO);
	}
}
