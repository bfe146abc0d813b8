package ist.palcom.hgraph;

/**
 * This is the Handler for return events of the HgraphManager. For each implmented
 * fuction a returnCommand is specified. It will be triggered by HgraphEvents with
 * the command field matching any of the CMD_RETURN_ constants in this class.
 */
public class HgraphManagerHandler extends AbstractHandler {

	/**
	 * Hgraph return command for cd
	 */
	public static final String CMD_RETURN_CD = "cmd_return_cd";
	
	/**
	 * Hgraph return command for dir
	 */
	public static final String CMD_RETURN_DIR = "cmd_return_dir";
	
	/**
	 * Hgraph return command for newNode
	 */
	public static final String CMD_RETURN_NEWNODE = "cmd_return_newnode";
	
	/**
	 * Hgraph return command for removeNode
	 */
	public static final String CMD_RETURN_REMOVENODE = "cmd_return_removenode";
	
	/**
	 * Hgraph return command for setNodeName
	 */
	public static final String CMD_RETURN_SETNAME = "cmd_return_setname";
	
	/**
	 * The name of the handler
	 */
	private static final String name = "Browser Handler";
	
	/**
	 * The description of the handler
	 */
	private static final String description = "Handles return events for browsing the hgraph";

	/**
	 * The reference to the responsible HgraphManager
	 */
	private IHgraphManager manager;
	
	/**
	 * The array of all returnCommands handled by this handler
	 */
	private HandlerSignature[] handlerSignatures;
	
	/**
	 * Constructor.
	 * @param manager
	 */
	public HgraphManagerHandler(IHgraphManager manager) {
		super(name, description);
		this.manager = manager;
		
		//creates the handled return command for the furnctions specified above
		handlerSignatures = new HandlerSignature[5];
		// Return signatures take no arguments; the last string names the type of the returned
		// value. These command strings must stay equal to those in HgraphManagerReturnHandler.
		// HgraphManager builds its wait keys from this class's constants, while the registered
		// handler matches the other class's.
		handlerSignatures[0] = new HandlerSignature(new String[]{}, CMD_RETURN_CD, "boolean");
		handlerSignatures[1] = new HandlerSignature(new String[]{}, CMD_RETURN_DIR, "string");
		handlerSignatures[2] = new HandlerSignature(new String[]{}, CMD_RETURN_NEWNODE, "int");
		handlerSignatures[3] = new HandlerSignature(new String[]{}, CMD_RETURN_REMOVENODE, "int");
		handlerSignatures[4] = new HandlerSignature(new String[]{}, CMD_RETURN_SETNAME, "int");
	}
	
	/**
	 * Provides a list of signatures supported by the handler.
	 * [0..n]
	 * @see ist.palcom.hgraph.IHandler#getSignatures()
	 * @return HandlerSignature[] 
	 */
	public HandlerSignature[] getSignatures() {

		return handlerSignatures;
	}

	/****
	 * Handles an event. It invokes the return method of the
	 * Hgraph manager
	 * @see ist.palcom.hgraph.IHandler#handle(HgraphEvent)
	 * @param event The HgraphEvent 
	 */
	public void handle( HgraphEvent event) {
		
		// Routes every return command to returnEvent, which picks the waiter by sender path and
		// command.
		manager.returnEvent(event);
	}

}
