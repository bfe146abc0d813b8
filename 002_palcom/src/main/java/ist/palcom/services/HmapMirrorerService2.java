/*
 * Runs a mirroring service that owns an hmap tree with two child nodes: a mirrorer node and a
 * mirrorer communication node. Its service proxy has a "mirrorer" group holding MirrorOut and
 * MirrorIn commands, which carry identical eight-parameter lists. The constructor builds the tree
 * and routes incoming commands to the communication node's thread. start then adds a directory
 * named after the provider URN, records that directory's path and starts the communication node,
 * so the path getter returns null until start has run.
 */
package ist.palcom.services;

import ist.palcom.communication.HmapContentType;
import ist.palcom.device.DeviceContext;
import ist.palcom.hmap.HmapDir;
import ist.palcom.hmap.HmapMirrorer;
import ist.palcom.hmap.HmapMirrorerCommunication2;
import ist.palcom.hmap.HmapPath;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Group;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;

import java.io.IOException;

/**
 * the HmapMirrorer service
 */
public class HmapMirrorerService2 extends AbstractService {

	/**
	 * hmap tree root
	 */
	private HmapDir rootDir;
	/**
	 * path of hmap communication
	 */
	private HmapPath commPath = HmapPath.fromString("#root#mirrorercommunication#");
	/**
	 * path of hmap mirrorer
	 */
	private HmapPath mirrPath = HmapPath.fromString("#root#mirrorer#");
	/**
	 * my input mirror dir in the mirrorer
	 */
	private HmapPath localMirrPath;
	
	/**
	 * my service proxy
	 */
	private ServiceProxy serviceProxy;
	
	/**
	 * the hmap mirrorer commands
	 */
	private HmapMirrorer hmapMirrorer;
	
	/**
	 * the hmap communication for mirroring
	 */
	private HmapMirrorerCommunication2 hmapMirrorerCommunication;
	
	/**
	 * constructor
	 * 
	 * @param context
	 * @param urnLeaf
	 * @param serviceName
	 * @param mirrorRole
	 * @throws IOException
	 */
	public HmapMirrorerService2(DeviceContext context, String urnLeaf, String serviceName, String mirrorRole) throws IOException {
		// createServiceProxy is static because it must run before the superclass constructor; the
		// proxy id is the urnLeaf string.
		super(context, urnLeaf, serviceName, createServiceProxy(urnLeaf));

		//new hmap root
		rootDir = new HmapDir("root");

		// Cached only after super has stored the proxy, because the communication node below needs
		// it.
		serviceProxy = getServiceProxy();

		// create the mirrorer controls
		hmapMirrorer = new HmapMirrorer(commPath);
		// The mirrorer node is given commPath, while the communication node below is given
		// mirrPath.
		rootDir.addNode(hmapMirrorer);

		//create mirrorer communication controls
		hmapMirrorerCommunication = new HmapMirrorerCommunication2(context, mirrPath, serviceProxy, mirrorRole);
		rootDir.addNode(hmapMirrorerCommunication);

		// Every incoming command on this proxy is delivered to the communication node's thread.
		getServiceProxy().addInCommandReceiver(hmapMirrorerCommunication.getCommThread());
	}

	/**
	 * start
	 */
	@Override
	public void start() throws IOException {
		super.start();		
		// The new directory's name is the provider URN string; the next line builds its full path
		// from the same string to look it up in rootDir.
		hmapMirrorer.addNode(new HmapDir(serviceProxy.getProviderURN().toString()));		
		localMirrPath = rootDir.resolveDir("#root#mirrorer#" + serviceProxy.getProviderURN().toString()).getPath();
		// The communication node starts last, after localMirrPath has been set.
		hmapMirrorerCommunication.start();
	}

	/**
	 * @return the hmapRoot
	 */
	public HmapDir getHmapRoot() {
		return rootDir;
	}

	/**
	 * @return commPath
	 */
	public HmapPath getCommPath() {
		return commPath;
	}

	/**
	 * @return mirrPath
	 */
	public HmapPath getMirrPath() {
		return mirrPath;
	}

	/**
	 * @return localMirrPath
	 */
	public HmapPath getLocalMirrPath() {
		// Stays null until start has resolved the per-provider directory.
		return localMirrPath;
	}
	
	/**
	 * @return the service proxy with the inbound and outbound mirror commands
	 */
	private static ServiceProxy createServiceProxy(String id) {
		ServiceProxy serviceProxy = new ServiceProxy(id);

		Group commandGroup = new Group("mirrorer");

		Command inboundMirrorEvents = new Command("MirrorIn", "in");
		inboundMirrorEvents.addParamAndInfo(new Param("commandID", "text/plain"));
		inboundMirrorEvents.addParamAndInfo(new Param("fromURN", "text/plain"));
		inboundMirrorEvents.addParamAndInfo(new Param("toURN", "text/plain"));
		inboundMirrorEvents.addParamAndInfo(new Param("messageID", "text/plain"));
		inboundMirrorEvents.addParamAndInfo(new Param("chunkID", "text/plain"));
		inboundMirrorEvents.addParamAndInfo(new Param("mirrorcommand", "text/plain"));
		inboundMirrorEvents.addParamAndInfo(new Param("path", "text/plain"));
		// Only the data parameter uses the hmap content type; the other seven are plain text.
		inboundMirrorEvents.addParamAndInfo(new Param("data", HmapContentType.get()));

		Command outboundMirrorEvents = new Command("MirrorOut", "out");
		outboundMirrorEvents.addParamAndInfo(new Param("commandID", "text/plain"));
		outboundMirrorEvents.addParamAndInfo(new Param("fromURN", "text/plain"));
		outboundMirrorEvents.addParamAndInfo(new Param("toURN", "text/plain"));
		outboundMirrorEvents.addParamAndInfo(new Param("messageID", "text/plain"));
		outboundMirrorEvents.addParamAndInfo(new Param("chunkID", "text/plain"));
		outboundMirrorEvents.addParamAndInfo(new Param("mirrorcommand", "text/plain"));
		outboundMirrorEvents.addParamAndInfo(new Param("path", "text/plain"));
		outboundMirrorEvents.addParamAndInfo(new Param("data", HmapContentType.get()));
		
		// Out is added before in; apart from the direction, the two commands are built the same
		// way.
		commandGroup.addControlItemAndInfo(outboundMirrorEvents);
		commandGroup.addControlItemAndInfo(inboundMirrorEvents);

		serviceProxy.addControlItemAndInfo(commandGroup);

		return serviceProxy;
	}
	
}
