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
import ist.palcom.resource.descriptor.AbstractResourceAddress;
import ist.palcom.resource.descriptor.ConnectionInfo;
import ist.palcom.resource.descriptor.DeviceAddress;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.DeviceInfo;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.Info;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDAssemblyVer;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resourceAddressing.AInfoEvent;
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
	private ArrayList addOrRemoveQueue;

	private AssemblyDeviceContext context() {
		return (AssemblyDeviceContext) context;
	}

	public EclipseBrowserDevice(DeviceID deviceID, String name,
			DeviceAndServiceListener dsl, File root) throws IOException {
		super(name, deviceID);

		setHeartBeatPeriod(2 * 1000); // 2000 = 2 seconds.

		this.dsl = dsl;
		this.root = new File(root, ".EclipseBrowserDevice");
		this.root.mkdir();

		discoveryThread = new DiscoveryThread();
		sdThread = new ServiceDescriptionThread();
		javaHandlerThread = new JavaHandlerThread();
		commandEventThread = new CommandEventThread();

		controlCustomer = new ControlCustomer(context);
		DeviceID foo = context.getDeviceInfo().getDeviceID();
		System.err
				.println("EclipseBrowserDevice(). deviceID =" + foo);
		context.addServiceAtDeviceLevel(controlCustomer);

		addOrRemoveQueue = new ArrayList();
		aort = new AddOrRemoveThread();
		aort.start();

		setupManagerServices(deviceID);
	}

	protected ist.palcom.device.DeviceContext createDeviceContext(
			DeviceID deviceID, PalcomScheduler scheduler) {
		return new AssemblyDeviceContext(super.createDeviceContext(deviceID,
				scheduler));
	}

	public void safePutEvent(CommandEvent e) {
		safePutEvent(e, commandEventThread);
	}

	public void doRequestConnection(ConnectionInfo info) {
		safePutEvent(new ConnectionEvent(info, true), javaHandlerThread);
	}

	public void doRequestDisconnection(ConnectionInfo info) {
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
			addOrRemoveQueue.notify();
		}
	}

	private void addOrRemoveElement(Event event) {
		if (dsl != null) 
		{
			if (event instanceof AInfoEvent) 
			{
				AInfoEvent infoEvent = (AInfoEvent) event;
				Info info = infoEvent.getInfo();
				if (info == null) 
				{
					throw new Error("EBD.addOrRemoveElement: info == null??");
				}
				if (infoEvent.infoShouldBeKept()) 
				{
					dsl.addElement(info);
										
					if(info instanceof DeviceInfo)
					{
						listenForStatusChanges(info.getAddress());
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

	private class DiscoveryThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				AInfoEvent event = (AInfoEvent) waitEvent();
				enqueue(event);
			}
		}
	}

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

	public void initDevice() throws IOException {
		context().getResourceAddressingManager().listenForDevices(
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

	public ServiceInstanceID getControlCustomerSIID() {
		return controlCustomer.getServiceInstanceID();
	}

	public PRDService getControlCustomer() {
		return controlCustomer.getServiceInfo();
	}

	private class ControlCustomer extends AbstractService {
		private ServiceID serviceID = new ServiceID(new DeviceID("X:17"),
				"SR1", new DeviceID("X:17"), "SR1", null, null, null, null);

		public ControlCustomer(DeviceContext context) throws IOException {
			super(context, "uiDisplay", false, true, (byte) 49, "P1",
					false, "1", "A display service", new LocalSID(context
							.getDeviceInfo().getDeviceID(), context
							.getNewLocalSIDString()));

			setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo()
					.getDeviceID(), serviceID, context
					.getNewInstanceNumber(serviceID)));
		}

		public ServiceID getServiceID() {
			return serviceID;
		}

	}

	public void scheduleThread(PalcomThread t) {
		context.getScheduler().scheduleThread(t);
	}

	public void loadSoftwareComponent(String className, String instanceString) {
		ServiceInstanceID siid = swcService.registerUnboundService(className,
				instanceString);
		if (siid != null) {
			swcService.loadUnboundService(siid);
		}
	}

	private void setupManagerServices(DeviceID deviceID) throws IOException {

		// setup resource manager:
		resourceService = new ResourceManager3(context, ResourceManager3.URN_SUFFIX, "ResourceManager");
		context.addServiceAtDeviceLevel((AbstractService) resourceService);
		((AssemblyDeviceContext) context).setResourceManager(resourceService);

		// setup assembly manager:
		assemblyService = new EclipseAssemblyManager(
				(AssemblyDeviceContext) context, "AssemblyManager");
		context.addServiceAtDeviceLevel(assemblyService);
		((AssemblyDeviceContext) context).setAssemblyManager(assemblyService);

		// setup manager service on device:
		File componentsDir = new File(root, "SoftwareComponents");
		componentsDir.mkdir();
		swcService = new ServiceManager(context, "ServiceManager",
				componentsDir.getCanonicalPath());
		context.addServiceAtDeviceLevel(swcService);
	}

	public void loadAssembly(PRDAssemblyVer av) {
		assemblyService.loadAssembly(av);
	}

	public void removeAssemblies() {
		safePutEvent(new AssemblyEvent(), javaHandlerThread);
	}

	public void putUpdateEvent(AssemblyEditor editor, IFile resource) {

		if (resource != null) {
			String name = resource.getName();
			DebugDispatcher.debug("EclipseBrowserDevice: resource changed: " + name, 512);
		}

		safePutEvent(new ResourceUpdateEvent(editor, resource),
				assemblyService.getUpdateThread());
	}

	public void testEditThread() {
		String s = new String(assemblyService.readAssembly(0));
		PRDAssemblyVer av = (PRDAssemblyVer) (Object) AssemblyParser.parseAssemblyXML(s);
		PalcomThread t = assemblyService.getEditCommandReceiverThread();

		safePutEvent(new AddDeclCommandEvent(av, new DeviceDecl(new Identifier(
				"foo"), new DeviceAddress(new DeviceID("bar")))), t);
	}

	public void listenForStatusChanges(AbstractResourceAddress address) 
	{
		safePutEvent(new StatusEvent(address), javaHandlerThread);
	}

	private class JavaHandlerThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				Event event = waitEvent();
				if (event instanceof ConnectionEvent) {
					ConnectionEvent cEvent = (ConnectionEvent) event;
					if (cEvent.doConnect) {
						context().getResourceAddressingManager()
								.requestConnection(cEvent.info);
					} else {
						context().getResourceAddressingManager()
								.requestDisconnection(cEvent.info);
					}
				} else if(event instanceof StatusEvent)
				{
					context.getResourceAddressingManager().listenForStatusChanges( ((StatusEvent)event).address
							, discoveryThread);
				}
				else if (event instanceof AssemblyEvent) {
					assemblyService.removeAssemblies();
				}
			}
		}
	}

	private class ConnectionEvent extends Event {
		ConnectionInfo info;
		boolean doConnect;

		public ConnectionEvent(ConnectionInfo info, boolean doConnect) {
			this.doConnect = doConnect;
			this.info = info;
		}
	}
	
	private class StatusEvent extends Event
	{
		AbstractResourceAddress address;

		public StatusEvent(AbstractResourceAddress address) {
			this.address = address;
		}
	}

	private class AssemblyEvent extends Event {
	}

}
