/*
 * A PalCom UDP device that hosts resource, assembly and service managers and reports discovered
 * devices, services and service proxies to a DeviceAndServiceListener. Discovery and
 * service-description threads only forward their events to one synchronized queue, which a single
 * daemon thread drains in order and turns into listener add or remove calls. Connection,
 * disconnection, status-listening and assembly-removal requests are posted to a handler thread,
 * and command events to a command thread, so the work runs on the PalCom scheduler instead of the
 * caller. The constructor builds the threads and services, but initDevice must be called to
 * schedule the threads and start the services; stopDevice terminates and stops them.
 */
package ist.palcom.eclipse.browserplugin;

import ist.palcom.assemblies.AddDeclCommandEvent;
import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assemblies.IResourceManager;
import ist.palcom.assembly.manager.ResourceManager3;
import ist.palcom.debugging.DebugDispatcher;
import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.eclipse.browserplugin.editors.AssemblyEditor;
import ist.palcom.localnetworkview.DeviceAndServiceListener;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.service.manager.ServiceManager;
import ist.palcom.services.AbstractService;
import ist.palcom.services.ServiceProxyEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;

public class EclipseBrowserDevice extends AbstractUDPDevice {

	protected DeviceAndServiceListener dsl;
	private DiscoveryThread discoveryThread;
	private ServiceDescriptionThread sdThread;
	private AbstractService controlCustomer;

	private EclipseAssemblyManager assemblyService;
	private ServiceManager swcService;
	private File root;
	private IResourceManager resourceService;
	private AddOrRemoveThread aort;
	private JavaHandlerThread javaHandlerThread;
	private CommandEventThread commandEventThread;
	/**
	 * Raw list of Event guarded by its own monitor; discoveryThread and sdThread add to it through
	 * enqueue, and aort is its only consumer.
	 */
	private ArrayList addOrRemoveQueue;

	/**
	 * The cast holds because createDeviceContext always wraps the base context in an
	 * AssemblyDeviceContext.
	 */
	private AssemblyDeviceContext context() {
		return (AssemblyDeviceContext) context;
	}

	public EclipseBrowserDevice(URN deviceID, String name,
			DeviceAndServiceListener dsl, File root) throws IOException {
		super(deviceID);
		setName(name);

		setHeartBeatPeriod(2 * 1000); // 2000 = 2 seconds.

		this.dsl = dsl;
		// Device files live in a hidden subdirectory of the given root; mkdir's result is not
		// checked, so an existing directory is reused.
		this.root = new File(root, ".EclipseBrowserDevice");
		this.root.mkdir();

		discoveryThread = new DiscoveryThread();
		sdThread = new ServiceDescriptionThread();
		javaHandlerThread = new JavaHandlerThread();
		commandEventThread = new CommandEventThread();

		// Created before setupManagerServices and before initDevice, so sdThread can be attached
		// as its proxy listener when the device starts.
		controlCustomer = new ControlCustomer(context);
		URN deviceURN = context.getDeviceInfo().getURN();
		System.err
				.println("EclipseBrowserDevice(). deviceID =" + deviceURN);
		context.addService(controlCustomer);

		addOrRemoveQueue = new ArrayList();
		aort = new AddOrRemoveThread();
		// it is never stopped, so it must not keep the JVM alive
		aort.setDaemon(true);
		aort.start();

		// Must come after root is set, since the ServiceManager's components directory is created
		// under it.
		setupManagerServices(deviceID);
	}

	/**
	 * Overrides the factory so the inherited context field is an AssemblyDeviceContext, which
	 * context() and setupManagerServices cast to.
	 */
	protected ist.palcom.device.DeviceContext createDeviceContext(
			URN deviceID, PalcomScheduler scheduler) {
		return new AssemblyDeviceContext(super.createDeviceContext(deviceID,
				scheduler));
	}

	/**
	 * The command is not run on the caller's thread; CommandEventThread invokes it later.
	 */
	public void safePutEvent(CommandEvent e) {
		safePutEvent(e, commandEventThread);
	}

	public void doRequestConnection(PRDConnection info) {
		safePutEvent(new ConnectionEvent(info, true), javaHandlerThread);
	}

	public void doRequestDisconnection(PRDConnection info) {
		safePutEvent(new ConnectionEvent(info, false), javaHandlerThread);
	}

	public void doRediscover() {
		context.getResourceManager2().initiateDiscovery();
	}

	private class AddOrRemoveThread extends Thread {
		public void run() {
			while (true) {
				processQueue();
			}
		}
	}

	/**
	 * Blocks until the queue has an element, then removes the oldest (FIFO) and handles it while
	 * still holding the lock, so enqueue callers wait while the listener is updated. The while
	 * loop re-checks emptiness after every wakeup; an interrupt is printed and the wait resumes.
	 */
	private void processQueue() {
		synchronized (addOrRemoveQueue) {
			while (addOrRemoveQueue.isEmpty()) {
				try {
					addOrRemoveQueue.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			addOrRemoveElement((Event) addOrRemoveQueue.remove(0));
		}
	}

	private void enqueue(Event e) {
		synchronized (addOrRemoveQueue) {
			addOrRemoveQueue.add(e);
			// A single notify is enough because aort is the only thread that waits on the queue.
			addOrRemoveQueue.notify();
		}
	}

	/**
	 * Events are dropped when no listener was given. Kept devices also trigger
	 * listenForStatusChanges, so their service lists and connections start flowing back through
	 * discoveryThread into this same queue.
	 */
	private void addOrRemoveElement(Event event) {
		if (dsl != null) 
		{
			if (event instanceof InfoEvent) 
			{
				InfoEvent infoEvent = (InfoEvent) event;
				PRDData info = infoEvent.getInfo();
				if (info == null) 
				{
					throw new Error("EBD.addOrRemoveElement: info == null??");
				}
				if (infoEvent.infoShouldBeKept()) 
				{
					dsl.addElement(info);
										
					if(info instanceof PRDDevice)
					{
						listenForStatusChanges(info.getURN());
					}
				} 
				else 
				{
					dsl.removeElement(info);
				}
			} 
			else if (event instanceof ServiceProxyEvent) 
			{
				ServiceProxyEvent sde = (ServiceProxyEvent) event;
				if (sde.isActive()) 
				{
					dsl.addElement(sde.getServiceProxy());
					// Only newly active proxies refresh the browser plugin; removals update the
					// listener alone.
					PalcomBrowserPlugin.getDefault().doRefresh();
				} 
				else 
				{
					dsl.removeElement(sde.getServiceProxy());
				}
			} 
			else 
			{
				System.out.println("EclipseBrowserDevice.addOrRemoveElement:"
						+ event);
			}
		}
	}

	/**
	 * Every event is cast to InfoEvent; it receives device updates registered in initDevice and
	 * service-list, connection and description updates registered by listenForChanges.
	 */
	private class DiscoveryThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				InfoEvent event = (InfoEvent) waitEvent();
				enqueue(event);
			}
		}
	}

	/**
	 * Receives events from controlCustomer's service proxy listener; anything other than InfoEvent
	 * or ServiceProxyEvent is only printed.
	 */
	private class ServiceDescriptionThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				Event e = waitEvent();
				if (e instanceof InfoEvent) {
					InfoEvent event = (InfoEvent) e;
					enqueue(event);
				} else if (e instanceof ServiceProxyEvent) {
					ServiceProxyEvent event = (ServiceProxyEvent) e;
					enqueue(event);
				} else {
					System.out
							.println("EclipseBrowserDevice.ServiceDescriptionThread:"
									+ e);
				}
			}
		}
	}

	private class CommandEventThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				Event e = waitEvent();
				if (e instanceof CommandEvent) {
					((CommandEvent) e).getCommand().invoke();
				} else {
					System.out
							.println("EclipseBrowserDevice.CommandEventThread:"
									+ e);
				}
			}
		}
	}

	/**
	 * The device receiver is registered before the threads are scheduled and sdThread is attached
	 * before controlCustomer starts, so early updates reach a listener; super.initDevice runs
	 * last, after all services have started.
	 */
	public void initDevice() throws IOException {
		context.getResourceManager2().updatePRDDeviceReceiver(
				discoveryThread);
		context.getScheduler().scheduleThread(discoveryThread);
		context.getScheduler().scheduleThread(sdThread);
		context.getScheduler().scheduleThread(javaHandlerThread);
		context.getScheduler().scheduleThread(commandEventThread);
		controlCustomer.addServiceProxyListener(sdThread);
		controlCustomer.start();
		resourceService.start();
		assemblyService.start();
		swcService.start();
		super.initDevice();
	}

	/**
	 * Handler threads are terminated before the services stop, so no queued event reaches a
	 * stopped service; super.stopDevice runs last.
	 */
	public void stopDevice() throws IOException {
		discoveryThread.terminate();
		sdThread.terminate();
		javaHandlerThread.terminate();
		commandEventThread.terminate();
		assemblyService.stop();
		swcService.stop();
		resourceService.stop();
		controlCustomer.stop();

		super.stopDevice();
	}

	public URN getControlCustomerSIID() {
		return controlCustomer.getServiceInfo().getURN();
	}

	public PRDService getControlCustomer() {
		return controlCustomer.getServiceInfo();
	}

	/**
	 * A customer-role service named uiDisplay that carries ServiceProxy content; its proxy events
	 * drive the service entries in the listener.
	 */
	private class ControlCustomer extends AbstractService {
		public ControlCustomer(DeviceContext context) throws IOException {
			super(context, new URNLeaf("uiDisplay"), "uiDisplay", PRDService.ROLE_CUSTOMER,
					ServiceProxy.CONTENT_TYPE);
		}
	}

	public void scheduleThread(PalcomThread t) {
		context.getScheduler().scheduleThread(t);
	}

	/**
	 * If registration returns null nothing is loaded.
	 */
	public void loadSoftwareComponent(String className, String instanceString) {
		ServiceInstanceID siid = swcService.registerUnboundService(className,
				instanceString);
		if (siid != null) {
			swcService.loadUnboundService(siid);
		}
	}

	/**
	 * Each manager is added to the context as a service; the resource and assembly managers are
	 * also installed on the context so other code can find them. Components are stored in
	 * root/SoftwareComponents, passed as a canonical path.
	 */
	private void setupManagerServices(URN deviceID) throws IOException {

		// setup resource manager:
		resourceService = new ResourceManager3(context, ResourceManager3.URN_SUFFIX, "ResourceManager");
		context.addService((AbstractService) resourceService);
		((AssemblyDeviceContext) context).setResourceManager(resourceService);

		// setup assembly manager:
		assemblyService = new EclipseAssemblyManager(
				(AssemblyDeviceContext) context, "AssemblyManager");
		context.addService(assemblyService);
		((AssemblyDeviceContext) context).setAssemblyManager(assemblyService);

		// setup manager service on device:
		File componentsDir = new File(root, "SoftwareComponents");
		componentsDir.mkdir();
		swcService = new ServiceManager(context, "ServiceManager",
				componentsDir.getCanonicalPath());
		context.addService(swcService);
	}

	public void loadAssembly(PRDAssembly av) {
		assemblyService.loadAssembly(av);
	}

	public void removeAssemblies() {
		safePutEvent(new AssemblyEvent(), javaHandlerThread);
	}

	/**
	 * resource may be null; it is then neither logged nor checked before the event is sent to the
	 * assembly manager's update thread.
	 */
	public void putUpdateEvent(AssemblyEditor editor, IFile resource) {

		if (resource != null) {
			String name = resource.getName();
			DebugDispatcher.debug("EclipseBrowserDevice: resource changed: " + name, 512);
		}

		safePutEvent(new ResourceUpdateEvent(editor, resource),
				assemblyService.getUpdateThread());
	}

	/**
	 * Reads the assembly at index 0, parses it, and posts an AddDeclCommandEvent adding a
	 * DeviceDecl named foo with URN bar to the assembly manager's edit thread.
	 */
	public void testEditThread() {
		String s = new String(assemblyService.readAssembly(0));
		PRDAssembly av = (PRDAssembly) AssemblyParser.parseAssemblyXML(s);
		PalcomThread t = assemblyService.getEditCommandReceiverThread();

		safePutEvent(new AddDeclCommandEvent(av, new DeviceDecl(new Identifier(
				"foo"), new URN("bar"))), t);
	}

	public void listenForStatusChanges(URN address) 
	{
		safePutEvent(new StatusEvent(address), javaHandlerThread);
	}

	/**
	 * Runs requests posted by doRequestConnection, doRequestDisconnection, listenForStatusChanges
	 * and removeAssemblies; events of any other type are ignored without output. A failed
	 * disconnect is only printed.
	 */
	private class JavaHandlerThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				Event event = waitEvent();
				if (event instanceof ConnectionEvent) {
					ConnectionEvent cEvent = (ConnectionEvent) event;
					if (cEvent.doConnect) {
						context.getRemoteConnectManager()
								.doConnect(cEvent.info, 1000, 10000);
					} else {
						try {
							context.getRemoteConnectManager()
									.requestDisconnect(cEvent.info);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else if(event instanceof StatusEvent)
				{
					listenForChanges(((StatusEvent)event).address);
				}
				else if (event instanceof AssemblyEvent) {
					assemblyService.removeAssemblies();
				}
			}
		}
	}

	private class ConnectionEvent extends Event {
		PRDConnection info;
		boolean doConnect;

		public ConnectionEvent(PRDConnection info, boolean doConnect) {
			this.doConnect = doConnect;
			this.info = info;
		}
	}
	
	private class StatusEvent extends Event
	{
		URN address;

		public StatusEvent(URN address) {
			this.address = address;
		}
	}

	private class AssemblyEvent extends Event {
	}

	/**
	 * The discovery thread is told of the resource's changes: for a device its service lists and
	 * connections, for a service its description.
	 */
	private void listenForChanges(URN resource) {
		// A URN without a leaf names a device, so both its service list and its connections are
		// watched; any other URN is treated as a service.
		if (resource.getLeaf() == null) {
			context.getResourceManager2().updatePRDServiceListReceiver(resource, discoveryThread);
			context.getResourceManager2().updatePRDConnectionReceiver(resource, discoveryThread);
		} else {
			context.getResourceManager2().updatePRDServiceFMDescriptionReceiver(resource, discoveryThread);
		}
	}

}
