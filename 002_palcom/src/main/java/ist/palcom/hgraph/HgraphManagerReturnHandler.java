package ist.palcom.hgraph;

/**
 * This is the event handler intended for return events to manager.
 *
 */
public class HgraphManagerReturnHandler extends AbstractHandler {
	/**
	 * Hgraph command for return of newNode
	 */
	public static final String CMD_RETURN_NEWNODE = "cmd_return_newnode";
	
	/**
	 * Hgraph command for return of removeNode
	 */
	public static final String CMD_RETURN_REMOVENODE = "cmd_return_removenode";
	
	/**
	 * Hgraph command for return of cd
	 */
	public static final String CMD_RETURN_CD = "cmd_return_cd";
	
	/**
	 * Hgraph command for return of dir
	 */
	public static final String CMD_RETURN_DIR = "cmd_return_dir";
	
	/**
	 * Hgraph command for return of setNodeName function
	 */
	public static final String CMD_RETURN_SETNAME = "cmd_return_setname";
	
	/**
	 * Constant representing the name of this handler
	 */
	private static final String name = "HgraphManager Return Handler";
	
	/**
	 * Constant representing the description of this handler
	 */
	private static final String description = "Handles return events for browsing the hgraph";
	
	/**
	 * reference to the hgraph manager
	 */
	private HgraphManager manager;
	
	/**
	 * The signatures which are handled by the handler
	 */
	private HandlerSignature[] handlerSignatures;

	/**
	 * Constructor
	 * @param manager
	 */
	public HgraphManagerReturnHandler(HgraphManager manager) {
		super(name, description);
		this.manager = manager;
		
		handlerSignatures = new HandlerSignature[5];
		// These strings equal those in HgraphManagerHandler, which HgraphManager uses to key its
		// waiting callers. If they differ, replies are routed here but match no key.
		handlerSignatures[0] = new HandlerSignature(new String[]{}, CMD_RETURN_CD, "boolean");
		handlerSignatures[1] = new HandlerSignature(new String[]{}, CMD_RETURN_DIR, "string");
		handlerSignatures[2] = new HandlerSignature(new String[]{}, CMD_RETURN_NEWNODE, "int");
		handlerSignatures[3] = new HandlerSignature(new String[]{}, CMD_RETURN_REMOVENODE, "int");
		handlerSignatures[4] = new HandlerSignature(new String[]{}, CMD_RETURN_SETNAME, "int");
	}

	/**
	 * @see ist.palcom.hgraph.IHandler#getSignatures()
	 */
	public HandlerSignature[] getSignatures() {
		return handlerSignatures;
	}

	/**
	 * Handles an event.
	 * @see ist.palcom.hgraph.IHandler#handle(HgraphEvent)
	 * @param event
	 */
	public void handle(HgraphEvent event) {
		// Replies for blocking calls and for forwarded queries both arrive here; returnEvent tells
		// them apart by its two maps.
		manager.returnEvent(event);
	}
}
