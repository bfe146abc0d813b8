package ist.palcom.hgraph.manager;

import ist.palcom.base.HashMap;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.Value;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;

import java.util.Iterator;

import static ist.palcom.hgraph.KeyedQueues.*;

/**
 * Manager is an object that exports functionality that enables a remote node to
 * browse the hgraph. The functionality currently provided are change directory,
 * new node, remove node, set name and direcory listing. These functions maintain
 * a map to maintain state over the several events that are necessary for these
 * functions to work given the CMD-RET structure.
 * 
 */
public class HgraphManager implements IHgraphNode {

	private HgraphManagerReturnHandler managerReturnHandler;
	private HgraphManagerQueryHandler managerQueryHandler;
	private HgraphManagerInvokator managerInvokator;
	private PalcomScheduler scheduler;
	/**
	 * Blocking calls from this manager park their monitor here, keyed by the path the reply comes
	 * from plus the return command, e.g. "r#a" + CMD_RETURN_CD.
	 */
	private HashMap monitorMap;
	/**
	 * Query events from remote nodes wait here under the same kind of key until their return event
	 * arrives.
	 */
	private HashMap queryMap;
	
	protected HgraphNode _node = new HgraphNode("hgraphmanager");
	

	/**
	 * Both handlers send their events back into this manager, so they are registered on this
	 * node's FuncFunc before any call is made.
	 */
	public HgraphManager(PalcomScheduler scheduler) {
		this.scheduler = scheduler;
		monitorMap = new HashMap();
		queryMap = new HashMap();
		managerReturnHandler = new HgraphManagerReturnHandler(this);
		this.getFuncFunc().addHandler(managerReturnHandler, null);
		managerQueryHandler = new HgraphManagerQueryHandler(this);
		this.getFuncFunc().addHandler(managerQueryHandler, null);
		managerInvokator = new HgraphManagerInvokator(this);
		this.getFuncFunc().addInvokator(managerInvokator, null);
	}

	/**
	 * Changes current working directory
	 */
	public boolean cd(String path) {

		String sPath = path;

		if (path.equals("##") || path.equals("#")) {
			return true;
		}

		// "##" is relative to the root name: with root "r", "##a#b" becomes "r#a#b". A single "#"
		// is only stripped, so "#a#b" becomes "a#b".
		if (path.startsWith("##")) {
			sPath = (getPath().getPathArray()[0]).concat("#").concat(path.substring(2));
		} else if (path.startsWith("#")) {
			sPath = path.substring("#".length());
		} 
		if (sPath.length() == 0) {
			return true; // change directory to root
		}

		// For "r#a#b" this gives ["r","a","b"]: child "b" is checked on parent "r#a".
		String[] splitPath = sPath.split("#");
		
		System.out.println("len: " + splitPath.length);
		
		if (splitPath.length == 1) { // only matches root node
			if (sPath.equals(getPath().getPathArray()[0])) {
				return true;
			} else {
				return false;
			}
		} else {

			// Get name of child
			String name = splitPath[splitPath.length - 1];

			// Put together the path to the parent
			String[] newPath = new String[splitPath.length - 1];
			System.arraycopy(splitPath, 0, newPath, 0, splitPath.length - 1);

			HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
			Path tmp = new Path(newPath);

			// cmd_haschild on parent and see if child exists
			String key = tmp + HgraphManagerReturnHandler.CMD_RETURN_CD;
			System.out.println("Setting return key: " + key);
			// The monitor must be in the map before the command is sent, or returnEvent would find
			// no waiter and the call would block.
			enqueue(monitorMap, key, mon);
			HgraphEvent event = mon.invoke(tmp, "cmd_haschild",
					new Value("name", name), HgraphManagerReturnHandler.CMD_RETURN_CD);
			// returnEvent already removes an entry it matched, so here this is normally a no-op.
			discard(monitorMap, key, mon);

			
			if (event == null) {
				return false;
			}
			// The return value must be a Boolean; any other type throws ClassCastException.
			if (event != null && ((Boolean) event.getValue().getValue()) == true) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Adds a live view listener to the node specified by whichPath.
	 * 
	 * @param whichPath
	 *            path pointing to node that should be live viewed
	 * @param returnPath
	 *            - The path the live view events are returned to
	 */
	public void setLiveView(Path whichPath, Path returnPath) {
		
		// Each call adds a new listener that sends live view events to returnPath.
		this.getFuncFunc().getGenericInvokator().invoke("cmd_addlistener", whichPath, new Value("", new LiveViewListener(returnPath)));
	}

	public void unsetLiveView(Path whichPath, Path returnPath) {

		// Removal is by the listener name that all LiveViewListener instances share, not by
		// returnPath.
		this.getFuncFunc().getGenericInvokator().invoke("cmd_removelistener", whichPath, 
				new Value("", ist.palcom.hgraph.manager.LiveViewListener.name));
		
	}

	/**
	 * Returns a simple XML represenatation of the HgraphNode specified by path.
	 * That is the node and its direct children in an XML string.
	 */
	public String dir(String path) {

		String sPath = path;

		if (path.startsWith("##")) {
			sPath = (getPath().getPathArray()[0]).concat("#").concat(path.substring(2));
		} else if (path.startsWith("#")) {
			sPath = path.substring("#".length());
		}

		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);

		// dir, dirFull and dirRecursively share this key, so listings pending on one path wait in
		// one queue and are answered in the order they were sent.
		String key = tmp + HgraphManagerReturnHandler.CMD_RETURN_DIR;
		System.out.println("Setting return key: " + key);
		enqueue(monitorMap, key, mon);

		HgraphEvent event = mon.invoke(tmp, "cmd_print", HgraphManagerReturnHandler.CMD_RETURN_DIR);
		discard(monitorMap, key, mon);

		if (event != null) {
			return (String) event.getValue().getValue();
		}

		// A missing reply is reported as this text, not as null.
		return "Error reported from hgraphmanager";
	}

	/**
	 * Returns an XML representation of children down the subtree specified by
	 * path
	 */
	public String dirRecursively(String path) {
		String sPath = path;

		if (path.startsWith("##")) {
			sPath = (getPath().getPathArray()[0]).concat("#").concat(path.substring(2));
		} else if (path.startsWith("#")) {
			sPath = path.substring("#".length());
		}

		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);

		String key = tmp + HgraphManagerReturnHandler.CMD_RETURN_DIR;
		System.out.println("Setting return key: " + key);
		enqueue(monitorMap, key, mon);

		HgraphEvent event = mon.invoke(tmp, "cmd_print_recursively", HgraphManagerReturnHandler.CMD_RETURN_DIR);
		discard(monitorMap, key, mon);

		if (event != null) {
			return (String) event.getValue().getValue();
		}

		return "Error reported from hgraphmanager";
	}

	/**
	 * Returns a full XML represenatation of the HgraphNode specified by path.
	 * That is the node and its direct children in an XML string, including all attributes 
	 * of the node original node
	 */
	public String dirFull(String path) {

		String sPath = path;

		if (path.startsWith("##")) {
			sPath = (getPath().getPathArray()[0]).concat("#").concat(path.substring(2));
		} else if (path.startsWith("#")) {
			sPath = path.substring("#".length());
		}

		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);

		String key = tmp + HgraphManagerReturnHandler.CMD_RETURN_DIR;
		System.out.println("Setting return key: " + key);
		enqueue(monitorMap, key, mon);

		HgraphEvent event = mon.invoke(tmp, "cmd_print_full", HgraphManagerReturnHandler.CMD_RETURN_DIR);
		discard(monitorMap, key, mon);

		if (event != null) {
			return (String) event.getValue().getValue();
		}

		return "Error reported from hgraphmanager";
	}

	
	/**
	 * Returns the Integer from the reply, or -1 if no return event arrived.
	 */
	public int newNode(String path, String name) {
		String sPath = path;

		if(path.startsWith("##")){
			sPath = (getPath().getPathArray()[0]).concat("#").concat(path.substring(2));
		} else if (path.startsWith("#")) {
			sPath = path.substring("#".length());
		}

		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);

		String key = tmp + HgraphManagerReturnHandler.CMD_RETURN_NEWNODE;
		System.out.println("Setting return key: " + key);
		enqueue(monitorMap, key, mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_newchild", new Value("name",
				name), HgraphManagerReturnHandler.CMD_RETURN_NEWNODE);
		discard(monitorMap, key, mon);

		if (event != null) {
			return (Integer)event.getValue().getValue();
		}
		return -1;
	}

	/**
	 * Returns the Integer from the reply, or -1 if no return event arrived.
	 */
	public int removeNode(String path, String name) {
		String sPath = path;

		if (path.startsWith("##")) {
			sPath = (getPath().getPathArray()[0]).concat("#").concat(path.substring(2));
		} else if (path.startsWith("#")) {
			sPath = path.substring("#".length());
		}

		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);
		
		String key = tmp + HgraphManagerReturnHandler.CMD_RETURN_REMOVENODE;
		System.out.println("Setting return key: " + key);
		enqueue(monitorMap, key, mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_removechild", new Value("name",
				name), HgraphManagerReturnHandler.CMD_RETURN_REMOVENODE);
		discard(monitorMap, key, mon);

		if (event != null) {
			return (Integer) event.getValue().getValue();
		}

		return -1;
		
	}

	public int setNodeName(String path, String oldName, String newName) {

		String sPath = path;

		if(path.startsWith("##")){
			sPath = (getPath().getPathArray()[0]).concat("#").concat(path.substring(2));
		} else if (path.startsWith("#")) {
			sPath = path.substring("#".length());
		}
		
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		// The command goes to the node under its old name.
		Path tmp = new Path(oldName, Path.fromString(sPath).getPathArray());
		Path ret = new Path(newName, Path.fromString(sPath).getPathArray());
		ret.getPathArray()[ret.getPathArray().length - 1] = newName;
		
		// The key is built from the path ending in the new name, since the reply is matched on the
		// renamed node's path.
		String key = ret + HgraphManagerReturnHandler.CMD_RETURN_SETNAME;

		enqueue(monitorMap, key, mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_setname",
				new Value("name", newName), HgraphManagerReturnHandler.CMD_RETURN_SETNAME);
		discard(monitorMap, key, mon);

		if (event != null) {
			return (Integer) event.getValue().getValue();
		}

		return -1;
	}

	/**
	 * Passes a return event on to the monitor waiting for it, or returns it
	 * to the node whose query caused it.
	 * 
	 * @param event
	 *            - the received return event
	 */
	public void returnEvent(HgraphEvent event) {
		// The key is built the same way callers build theirs: the sender's path followed by the
		// return command.
		String tmp = event.getFromPath() + event.getCommand();
		System.out.println("Searching for return key: " + tmp);
		HgraphRetValMonitor mon = (HgraphRetValMonitor) dequeue(monitorMap, tmp);
		// Event was initiated by an invocator
		if (mon != null) {
			mon.retEvent(event);

		} else {
			// Event was initiated by a query
			HgraphEvent qEvent = (HgraphEvent) dequeue(queryMap, tmp);
			if (qEvent != null) { // If directly
				// The result is forwarded to the querying node with the return command it asked
				// for.
				this.getFuncFunc().getGenericInvokator().invoke(
						qEvent.getReturnCommand(),
						qEvent.getFromPath(),
						event.getValue());
			} else {
				// Fallback for queries registered under a "##" prefix, matched by command only.
				qEvent = (HgraphEvent) dequeue(queryMap, "##"+event.getCommand());
				if(qEvent != null) {
					this.getFuncFunc().getGenericInvokator().invoke(
							qEvent.getReturnCommand(),
							qEvent.getFromPath(),
							event.getValue());
				} else {
					System.out.println("Hgraph Manager cannot find returner for event: " + event);
				}
			}
		}
	}

	/**
	 * Method to query event
	 * 
	 * @param event
	 *            - Event to query
	 */
	public void queryEvent(HgraphEvent event) {

		Object o = event.getValue().getValue();

		if (o instanceof IHgraphNode) {

			IHgraphNode n = (IHgraphNode) o;
			Path p = (Path) n.getValueFunc().getValue("path").getValue();
			if (p != null) {

				if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_CD)) {
					// invokeHasChild asks p's parent, so the reply comes from the parent's path.
					String key = p.getParentPath() + HgraphManagerReturnHandler.CMD_RETURN_CD;
					enqueue(queryMap, key, event);
					managerInvokator.invokeHasChild(p);
				} else if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_DIR)) {
					String key = p + HgraphManagerReturnHandler.CMD_RETURN_DIR;
					enqueue(queryMap, key, event);
					managerInvokator.invokePrint(p);
				} else if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_DIRFULL)) {
					String key = p + HgraphManagerReturnHandler.CMD_RETURN_DIR;
					enqueue(queryMap, key, event);
					managerInvokator.invokePrintFull(p);
				} else if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_DIRRECURSIVE)) {
					String key = p + HgraphManagerReturnHandler.CMD_RETURN_DIR;
					enqueue(queryMap, key, event);
					managerInvokator.invokePrintFullRecursively(p);

				} else if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_NEWNODE)) {
					String name = (String) n.getValueFunc().getValue("name")
							.getValue();
					if (name != null) {
						String key = p + HgraphManagerReturnHandler.CMD_RETURN_NEWNODE;
						enqueue(queryMap, key, event);
						managerInvokator.invokeNewChild(p, new Value("name",
								name));
					}

				} else if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_REMOVENODE)) {
					String name = (String) n.getValueFunc().getValue("name")
							.getValue();
					if (name != null) {
						String key = p + HgraphManagerReturnHandler.CMD_RETURN_REMOVENODE;
						enqueue(queryMap, key, event);
						managerInvokator.invokeRemoveChild(p, new Value("name",
								name));
					}
				} else if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_SETNAME)) {

					String name = (String) n.getValueFunc().getValue("name")
							.getValue();

					if (name != null) {
						// The renamed node replies from its new path.
						String key = new Path(name, p.getParentPath().getPathArray()) + HgraphManagerReturnHandler.CMD_RETURN_SETNAME;
						enqueue(queryMap, key, event);
						managerInvokator.invokeSetName(p, new Value("name",
								name));
					}

				}
			}
		}
	}

	/**
	 * One monitor per blocking call. It holds the caller until retEvent delivers the reply, or
	 * until the helper finds that none came back.
	 */
	private class HgraphRetValMonitor extends Monitor {

		private Monitor.Condition valueAvailable = new Monitor.Condition();
		private HgraphEvent retEvent = null;
		private HelperThread ht;

		public HgraphRetValMonitor(PalcomScheduler scheduler) {
			super(scheduler);
		}

		public HgraphEvent invoke(Path path, String command, Value val,
				String retCommand) {

			// retEvent enters this same monitor, so the reply cannot be signalled before this
			// thread reaches await.
			enterMonitor();

			// Initialize the helper thread
			ht = new HelperThread(path, command, val, retCommand);
			ht.mon = this;

			// Would be more pretty to have the helper thread call this
			// function when done...
			HgraphManager.this.scheduler.scheduleThread(ht);
			// Wait until the return event has been set, or the command was sent and got no reply
			valueAvailable.await();

			exitMonitor();
			// The helper waits in waitEvent after sending, so it is ended here once the reply is
			// in.
			ht.terminate();
			return retEvent;
		}

		public HgraphEvent invoke(Path path, String command, String retCommand) {

			enterMonitor();
			ht = new HelperThread(path, command, retCommand);
			ht.mon = this;
			HgraphManager.this.scheduler.scheduleThread(ht);
			valueAvailable.await();
			exitMonitor();
			ht.terminate();
			return retEvent;
		}

		/**
		 * Called from returnEvent on another thread; wakes the caller blocked in invoke.
		 */
		public void retEvent(HgraphEvent event) {
			enterMonitor();
			try {
				this.retEvent = event;
				valueAvailable.causeAll();
			} finally {
				exitMonitor();
			}
		}

	}

	/**
	 * Sends the command on a scheduler thread, so the calling thread can wait in the monitor.
	 */
	private class HelperThread extends PalcomPriorityThread {

		private Path path;
		private String command, retCommand;
		private Value val;
		/** The monitor whose caller waits for the reply. */
		private HgraphRetValMonitor mon;

		public HelperThread(Path path, String command, String retCommand) {

			this.path = path;
			this.command = command;
			this.retCommand = retCommand;

		}

		public HelperThread(Path path, String command, Value val,
				String retCommand) {

			this.path = path;
			this.command = command;
			this.retCommand = retCommand;
			this.val = val;
		}

		public void run() {

			// A null value selects the invoke overload that takes no argument value.
			if (val == null) {

				HgraphManager.this.getFuncFunc().getGenericInvokator().invoke(
						command, this.path, retCommand);
			} else {

				HgraphManager.this.getFuncFunc().getGenericInvokator().invoke(
						command, this.path, retCommand, val);
			}

			// A reply comes back within the send and has woken the caller already. A caller still
			// waiting got none (no node at the path, or no handler) and wakes with a null event.
			mon.valueAvailable.causeAll();
			// Keeps the thread alive until the caller terminates it.
			waitEvent();

		}

	}

	public String getNodeName() {
		return _node.getNodeName();
	}

	public int setNodeName(String newName, Path callerPath) {
		return _node.setNodeName(newName, callerPath);
	}

	public Path getPath() {
		return _node.getPath();
	}

	public void updatePath() {
		_node.updatePath();
	}

	public boolean hasChildNamed(String name) {
		return _node.hasChildNamed(name);
	}

	public boolean isAncestorOf(IHgraphNode node) {
		return _node.isAncestorOf(node);
	}

	public int removeNodeChild(String nameToRemove, Path callerPath) {
		return _node.removeNodeChild(nameToRemove, callerPath);
	}

	public String toXML() {
		return _node.toXML();
	}

	public String toXMLFull() {
		return _node.toXMLFull();
	}

	public String toXMLRecursively() {
		return _node.toXMLRecursively();
	}

	public String toXMLFullRecursively() {
		return _node.toXMLFullRecursively();
	}

	public int setNodeParent(IHgraphNode newParent, Path callerPath) {
		return _node.setNodeParent(newParent, callerPath);
	}

	public int addNodeChild(IHgraphNode newChild, Path callerPath) {
		return _node.addNodeChild(newChild, callerPath);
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
