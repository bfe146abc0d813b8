/*
 * Publishes an hmap tree through a service whose interface is one "mirrorer" group holding a
 * MirrorIn and a MirrorOut command. The constructor builds a "root" dir holding an HmapMirrorer
 * and an HmapMirrorerCommunication2, and passes the proxy's incoming commands to the communication
 * thread. start() adds a dir named by the provider URN under the mirrorer, records its path and
 * then starts the communication. Callers read getHmapRoot() at any time, but getLocalMirrPath()
 * only after start().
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

public class HmapMirrorerService2 extends AbstractService {

	/**
	 * Root of the tree: both mirrorer nodes are its children, and the local mirror path is
	 * resolved from it.
	 */
	private HmapDir 						rootDir;
	
	private HmapPath						commPath = HmapPath.fromString("#root#mirrorercommunication#");
	private HmapPath						mirrPath = HmapPath.fromString("#root#mirrorer#");
	/**
	 * Null until start() sets it; a provider URN "u" gives the path resolved from
	 * "#root#mirrorer#u".
	 */
	private HmapPath						localMirrPath;
	
	private ServiceProxy					serviceProxy;
	private HmapMirrorer					hmapMirrorer;
	private HmapMirrorerCommunication2		hmapMirrorerCommunication;
	
	public HmapMirrorerService2(DeviceContext context, String urnLeaf, String serviceName, String mirrorRole) throws IOException {
		// The proxy is built by a static method, since no instance method may run before the super
		// constructor call.
		super(context, urnLeaf, serviceName, createServiceProxy(urnLeaf));
		
		this.rootDir = new HmapDir("root");

		serviceProxy = getServiceProxy();
		
		hmapMirrorer = new HmapMirrorer(commPath);
		rootDir.addNode(hmapMirrorer);
		
		hmapMirrorerCommunication = new HmapMirrorerCommunication2(context, mirrPath, serviceProxy, mirrorRole);
		rootDir.addNode(hmapMirrorerCommunication);
		
		// Incoming commands on the proxy go to the communication's thread.
		getServiceProxy().addInCommandReceiver(hmapMirrorerCommunication.getCommThread());
	}

	@Override
	public void start() throws IOException {
		super.start();

		// This provider's dir is added before its path is resolved below, and both happen before
		// the communication starts.
		hmapMirrorer.addNode(new HmapDir(serviceProxy.getProviderURN().toString()));
		localMirrPath = rootDir.resolveDir("#root#mirrorer#" + serviceProxy.getProviderURN().toString()).getPath();
		hmapMirrorerCommunication.start();
	}

	public HmapDir getHmapRoot() {
		return rootDir;
	}

	public HmapPath getCommPath() {
		return commPath;
	}

	public HmapPath getMirrPath() {
		return mirrPath;
	}

	public HmapPath getLocalMirrPath() {
		return localMirrPath;
	}
	
	/**
	 * Both commands carry the same eight parameters in the same order, data in the hmap content
	 * type and the rest as plain text; MirrorOut joins the group before MirrorIn.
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
			commandGroup.addControlItemAndInfo(outboundMirrorEvents);
			commandGroup.addControlItemAndInfo(inboundMirrorEvents);
			serviceProxy.addControlItemAndInfo(commandGroup);

		return serviceProxy;
	}
}
