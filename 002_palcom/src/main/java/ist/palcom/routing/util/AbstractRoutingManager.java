package ist.palcom.routing.util;

import ist.palcom.collections.LinearMap;
import ist.palcom.collections.LinkedList;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.RoutingManager;
import ist.palcom.routing.util.messages.AbstractRoutingMessage;

import java.util.Iterator;

/**
 * Base class for RoutingManager classes. This class delegates message
 * operations to a MediaManager and passes incoming routing messages to
 * its subclasses.
 * 
 * @see ist.palcom.mal.MediaManager
 * @see RoutingManager
 * 
 */
public abstract class AbstractRoutingManager implements RoutingManager {

	/*
	 * the internal MediaManager. all message operations are redirected to this
	 * instance.
	 */
	protected final MediaManager manager;

	protected PalcomScheduler scheduler;

	protected PalcomThread recieverThread;

	protected RoutingPubSubManager pubSubManager;

	protected LinearMap registeredThreads;

	/*
	 * Node information for Hgraph; node operations are delegated to it.
	 */
	protected HgraphNode _node;

	/*
	 * Thread which handles messages
	 */
	private MessageThread internalThread;

	private URL deviceURL;
	private URN deviceURN;
	private Selector deviceSelector;

	/**
	 * Step order matters: fields are set and the message thread scheduled before _node is created,
	 * and startRouting() runs last.
	 */
	public AbstractRoutingManager(PalcomScheduler scheduler,
			MediaManager manager, RoutingPubSubManager pubSubManager, URN deviceURN) {
		// MAL manager
		this.scheduler = scheduler;
		this.manager = manager;
		this.pubSubManager = pubSubManager;
		this.deviceURN = deviceURN;

		// create internal thread
		internalThread = new MessageThread();

		// create registered communication managers map
		registeredThreads = new LinearMap();

		// start internal thread
		scheduler.scheduleThread(internalThread);

		/*
		 * Initialize this object to a node in a Hgraph named "routing manager"
		 */
		this._node = new HgraphNode("routing manager");
		
		// This runs inside the superclass constructor, before subclass field initializers and
		// constructor body. startRouting() must not rely on state those set.
		startRouting();
	}

	/**
	 * This method handles a routing message. Each subclass should implement its
	 * own strategy handling routing messages.
	 * 
	 * @see ist.palcom.routing.util.messages.AbstractRoutingMessage
	 * 
	 * @param message
	 *            routing message which contains routing information
	 */
	protected abstract void handleRoutingMessage(AbstractRoutingMessage message);

	/**
	 * This method initiate routing strategy. For instance, it is used to start
	 * distance vector routing threads.
	 */
	protected abstract void startRouting();

	/**
	 * Sends a message from the given sender to the given destination.
	 * Implemented by subclasses.
	 */
	public abstract boolean send(Message message, URN senderDeviceID,
			Selector senderSelector, URN destinationDeviceID,
			Selector destinationSelector);

	/**
	 * This unsupported operation.
	 */
	public URL startReceiving(PalcomThread receiver) {
		// Always returns null, so callers get no URL from this manager.
		return null;
	}

	/**
	 * This unsupported operation.
	 */
	public void stopReceiving(Selector url) {
	}

	/**
	 * This unsupported operation.
	 */
	public void stopReceiving(PalcomThread receiver) {
	}

	/**
	 * Only the media manager is stopped; the internal message thread is not touched here.
	 */
	public void stop() {
		manager.stop();
	}

	public URN getRoutingURN() {
		return deviceURN;
	}
	
	public Selector getRoutingSelector() {
		return deviceSelector;
	}

	/**
	 * This overload bypasses routing and hands the message straight to the media manager.
	 */
	public boolean send(Message message, String receiverDeviceID) {
		return manager.send(message, receiverDeviceID);
	}

	public void addErrorHandler(PalcomThread thread) {
		manager.addErrorHandler(thread);
	}

	public void setLocalDeviceCache(String localDeviceCache) {
		manager.setLocalDeviceCache(localDeviceCache);
	}

	public String getLocalDeviceCache() {
		return manager.getLocalDeviceCache();
	}

	public void setLocalDeviceID(String localDeviceID) {
		manager.setLocalDeviceID(localDeviceID);
	}

	public void setLocalStatusFlag(byte statusFlag) {
		manager.setLocalStatusFlag(statusFlag);
	}

	public void setLocalStatusFlag(int statusFlag) {
		// The cast keeps only the low 8 bits, e.g. 300 becomes 44 and 255 becomes -1.
		manager.setLocalStatusFlag((byte) statusFlag);
	}

	public void setLocalDiscoveryVersion(String version) {
		manager.setLocalDiscoveryVersion(version);
	}

	public void setDiscoverySelector(Selector discoverySelector) {
		manager.setDiscoverySelector(discoverySelector);
	}

	public void sendBroadcast(Message message) {
		manager.sendBroadcast(message);
	}

	public void sendHeartAttack() {
		manager.sendHeartAttack();
	}

	/**
	 * This method allows the caller to register itself as a listener to the
	 * underlying media manager
	 */

	public void registerAsListener(PalcomThread communicationManager) {
		// The internal thread listens to the media manager and passes on what is not routing.
		recieverThread = communicationManager;
		manager.registerAsListener(internalThread);
	}

	public void registerForHeartBeats(PalcomThread resourceManager) {
		manager.registerForHeartBeats(resourceManager);
	}

	public void sendHeartBeat(boolean isHeartBeatAck) {
		// Heartbeats are always sent with a new empty list.
		manager.sendHeartBeat(isHeartBeatAck, new LinkedList());
	}

	public void unregisterDevice(String deviceID) {
		manager.unRegisterDevice(deviceID);
	}

	/**
	 * Internal thread that handles remote messages.
	 */
	private class MessageThread extends PalcomPriorityThread {

		/**
		 * These fields keep the last event and message between iterations; only this thread reads
		 * or writes them.
		 */
		private Message msg = null;

		private Event event = null;
		
		private AbstractRoutingMessage routingMessage = null;

		MessageThread() {
		}

		// main loop of the thread
		@Override
		public void run() {
			// Runs forever. Only MessageEvents are handled; periodic and all other events are
			// ignored.
			while (true) {
				// wait for event
				event = waitEvent();
				// if message event

				if (event instanceof MessageEvent) {
					msg = ((MessageEvent) event).getMessage();
					

					// A null result means the message is not a routing message.
					routingMessage = AbstractRoutingMessage.getRoutingMessage(msg);
					if(routingMessage != null){
						// Subclass handling runs on this single thread, one message at a time, so
						// handlers must not block.
						handleRoutingMessage(routingMessage);
					} else {
						recieverThread.putEvent(event);
					}

				} else if (event instanceof PeriodicEvent) {

				}
			}
		}
	}

	/**
	 * Gets the node's name.
	 * @return Returns the node's name.
	 */
	public String getNodeName() {
		return _node.getNodeName();
	}

	/**
	 * Sets the node's name.
	 * @return the result of the underlying node's setNodeName.
	 */
	public int setNodeName(String nameRequest) {
		return _node.setNodeName(nameRequest);
	}

	/**
	 * Returns the node's path in the Hgraph.
	 */
	public Path getPath () {
		return _node.getPath();
	}

	/**
	 * Updates the node's path in the Hgraph.
	 */
	public void updatePath() {
		_node.updatePath();
	}

	/**
	 * This and the following Hgraph methods forward unchanged to the _node created in the
	 * constructor.
	 */
	public boolean hasChildNamed(String otherName) {
		return _node.hasChildNamed(otherName);
	}

	public boolean isAncestorOf(IHgraphNode node) {
		return _node.isAncestorOf(node);
	}

	public int removeNodeChild(String name) {
		return _node.removeNodeChild(name);
	}

	public String toStringSimple() {
		return _node.toStringSimple();
	}

	public String toStringFull() {
		return _node.toStringFull();
	}

	public String toStringRecursively(int level) {
		return _node.toStringRecursively(level);
	}

	public String toStringFullRecursively(int level) {
		return _node.toStringFullRecursively(level);
	}

	public int setNodeParent(IHgraphNode newParent) {
		return _node.setNodeParent(newParent);
	}

	public int addNodeChild(IHgraphNode child) {
		return _node.addNodeChild(child);
	}

	public SiblingFunc getSiblingFunc() {
		return _node.getSiblingFunc();
	}

	public ValueFunc getValueFunc() {
		return _node.getValueFunc();
	}

	public FuncFunc getFuncFunc() {
		return _node.getFuncFunc();
	}

	public IHgraphNode getNodeParent() {
		return _node.getNodeParent();
	}

	public Iterator getChildIterator() {
		return _node.getChildIterator();
	}

}
