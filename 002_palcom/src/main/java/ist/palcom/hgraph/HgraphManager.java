package ist.palcom.hgraph;

import ist.palcom.base.HashMap;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;

import java.util.Iterator;

import static ist.palcom.hgraph.KeyedQueues.*;

/**
 * The HgraphManager is the main gate of invocation calls to the hgraph.
 * It provides the Function cd, Function dir and functions for manipulating
 * the hgraph. Further more one
 * can ask an instance of this class to query a certain path to the hgraph
 * and it will assist by invoking appropriate Hgraphevents to resolve the query.
 */
public class HgraphManager implements IHgraphNode, IHgraphManager {

	private HgraphManagerReturnHandler managerReturnHandler;
	private HgraphManagerQueryHandler managerQueryHandler;
	private PalcomScheduler scheduler;
	/**
	 * Blocking calls waiting for a reply, keyed by the target path's string followed by the return
	 * command and queued in order of sending. An entry exists from just before the request is sent until the reply arrives or the
	 * call returns.
	 */
	private HashMap monitorMap;
	/**
	 * Queries received as events, keyed like monitorMap. Each entry queues the original events in
	 * arrival order so each reply can be forwarded to its sender.
	 */
	private HashMap queryMap;
	
	/**
	 * The HgraphNode field for the internal node.
	 */	
	protected HgraphNode _node;
	
	/**
	 * Constructs an HgraphManager.
	 * @param scheduler
	 */
	public HgraphManager(PalcomScheduler scheduler) {
		super();
		_node = new HgraphNode("hgraphmanager");
		this.scheduler = scheduler;
		monitorMap = new HashMap();
		queryMap = new HashMap();
		managerReturnHandler = new HgraphManagerReturnHandler(this);
		// Both handlers sit on this node's own FuncFunc, so replies and queries addressed to the
		// manager's path reach returnEvent and queryEvent.
		getFuncFunc().addHandler(managerReturnHandler);
		managerQueryHandler = new HgraphManagerQueryHandler(this);
		getFuncFunc().addHandler(managerQueryHandler);
	}

	/**
	 * Implements the function Cd(string). So if one invokes hgraphmanager.cd(...)
	 * it calls this method.
	 * @param path
	 * @return
	 */
	public boolean cd(String path) {
		
		String sPath = path;
		// "#" and "##" name the root and always succeed without sending an event.
		if (path.equals("##") || path.equals("#")) {
			return true;
		} else if (path.startsWith("##")) {
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		} else if (path.startsWith("#")) {
			sPath = sPath.substring("#".length());
		}
		
		if (sPath.length() == 0) {
			return true;
		}
		
		String[] splitPath = sPath.split("#");
		System.out.println("len: " + splitPath.length);
		// A one-element path is answered locally. It exists only if it equals the first element of
		// this manager's path.
		if (splitPath.length == 1) {
			if (sPath.equals(getPath().getPathArray()[0])) {
				return true;
			}
			return false;
		}
		// The last element is checked as a child of the path formed by the rest. For "root#a#b",
		// "root#a" is asked for a child named "b".
		String name = splitPath[splitPath.length - 1];

		String[] newPath = new String[splitPath.length - 1];
		System.arraycopy(splitPath, 0, newPath, 0, splitPath.length - 1);

		
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = new Path(newPath);
		String key = tmp+ HgraphManagerHandler.CMD_RETURN_CD;
		System.out.println("Setting return key: " + key);
		// The monitor must be registered before invoke sends the request. Otherwise a reply
		// arriving first would find no waiter in returnEvent.
		enqueue(monitorMap, key, mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_haschild", new Value("name", name), 
				HgraphManagerHandler.CMD_RETURN_CD, this);
		// returnEvent normally removes the entry already; removing it again leaves the map clear
		// however invoke returned.
		discard(monitorMap, key, mon);
		
		// A null event and a false value both report that the node does not exist.
		if (event != null && ((Boolean)event.getValue().getValue()).booleanValue() == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Implements the function dir(String).
	 * @param path
	 * @return
	 */
	public String dir(String path) {
		
		String sPath = path;
		if (path.startsWith("##")) {
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		} else if (path.startsWith("#")) {
			sPath = sPath.substring("#".length());
		}
		
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);
		// dir, dirRecursively and dirFull share CMD_RETURN_DIR, so calls on the same path build
		// the same key.
		String key = tmp+ HgraphManagerHandler.CMD_RETURN_DIR;
		System.out.println("Setting return key: " + key);
		enqueue(monitorMap, key, mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_print",HgraphManagerHandler.CMD_RETURN_DIR, this);
		discard(monitorMap, key, mon);
		
		// Without a reply event, the error text is returned in place of the listing.
		if (event != null) {
			 return (String)event.getValue().getValue();
		}
		return "Error reported from hgraphmanager";
	}

	/**
	 * Implements the fuction dirRecursively(String)
	 * This method lists the whole subtree with the given
	 * path decending as node
	 * @param path
	 * @return
	 */
	public String dirRecursively(String path) {
		String sPath = path;
		if (path.startsWith("##")) {
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		} else if (path.startsWith("#")) {
			sPath = sPath.substring("#".length());
		}
		
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);
		String key = tmp+ HgraphManagerHandler.CMD_RETURN_DIR;
		System.out.println("Setting return key: " + key);
		enqueue(monitorMap, key, mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_print_recursively",HgraphManagerHandler.CMD_RETURN_DIR, this);
		discard(monitorMap, key, mon);
		
		if (event != null) {
			 return (String)event.getValue().getValue();
		}
		return "Error reported from hgraphmanager";
	}

	/**
	 * Implements the function dirFull(path)
	 * @param path
	 * @return
	 */
	public String dirFull(String path) {
		
		String sPath = path;
		if (path.startsWith("##")) {
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		} else if (path.startsWith("#")) {
			sPath = sPath.substring("#".length());
		}
		
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);
		String key = tmp+ HgraphManagerHandler.CMD_RETURN_DIR;
		System.out.println("Setting return key: " + key);
		enqueue(monitorMap, key, mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_print_full",HgraphManagerHandler.CMD_RETURN_DIR, this);
		discard(monitorMap, key, mon);
		
		if (event != null) {
			 return (String)event.getValue().getValue();
		}
		return "Error reported from hgraphmanager";
		
	}

	/**
	 * Implements newNode(String, String)
	 * @param path
	 * @param name
	 * @return
	 */
	public int newNode(String path, String name) {

		String sPath = path;
		if (path.startsWith("##")) {
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		} else if (path.startsWith("#")) {
			sPath = sPath.substring("#".length());
		}
		
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);
		String key = tmp+ HgraphManagerHandler.CMD_RETURN_NEWNODE;
		System.out.println("Setting return key: " + key);
		enqueue(monitorMap, key, mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_newchild",new Value("name", name), 
				HgraphManagerHandler.CMD_RETURN_NEWNODE, this);
		discard(monitorMap, key, mon);
		
		// -1 means no reply event arrived.
		if (event != null) {
			 return ((Integer)event.getValue().getValue()).intValue();
		}
		return -1;
	}

	/**
	 * Implements removeNode(String, String)
	 * @param path
	 * @param name
	 * @return
	 */
	public int removeNode(String path, String name) {
		
		String sPath = path;
		if (path.startsWith("##")) {
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		} else if (path.startsWith("#")) {
			sPath = sPath.substring("#".length());
		}
		
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);
		String key = tmp+ HgraphManagerHandler.CMD_RETURN_REMOVENODE;
		System.out.println("Setting return key: " + key);
		enqueue(monitorMap, key, mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_removechild",new Value("name", name), 
				HgraphManagerHandler.CMD_RETURN_REMOVENODE, this);
		discard(monitorMap, key, mon);
		
		if (event != null) {
			 return ((Integer)event.getValue().getValue()).intValue();
		}
		return -1;
	}

	/**
	 * Implements setNodeName(String, String, String)
	 * @param path
	 * @param oldName
	 * @param newName
	 * @return
	 */
	public int setNodeName(String path, String oldName, String newName) {
		String sPath = path;
		if (path.startsWith("##")) {
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		} else if (path.startsWith("#")) {
			sPath = sPath.substring("#".length());
		}
		
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		// The request goes to the node under its old name, built from the path plus oldName.
		Path tmp = new Path(oldName, Path.fromString(sPath).getPathArray());
		Path ret = new Path(newName, Path.fromString(sPath).getPathArray());
		ret.getPathArray()[ret.getPathArray().length-1] = newName;
		// The key is built with newName where tmp has oldName. A reply is therefore matched only
		// if its sender path carries the new name.
		String key = ret + HgraphManagerHandler.CMD_RETURN_SETNAME;
		enqueue(monitorMap, key, mon);
		
		HgraphEvent event = mon.invoke(tmp, "cmd_setname",new Value("name", newName), 
				HgraphManagerHandler.CMD_RETURN_SETNAME, this);
		discard(monitorMap, key, mon);
		
		if (event != null) {
			 return ((Integer)event.getValue().getValue()).intValue();
		}
		return -1;
	}

	/**
	 * This method is called from the HgraphManagerReturnHandler upon arrival of and Hgraphevent with
	 * the command field matching any of the returnMessages for any of the implemented functions of the
	 * HgraphManager.
	 * @param event
	 */
	public void returnEvent(HgraphEvent event) {
		// Replies are matched by sender path plus command, so a reply must come from exactly the
		// path the request went to.
		String tmp = event.getFromPath()+event.getCommand();
		System.out.println("Searching for return key: " + tmp);
		// Blocking callers are checked before forwarded queries; a key present in both maps is
		// delivered to the monitor only.
		HgraphRetValMonitor mon = (HgraphRetValMonitor)dequeue(monitorMap, tmp);
		if (mon != null) {
			// The entry is removed before waking the caller, so a second reply with the same key
			// does not reach it.
			mon.retEvent(event);
		}else{
			HgraphEvent qEvent = (HgraphEvent) dequeue(queryMap, tmp);
			if(qEvent != null){
				// Only the reply's value is forwarded, to the query sender's path, under the
				// return command that sender named.
				qEvent.getFromPath().invoke(qEvent.getReturnCommand(),
						event.getValue(),this);
			}else{
				// A reply with no matching key is dropped after this message.
				System.out.println("Hgraph Manager cannot find returner for event: " + event);
			}
		}
	}
	
	/**
	 * Handles query events from HgraphManagerQueryHandler. The event value must be an IHgraphNode
	 * holding a "path" value, plus "name" for newnode, rmnode and setname. Any other value, a
	 * missing path or name, or an unknown command sends nothing and stores no entry. This returns
	 * at once; returnEvent forwards the answer later.
	 */
	public void queryEvent(HgraphEvent event){
		Object o = event.getValue().getValue();
		if(o instanceof IHgraphNode){
			IHgraphNode n = (IHgraphNode) o;
			Path p = (Path)valueOf(n, "path");
			if(p!= null){
				if(event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_CD)){
					// As in cd, the parent is asked for a child named by the last fragment, so
					// the reply comes from the parent's path.
					String key = p.getParentPath() + HgraphManagerHandler.CMD_RETURN_CD;
					// Stored before invoke so a reply arriving during the send finds the entry.
					enqueue(queryMap, key, event);
					p.getParentPath().invoke("cmd_haschild", new Value("name", p.getPathArray()[p.getLength() - 1]),
							HgraphManagerHandler.CMD_RETURN_CD,this);
				}else if(event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_DIR)){
					String key = p + HgraphManagerHandler.CMD_RETURN_DIR;
					enqueue(queryMap, key, event);
					p.invoke("cmd_print",HgraphManagerHandler.CMD_RETURN_DIR,this);
				}else if(event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_DIRFULL)){
					String key = p + HgraphManagerHandler.CMD_RETURN_DIR;
					enqueue(queryMap, key, event);
					p.invoke("cmd_print_full",HgraphManagerHandler.CMD_RETURN_DIR,this);		
				}else if(event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_DIRRECURSIVE)){
					String key = p + HgraphManagerHandler.CMD_RETURN_DIR;
					enqueue(queryMap, key, event);
					p.invoke("cmd_print_recursively",HgraphManagerHandler.CMD_RETURN_DIR,this);
				}else if(event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_NEWNODE)){
					String name = (String) valueOf(n, "name");
					if (name != null) {
						String key = p + HgraphManagerHandler.CMD_RETURN_NEWNODE;
						enqueue(queryMap, key, event);
						p.invoke("cmd_newchild", new Value("name", name),
								HgraphManagerHandler.CMD_RETURN_NEWNODE, this);
					}
				}else if(event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_REMOVENODE)){
					String name = (String) valueOf(n, "name");
					if(name != null){
						String key = p + HgraphManagerHandler.CMD_RETURN_REMOVENODE;
						enqueue(queryMap, key, event);
						p.invoke("cmd_removechild",
								new Value("name", name),
								HgraphManagerHandler.CMD_RETURN_REMOVENODE,
								this);
					}
					
				}else if(event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_SETNAME)){
					String name = (String)valueOf(n, "name");
					if(name != null){
						// Keyed by the path after the rename, which the renamed node replies from.
						String key = new Path(name, p.getParentPath().getPathArray()) + HgraphManagerHandler.CMD_RETURN_SETNAME;
						enqueue(queryMap, key, event);
						p.invoke("cmd_setname",new Value("name", name), 
								HgraphManagerHandler.CMD_RETURN_SETNAME, this);
					}
				}
			}
		}
	}

	/**
	 * The payload of the node's value under key, or null if there is none.
	 */
	private static Object valueOf(IHgraphNode node, String key){
		Value v = node.getValueFunc().getValue(key);
		return v == null ? null : v.getValue();
	}

	/**
	 * Implements a condition type for the HgraphManager. This condition is used to
	 * simulate the returning function return calls. Given that we have get a synchronized
	 * return value eventhough we have send a asynchronical hgraphevent
	 */
	private class HgraphRetValMonitor extends Monitor {
		/**
		 * Condition vairable
		 */
		private Condition valueAvailable;
		
		/**
		 * Return event
		 */
		private HgraphEvent retEvent;
		
		/**
		 * the invoke helper helper thread
		 */
		private HelperThread ht;

		/**
		 * Constructor
		 * @param scheduler
		 */
		public HgraphRetValMonitor(PalcomScheduler scheduler) {
			super(scheduler);
			valueAvailable = new Condition();
			retEvent = null;
		}

		/**
		 * Invokes the new hgraphevent on the given path. It sends it in a helperthread.
		 * It waits on the condition valueAvailable which is caused by retEvent(). 
		 * @param path
		 * @param command
		 * @param val
		 * @param retCommand
		 * @param node
		 * @return
		 */
		public HgraphEvent invoke(Path path, String command, Value val,
				String retCommand, IHgraphNode node) {
			// The helper is scheduled while this monitor is held. retEvent must enter the same
			// monitor, so the reply is stored and signalled only once this call is waiting. There
			// is no timeout: the call returns after retEvent or the helper causes valueAvailable.
			enterMonitor();
			ht = new HelperThread(path, command, val, retCommand, node);
			ht.mon = this;
			HgraphManager.this.scheduler.scheduleThread(ht);
			valueAvailable.await();
			exitMonitor();
			// HelperThread.run ends in waitEvent(), so the helper is terminated here once the
			// reply is in.
			ht.terminate();
			return retEvent;
		}
		
		/**
		 * Invokes the new hgraphevent on the given path. It sends it in a helperthread.
		 * It waits on the condition valueAvailable which is caused by retEvent(). The
		 * values to be send with the generated Hgraphevent are null.
		 * @param path
		 * @param command
		 * @param retCommand
		 * @param node
		 * @return
		 */
		public HgraphEvent invoke(Path path, String command,
				String retCommand, IHgraphNode node) {
			enterMonitor();
			ht = new HelperThread(path, command, retCommand, node);
			ht.mon = this;
			HgraphManager.this.scheduler.scheduleThread(ht);
			valueAvailable.await();
			exitMonitor();
			ht.terminate();
			return retEvent;
		}
		
		/**
		 * Sets the return event and wakes up all threads waiting for it.
		 * @param event
		 */
		public void retEvent(HgraphEvent event) {
			enterMonitor();
			try {
				// Set before causeAll so waiting callers read the reply when they wake.
				retEvent = event;
				valueAvailable.causeAll();
			} finally {
				exitMonitor();
			}
		}		
	}

	/**
	 * This is the helperthread reponsible for sending out the newly generated hgraphevent.
	 */
	private class HelperThread extends PalcomPriorityThread {

		private Path path;
		private String command;
		private String retCommand;
		private IHgraphNode node;
		private Value val;
		/** The monitor whose caller waits for the reply. */
		private HgraphRetValMonitor mon;

		/**
		 * Constructs a helperthread without a value field of the hgraphevent.
		 * @param path
		 * @param command
		 * @param retCommand
		 * @param node
		 */
		public HelperThread(Path path, String command, String retCommand,
				IHgraphNode node) {
			super();
			this.path = path;
			this.command = command;
			this.retCommand = retCommand;
			this.node = node;
		}

		/**
		 * Constructs the helper thread with a value field
		 * @param path
		 * @param command
		 * @param val
		 * @param retCommand
		 * @param node
		 */
		public HelperThread(Path path, String command, Value val,
				String retCommand, IHgraphNode node) {
			super();
			this.path = path;
			this.command = command;
			this.retCommand = retCommand;
			this.node = node;
			this.val = val;
		}
		
		/**
		 * Actually sends out the new hgraphevent
		 */
		public void run() {
			// Sending from this thread lets the caller stay blocked in await until the reply comes
			// back. A null val selects the invoke form that sends no value field.
			if (val == null) {
				path.invoke(command, retCommand, node);
			} else {
				path.invoke(command, val, retCommand, node);
			}
			// A reply comes back within the send and has woken the caller already. A caller still
			// waiting got none (no node at the path, or no handler) and wakes with a null event.
			mon.valueAvailable.causeAll();
			waitEvent();
		}
	}

	
	/**
	* Returns a simple string representation of the HgraphManager
	*/
	public String toString(){
		return toStringSimple();
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#getNodeName()
	 */
	public String getNodeName() {
		return _node.getNodeName();
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#setNodeName(String)
	 */
	public int setNodeName(String name) {
		return _node.setNodeName(name);
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#getPath()
	 */
	public Path getPath() {
		return _node.getPath();
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#updatePath()
	 */
	public void updatePath() {
		_node.updatePath();
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#hasChildNamed(String)
	 */
	public boolean hasChildNamed(String name) {
		return _node.hasChildNamed(name);
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#isAncestorOf(IHgraphNode)
	 */
	public boolean isAncestorOf(IHgraphNode node) {
		return _node.isAncestorOf(node);
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#removeNodeChild(String)
	 */
	public int removeNodeChild(String name) {
		return _node.removeNodeChild(name);
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#toStringSimple()
	 */
	public String toStringSimple() {
		return _node.toStringSimple();
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#toStringFull()
	 */
	public String toStringFull() {
		return _node.toStringFull();
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#toStringRecursively(int)
	 */
	public String toStringRecursively(int indent) {
		return _node.toStringRecursively(indent);
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#toStringFullRecursively(int)
	 */
	public String toStringFullRecursively(int indent) {
		return _node.toStringFullRecursively(indent);
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#setNodeParent(IHgraphNode)
	 */
	public int setNodeParent(IHgraphNode newParent) {
		return _node.setNodeParent(newParent);
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#addNodeChild(IHgraphNode)
	 */
	public int addNodeChild(IHgraphNode node) {
		return _node.addNodeChild(node);
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#getSiblingFunc()
	 */
	public SiblingFunc getSiblingFunc() {
		return _node.getSiblingFunc();
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#getValueFunc()
	 */
	public ValueFunc getValueFunc() {
		return _node.getValueFunc();
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#getFuncFunc()
	 */
	public FuncFunc getFuncFunc() {
		return _node.getFuncFunc();
	}

	/**
	 * @see ist.palcom.hgraph.IHgraphNode#getNodeParent()
	 */
	public IHgraphNode getNodeParent() {
		return _node.getNodeParent();
	}
	
	/**
	 * @see ist.palcom.hgraph.IHgraphNode#getChildIterator()
	 */
	public Iterator getChildIterator() {
		return _node.getChildIterator();
	}
}
