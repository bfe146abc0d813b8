/*
 * Advertises eight hgraph browsing commands, each taking one string argument (set name takes two)
 * and declaring a result type, and passes every event it receives straight to
 * HgraphManager.queryEvent. That method records the event in the manager's query map and issues
 * the matching hgraph command, so the reply can later be routed back to the node that asked.
 */
package ist.palcom.hgraph.manager;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.Signature;

/**
 * Handles query events for browsing the hgraph
 *
 */
public class HgraphManagerQueryHandler extends AbstractHandler{

	/**
	 * queryEvent matches incoming events against these strings to choose which command to issue,
	 * so changing one changes both what is advertised and what is matched.
	 */
	public static final String CMD_MG_CD = "cmd_manage_cd";
	public static final String CMD_MG_DIR = "cmd_manage_dir";
	public static final String CMD_MG_DIRFULL = "cmd_manage_dirfull";
	public static final String CMD_MG_DIRRECURSIVE = "cmd_manage_dirrec";
	public static final String CMD_MG_DIRFULLRECURSIVE = "cmd_manage_dirfullrec";
	public static final String CMD_MG_NEWNODE = "cmd_manage_newnode";
	public static final String CMD_MG_REMOVENODE = "cmd_manage_rmnode";
	public static final String CMD_MG_SETNAME = "cmd_manage_setname";
	
	
	private static final String name = "HgraphManager Query Handler";
	private static final String description = "Handles query events for browsing the hgraph";
	private Signature[] handlerSignatures;
	private HgraphManager manager;
	
	public HgraphManagerQueryHandler(HgraphManager manager){
		
		super(name, description);
		this.manager = manager;
		
		// The array size must equal the number of signatures assigned below, with index 7 as the
		// last.
		handlerSignatures = new Signature[8];
		
		handlerSignatures[0] = new Signature(new String[] { "string" }, CMD_MG_CD, "boolean");
		handlerSignatures[1] = new Signature(new String[] { "string" }, CMD_MG_DIR, "string");
		handlerSignatures[2] = new Signature(new String[] { "string" }, CMD_MG_DIRFULL, "string");
		handlerSignatures[3] = new Signature(new String[] { "string" }, CMD_MG_DIRRECURSIVE, "string");
		handlerSignatures[4] = new Signature(new String[] { "string" }, CMD_MG_DIRFULLRECURSIVE, "string");
		handlerSignatures[5] = new Signature(new String[] { "string" }, CMD_MG_NEWNODE, "int");
		handlerSignatures[6] = new Signature(new String[] { "string" }, CMD_MG_REMOVENODE, "int");
		handlerSignatures[7] = new Signature(new String[] { "string", "string" }, CMD_MG_SETNAME, "int");
		
	}
	
	
	public Signature[] getSignatures() {
		return handlerSignatures;
	}

	@Override
	public void handle(HgraphEvent event) {
		// No filtering is done here; queryEvent itself drops events whose value is not an
		// IHgraphNode or whose node has no path.
		manager.queryEvent(event);
	}

}
