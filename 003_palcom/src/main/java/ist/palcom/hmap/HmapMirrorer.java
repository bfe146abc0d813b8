package ist.palcom.hmap;

/**
 * The HmapMirrorer makes sure that all nodes added to it, transmit their calls
 * to the hmappath specified by the HmapPath commPath. It does this by having an 
 * Hmap structure identical to the one that is being managed by the HMapManager.
 * deleteNodes are not being supported. In case that nodes get dismissed, the Transmitter
 * Handlers need a restart to avoid fooling around with nodes that don't exist
 */
public class HmapMirrorer extends HmapDir {

	public static final String HMAPMIRRORER_NAME = "mirrorer";
	private HmapPath commPath;
	public HmapMirrorer(HmapPath commPath) {
		super(HMAPMIRRORER_NAME, "HmapMirrorer", "1.0", "ist.palcom.hmap.HmapMirrorer");
		this.commPath = commPath;
		// Listening on the mirrorer itself means nodes added later through events are mirrored as
		// well.
		addListener(new HmapMirrorerCallbackListener(commPath, this));
	}
	
	/**
	 * Adds a node to the HmapMirrorer. If the node is a Dir, it'll also add callback listeners
	 * by traversing it after adding. 
	 */
	public void addNode(HmapNode node) {
		// Every node in the added subtree gets its own listener, not just the root.
		super.addNode(node);
		(new HmapMirrorerVisitor(commPath)).traverse(node);
	}
	
	
	/**
	 * Listener that re-sends Events through another node (here the node records, and talks through another one)
	 */
	public class HmapMirrorerCallbackListener extends AbstractListener {
		private static final String description = "Listens for change events on a node, and calls back to the listening node via an invokation through the node it listens on.";
		private static final String name  = "Manipulator Callback Listener";
		private HmapPath callbackPath;
		private HmapNode listenee;
		public HmapMirrorerCallbackListener(HmapPath callbackPath, HmapNode listenee) {
			this.callbackPath = callbackPath;
			this.listenee = listenee;
		}
		public String getDescription() {
			return description;
		}
		public String getName() {
			return name;
		}
		public void trigger(HmapEvent event) {
			// Redirect the Event
			
			if(!callbackPath.equals(event.getFromPath())) {
				listenee.callback(this, callbackPath, "sendmessage", new HmapLeaf("event", event));
			} 
			// An addNode event carries the new subtree as its parameters. Attaching listeners to
			// it keeps later changes to those nodes mirrored.
			if(event.getCommand().equals("addNode")) {
				if(null != event.getParameters()) {
					(new HmapMirrorerVisitor(callbackPath)).traverse(event.getParameters());
				}
			}
		}
	}
	
	/**
	 * Visitor class for the mirroring through the callback listeners
	 */
	public class HmapMirrorerVisitor extends HmapVisitor {
		private HmapPath callbackPath;
		
		public HmapMirrorerVisitor(HmapPath callbackPath) {
			this.callbackPath = callbackPath;
		}
		
		/**
		 * Listeners are only ever added. Removed nodes keep theirs, so Transmitter Handlers must
		 * be restarted after nodes are dismissed.
		 */
		public void preVisit(HmapNode node) {
			// Set the listeners
			node.addListener(new HmapMirrorerCallbackListener(callbackPath, node));
		}
	}

}
