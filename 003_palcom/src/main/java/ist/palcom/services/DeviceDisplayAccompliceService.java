package ist.palcom.services;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.hmap.HmapDir;
import ist.palcom.hmap.HmapLeaf;
import ist.palcom.hmap.HmapPrintUtil;
import ist.palcom.hmap.HmapVisitor;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.visualization.guicomponents.hmapcomponents.HmapAssemblyWindow;
import ist.palcom.visualization.guicomponents.hmapcomponents.HmapConnection;
import ist.palcom.visualization.guicomponents.hmapcomponents.HmapDeviceWindow;
import ist.palcom.visualization.guicomponents.hmapcomponents.HmapServiceWindow;

import java.io.IOException;

/**
 * Customer service that turns discovered devices, service lists and connections into Hmap window
 * nodes under the local mirror directory of its "deviceguiout" subservice.
 */
public class DeviceDisplayAccompliceService extends AbstractService {

	/**
	 * A single listener thread handles every discovery event, so this class changes the mirror
	 * tree only from that thread.
	 */
	private DiscoveryListener discoveryListener = new DiscoveryListener();

	/**
	 * How often the heartbeats of the devices still known are refreshed, in ms: the heart beat
	 * period of the media managers.
	 */
	private static final long HEART_BEAT_PERIOD = 5000;
	
	// The provider service
	private HmapMirrorerService2 deviceOutService;
		
	// The local mirror
	private HmapDir thisMirrDir;
	
	
	public DeviceDisplayAccompliceService(DeviceContext context) throws IOException {
		this(context, "visualbrowseraccompliceservice", "Visual Browser Accomplice Service", "deviceguiout", "Device GUI Provider");
	}

	/**
	 * The service under urnLeaf and name, mirroring out through a subservice under outLeaf and
	 * outName.
	 */
	protected DeviceDisplayAccompliceService(DeviceContext context, String urnLeaf, String name, String outLeaf, String outName) throws IOException {
		super(	context,
				new URNLeaf(urnLeaf),
				name,
				"customer",
				"application/x-palcom-control+xml");
		deviceOutService = new HmapMirrorerService2(context, outLeaf, outName, "pushrole");
		addSubservice(deviceOutService);
		
		new HmapPrintUtil(2000L, context.getScheduler(), deviceOutService.getHmapRoot());
	}

	@Override
	public void start() throws IOException {
		super.start();
		// The provider must be started before its local mirror path is read, because
		// getLocalMirrPath() stays null until HmapMirrorerService2.start() sets it. Both come
		// before the listener starts, since the devices already known reach it at once.
		deviceOutService.start();
		thisMirrDir = deviceOutService.getHmapRoot().resolveDir(deviceOutService.getLocalMirrPath());
		context.getScheduler().scheduleThread(discoveryListener);
		context.getResourceManager2().updatePRDDeviceReceiver(discoveryListener);
		discoveryListener.enablePeriodicEvents(HEART_BEAT_PERIOD);
	}

	/**
	 * Waits on its event queue forever, acting on InfoEvents and, once per heart beat period, on a
	 * PeriodicEvent; any other event is dropped.
	 */
	public class DiscoveryListener extends PalcomPriorityThread {
		public void run() {			
			while(true) {
				Event event = waitEvent();
				
				if ( event instanceof InfoEvent) {
					InfoEvent infoEvent = (InfoEvent) event;

					
					if ( infoEvent.getInfo() instanceof PRDDevice ) {
	
						PRDDevice deviceInfo = (PRDDevice) infoEvent.getInfo();
						
						// Every device event, including requests, registers this thread for that
						// device's service lists and connections, so those later arrive here as
						// well.
						context.getResourceManager2().updatePRDServiceListReceiver(((PRDDevice) infoEvent.getInfo()).getDeviceURN(), this);
						
						context.getResourceManager2().updatePRDConnectionReceiver(((PRDDevice) infoEvent.getInfo()).getDeviceURN(), this);
						
						// Request events stop after the registrations above and leave the tree
						// unchanged.
						if ( !(infoEvent.isRequest()) && showsDevices() ) {
							if( infoEvent.infoShouldBeKept() ) {
								// Device windows sit directly under the local mirror directory and
								// are looked up by the device URN string.
								HmapDir tmpHmap = thisMirrDir.resolveDirLocally(deviceInfo.getDeviceURN().toString());
								// The first sighting adds a new window; a repeated sighting
								// refreshes the heartbeat and sets isalive back to "true" if it
								// was "false".
								if ( tmpHmap == null ) {
									thisMirrDir.addNode(deviceInfo2guiHmap(deviceInfo));
								} else {
									// The device is already in the window
									tmpHmap.resolveLeafLocally("heartbeat").setValue(Long.valueOf(System.currentTimeMillis()));
									if ( tmpHmap.resolveLeafLocally("isalive").getValue().equals("false") ) {
										(tmpHmap.resolveLeafLocally("isalive")).setValue("true");
									}
								}
							} else {
								// It is time to die
								HmapDir tmpHmap = thisMirrDir.resolveDirLocally(deviceInfo.getDeviceURN().toString());
								// A device that should not be kept is only marked isalive "false"
								// and is not removed, so a later sighting can revive it. An
								// unknown device is ignored.
								if ( tmpHmap != null ) {
									// The device is already in the window
									(tmpHmap.resolveLeafLocally("isalive")).setValue("false");
								}
							}
						}
					} else if ( infoEvent.getInfo() instanceof PRDServiceList ) {
						PRDServiceList tmpList = (PRDServiceList) infoEvent.getInfo();
						HmapDir[] services = serviceList2guiHmap(tmpList);
						HmapDir parent = servicesRoot(thisMirrDir, tmpList.getDeviceURN().toString());
						// A service's subservices are in the list under its URN; the resource
						// manager asks for it and hands it to the device's receivers, this one too.
						for (int i = 0; i < tmpList.getNumPRDService(); i++) {
							context.getResourceManager2().updatePRDServiceListReceiver(tmpList.getPRDService(i).getURN(), this);
						}
						
						// When the parent URN equals the device URN, the services go directly
						// under the device window. Otherwise the device subtree is searched for a
						// directory named after the parent URN.
						if( tmpList.getDeviceURN().equals(tmpList.getParentURN()) ) {
							if ( parent != null ) {
								for (int i = 0; i < services.length; i++) {
									// Services are matched by name, so a repeated list adds only
									// services not already present and leaves existing ones
									// untouched.
									if ( (parent.resolveDirLocally(services[i].getName())) == null ) {
										parent.addNode(services[i]);
									}
								}
							}								
						} else {
							FindParent tmp = new FindParent(tmpList.getParentURN().toString());
							tmp.traverse(parent);
							if ( tmp.getDir() != null ) {
								for (int i = 0; i < services.length; i++) {
									if ( (tmp.getDir().resolveDirLocally(services[i].getName())) == null ) {
										tmp.getDir().addNode(services[i]);
									}
								}
							}
						}
					} else if ( infoEvent.getInfo() instanceof PRDConnection ) {
						PRDConnection conn = (PRDConnection) infoEvent.getInfo();
						if ( infoEvent.infoShouldBeKept() ) {
							// Connection windows are named "providerURN<-->customerURN", the same
							// key that connectionInfo2GUIHmap builds.
							HmapDir tmpHmap = thisMirrDir.resolveDirLocally(conn.getProviderURN().toString() + "<-->" + conn.getCustomerURN().toString());
							if ( tmpHmap == null ) {
								thisMirrDir.addNode(connectionInfo2GUIHmap((PRDConnection) infoEvent.getInfo()));
							} else {
								// The connection is already in the window
								tmpHmap.resolveLeafLocally("heartbeat").setValue(Long.valueOf(System.currentTimeMillis()));
								if ( tmpHmap.resolveLeafLocally("isalive").getValue().equals("false") ) {
									(tmpHmap.resolveLeafLocally("isalive")).setValue("true");
								}
							}
						} else {
							// It is time to die
							HmapDir tmpHmap = thisMirrDir.resolveDirLocally(conn.getProviderURN().toString() + "<-->" + conn.getCustomerURN().toString());
							// As with devices, a dropped connection is marked dead rather than
							// removed.
							if ( tmpHmap != null ) {
								// The connection is already in the window
								(tmpHmap.resolveLeafLocally("isalive")).setValue("false");
							}
						}
					}
						
				} else if ( event instanceof PeriodicEvent ) {
					// A receiver that registers anew gets the devices the resource manager still
					// knows (those whose heart beats come) as repeated sightings.
					context.getResourceManager2().removePRDDeviceReceiver(this);
					context.getResourceManager2().updatePRDDeviceReceiver(this);
				}
			}
		}
	}
	
	/**
	 * Whether devices get windows of their own.
	 */
	protected boolean showsDevices() {
		return true;
	}

	/**
	 * The dir in mirrorDir that the top-level services of the device go in: its window.
	 */
	protected HmapDir servicesRoot(HmapDir mirrorDir, String deviceURN) {
		return mirrorDir.resolveDirLocally(deviceURN);
	}

	/**
	 * For provider "a" and customer "b" the node is named "a<-->b". It starts alive, with its
	 * heartbeat set to the current time in milliseconds.
	 */
	public static HmapDir connectionInfo2GUIHmap(PRDConnection connInfo) {
		HmapDir conn = new HmapConnection(connInfo.getProviderURN().toString() + "<-->" + connInfo.getCustomerURN().toString());
		conn.addNode(new HmapLeaf("providerURN", connInfo.getProviderURN().toString()));
		conn.addNode(new HmapLeaf("customerURN", connInfo.getCustomerURN().toString()));
		conn.addNode(new HmapLeaf("heartbeat", Long.valueOf(System.currentTimeMillis())));
		conn.addNode(new HmapLeaf("isalive", "true"));
		return conn;
	}
	
	/**
	 * Records a directory whose name equals parentName. If several directories match, the last one
	 * pre-visited wins; if none match, getDir() returns null.
	 */
	private class FindParent extends HmapVisitor {

		private String parentName;
		private HmapDir returnDir = null;
		
		public FindParent(String parentName) {
			this.parentName = parentName;
		}

		public HmapDir getDir() {
			return returnDir;
		}
		
		public void preVisitDir(HmapDir dir) {
			if ( parentName.equals(dir.getName()) ) {
				returnDir = dir;
			}
		}
	}
	
	/**
	 * Returns one window per service, in list order; an empty list gives an empty array.
	 * Assemblies become HmapAssemblyWindow with isassembly "true", and every window starts with
	 * selector "0".
	 */
	public static HmapDir[] serviceList2guiHmap(PRDServiceList serviceList) {
		HmapDir[] services = new HmapDir[serviceList.getNumPRDService()];

		for ( int i = 0; i < serviceList.getNumPRDService(); i++) {
			PRDService tmpInfo = serviceList.getPRDService(i);
			if ( tmpInfo.isAssembly() ) {
				services[i] = new HmapAssemblyWindow(tmpInfo.getURN().toString());
				services[i].addNode(new HmapLeaf("isassembly", "true"));
			} else {
				services[i] = new HmapServiceWindow(tmpInfo.getURN().toString());
				services[i].addNode(new HmapLeaf("isassembly", "false"));
			}	
			HmapLeaf URN = new HmapLeaf("URN", tmpInfo.getURN().toString());
			HmapLeaf name = new HmapLeaf("name", tmpInfo.getName());
			HmapLeaf contentType = new HmapLeaf("contenttype", tmpInfo.getContentType());
			HmapLeaf role = new HmapLeaf("role", tmpInfo.getRole());
			HmapLeaf selector = new HmapLeaf("selector", "0");
			services[i].addNode(URN);
			services[i].addNode(name);
			services[i].addNode(role);
			services[i].addNode(contentType);
			services[i].addNode(selector);	
		}
		return services;
	}
	
	/**
	 * Builds a device window holding the name, the discovery selector, isalive "true" and a
	 * heartbeat of the current time in milliseconds.
	 */
	public static HmapDir deviceInfo2guiHmap(PRDDevice deviceInfo) {
		HmapDir rootDir = new HmapDeviceWindow(deviceInfo.getURN().toString());
		HmapLeaf name = new HmapLeaf("name", deviceInfo.getName());
		HmapLeaf selector = new HmapLeaf("selector", deviceInfo.getDiscoverySelector().toString());
		HmapLeaf isAlive = new HmapLeaf("isalive", "true");
		HmapLeaf heartbeat = new HmapLeaf("heartbeat", Long.valueOf(System.currentTimeMillis()));
		rootDir.addNode(name);
		rootDir.addNode(selector);
		rootDir.addNode(isAlive);
		rootDir.addNode(heartbeat);
		return rootDir;
	}
}
