package ist.palcom.hgraph;

/**
 * This is the Event handler for Query Events for the HgraphManager.
 * It waits for Query Events to arrive for the HgraphManager.
 * Query events are the following commands:
 * Hgraph.cmd_manage_cd
 * Hgraph.cmd_manage_dir
 * Hgraph.cmd_manage_dirfull
 * Hgraph.cmd_manage_dirrec
 * Hgraph.cmd_manage_newnode
 * Hgraph.cmd_manage_rmnode
 * Hgraph.cmd_manage_setname
 * Then the handler hands the request over to the HgraphManager which executes the request.
 */
public class HgraphManagerQueryHandler extends AbstractHandler {
	
	/**
	 * Hgraph command for cd
	 */
	public static final String CMD_MG_CD = "cmd_manage_cd";
	
	/**
	 * Hgraph command for dir
	 */
	public static final String CMD_MG_DIR = "cmd_manage_dir";
	
	/**
	 * Hgraph command for dirFull
	 */
	public static final String CMD_MG_DIRFULL = "cmd_manage_dirfull";
	
	/**
	 * Hgraph command for dirrec
	 */
	public static final String CMD_MG_DIRRECURSIVE = "cmd_manage_dirrec";
	
	/**
	 * Hgraph command for newNode
	 */
	public static final String CMD_MG_NEWNODE = "cmd_manage_newnode";
	
	/**
	 * Hgraph command for removeNode
	 */
	public static final String CMD_MG_REMOVENODE = "cmd_manage_rmnode";
	
	/**
	 * Hgraph command for setNodeName
	 */
	public static final String CMD_MG_SETNAME = "cmd_manage_setname";

	/**
	 * The name of the handler
	 */	private static final String name = "HgraphManager Query Handler";
	
	/**
	 * The description of the handler
	 */	private static final String description = "Handles query events for browsing the hgraph";

	/**
	 * The signatures which are handled by the handler
	 */
	private HandlerSignature[] handlerSignatures;
	
	/**
	 * The reference to the responsible HgraphManager
	 */
	private HgraphManager manager;

	/**
	 * Constructor
	 * @param manager
	 */
	public HgraphManagerQueryHandler(HgraphManager manager) {
		super(name, description);
		this.manager = manager;
		
		//generates the handler signatures for the handler for the commands specified above.
		handlerSignatures = new HandlerSignature[7];
		// Each query takes one string argument and setname takes two. The last string names the
		// reply type: boolean for cd, string for the three listings, int for node changes.
		handlerSignatures[0] = new HandlerSignature(new String[]{"string"},CMD_MG_CD,"boolean");
		handlerSignatures[1] = new HandlerSignature(new String[]{"string"},CMD_MG_DIR,"string");
		handlerSignatures[2] = new HandlerSignature(new String[]{"string"},CMD_MG_DIRFULL,"string");
		handlerSignatures[3] = new HandlerSignature(new String[]{"string"},CMD_MG_DIRRECURSIVE,"string");
		handlerSignatures[4] = new HandlerSignature(new String[]{"string"},CMD_MG_NEWNODE,"int");
		handlerSignatures[5] = new HandlerSignature(new String[]{"string"},CMD_MG_REMOVENODE,"int");
		handlerSignatures[6] = new HandlerSignature(new String[]{"string","string"},CMD_MG_SETNAME,"int"); 
	}

	/**
	 * Provides a list of signatures supported by the handler.
	 * [0..n]
	 * @see ist.palcom.hgraph.IHandler#getSignatures()
	 * @return
	 */
	public HandlerSignature[] getSignatures() {
		return handlerSignatures;
	}

	/**
	 * Handles an event. It calls the queryEvent method of the HgraphManager.
	 * @see ist.palcom.hgraph.IHandler#handle(HgraphEvent)
	 * @param event The HgraphEvent 
	 */
	public void handle(HgraphEvent event) {
		// queryEvent replies nothing directly. The answer is forwarded later through returnEvent,
		// and a query it cannot read gets no answer at all.
		manager.queryEvent(event);
	}
}
