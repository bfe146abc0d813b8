package ist.palcom.services;

import ist.palcom.communication.HmapContentType;
import ist.palcom.device.DeviceContext;
import ist.palcom.hmap.HmapDir;
import ist.palcom.hmap.HmapMirrorer;
import ist.palcom.hmap.HmapMirrorerCommunication;
import ist.palcom.hmap.HmapPath;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Group;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;

import java.io.IOException;

/**
 * Holds an Hmap tree named "root" with a mirrorer node and a communication node. Peers exchange
 * mirror events through the "mirrorer" command group declared below.
 */
public class HmapMirrorerService extends AbstractService {

	private HmapDir 						rootDir;
	
	private HmapPath						commPath = HmapPath.fromString("#root#mirrorercommunication#");
	private HmapPath						mirrPath = HmapPath.fromString("#root#mirrorer#");
	private HmapPath						localMirrPath;
	
	private ServiceProxy					serviceProxy;
	private HmapMirrorer					hmapMirrorer;
	private HmapMirrorerCommunication		hmapMirrorerCommunication;
	
	/**
	 * Creates a new HmapMirrorerService.
	 * @param context The DeviceContext for this device.
	 * @param urnLeaf The local part of the URN for this devices HmapMirrorerService.
	 * @param serviceName The name of this devices HMapMirrorerService.
	 * @param mirrorRole The role of this device as a Hmap mirrorer.
	 * 
	 * @throws IOException
	 */
	public HmapMirrorerService(DeviceContext context, String urnLeaf, String serviceName, String mirrorRole) throws IOException {
		// The proxy is built by a static method because it has to exist before super() runs, when
		// no instance is available yet.
		super(context, urnLeaf, serviceName, createServiceProxy(urnLeaf));
		
		this.rootDir = new HmapDir("root");

		serviceProxy = getServiceProxy();
		
		// The mirrorer node receives commPath, while the communication node below receives
		// mirrPath.
		hmapMirrorer = new HmapMirrorer(commPath);
		rootDir.addNode(hmapMirrorer);
		
		hmapMirrorerCommunication = new HmapMirrorerCommunication(context, mirrPath, serviceProxy, mirrorRole);
		rootDir.addNode(hmapMirrorerCommunication);
		
		// Inbound commands on this service are delivered to the communication thread.
		getServiceProxy().addInCommandReceiver(hmapMirrorerCommunication.getCommThread());
	}

	@Override
	public void start() throws IOException {
		super.start();

		// The directory named after the provider URN is added only in start(), so localMirrPath
		// stays null until start() has run. The path string assumes the mirrorer node is reachable
		// at "#root#mirrorer#".
		hmapMirrorer.addNode(new HmapDir(serviceProxy.getProviderURN().toString()));
		localMirrPath = rootDir.resolveDir("#root#mirrorer#" + serviceProxy.getProviderURN().toString()).getPath();
		// Communication starts last, once the local mirror directory exists.
		hmapMirrorerCommunication.start();
	}
	
	/**
	 * Method for retrieving the Hmapmirrorers root directory.
	 * @return Root Hmap directory.
	 */
	public HmapDir getHmapRoot() {
		return rootDir;
	}

	/**
	 * Method for retrieving the Hmap path to the Hmapmirrorers communication Service.
	 * @return HmapPath.
	 */
	public HmapPath getCommPath() {
		return commPath;
	}

	/**
	 * Method for retrieving the Hmap path to the Hmapmirrorers mirror directory.
	 * @return HmapPath.
	 */
	public HmapPath getMirrPath() {
		return mirrPath;
	}

	/**
	 * Method for retrieving the local Hmap path to the mirrored subtree by the mirrorer (where remote mirrors are kept).
	 * @return The local HmapPath.
	 */
	public HmapPath getLocalMirrPath() {
		return localMirrPath;
	}
	
	/**
	 * Declares outbound and inbound event commands plus a SyncIn/SyncOut pair. Each pair carries
	 * identical parameters, with parameters and data in the Hmap content type.
	 */
	private static ServiceProxy createServiceProxy(String id) {
		ServiceProxy serviceProxy = new ServiceProxy(id);

		Group commandGroup = new Group("mirrorer");
			Command outboundMirrorEvents = new Command("Outbound", "out");
			outboundMirrorEvents.addParamAndInfo(new Param("URN", "text/plain"));
			outboundMirrorEvents.addParamAndInfo(new Param("path", "text/plain"));
			outboundMirrorEvents.addParamAndInfo(new Param("command", "text/plain"));
			outboundMirrorEvents.addParamAndInfo(new Param("parameters", HmapContentType.get()));
			Command inboundMirrorEvents = new Command("Inbound", "in");
			inboundMirrorEvents.addParamAndInfo(new Param("URN", "text/plain"));
			inboundMirrorEvents.addParamAndInfo(new Param("path", "text/plain"));
			inboundMirrorEvents.addParamAndInfo(new Param("command", "text/plain"));
			inboundMirrorEvents.addParamAndInfo(new Param("parameters", HmapContentType.get()));

			Command syncIn = new Command("SyncIn", "in");
			syncIn.addParamAndInfo(new Param("URN", "text/plain"));
			syncIn.addParamAndInfo(new Param("command", "text/plain"));
			syncIn.addParamAndInfo(new Param("data", HmapContentType.get()));
			syncIn.addParamAndInfo(new Param("counter", "text/plain"));
			Command syncOut = new Command("SyncOut", "out");
			syncOut.addParamAndInfo(new Param("URN", "text/plain"));
			syncOut.addParamAndInfo(new Param("command", "text/plain"));
			syncOut.addParamAndInfo(new Param("data", HmapContentType.get()));
			syncOut.addParamAndInfo(new Param("counter", "text/plain"));

			commandGroup.addControlItemAndInfo(outboundMirrorEvents);
			commandGroup.addControlItemAndInfo(inboundMirrorEvents);
			commandGroup.addControlItemAndInfo(syncIn);
			commandGroup.addControlItemAndInfo(syncOut);
			serviceProxy.addControlItemAndInfo(commandGroup);

		return serviceProxy;
	}
}
