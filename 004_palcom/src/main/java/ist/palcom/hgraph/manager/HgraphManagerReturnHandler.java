/*
 * Receives the replies to the hgraph commands the manager issues and forwards each one to
 * HgraphManager.returnEvent. That method finds the blocked caller or the pending query by joining
 * the reply's source path with its command name.
 */
package ist.palcom.hgraph.manager;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.Signature;

/**
 * Handles return events for browsing the hgraph
 *
 */
public class HgraphManagerReturnHandler extends AbstractHandler{

	
	
	private HgraphManager manager;

	private Signature[] handlerSignatures;
	/**
	 * These return commands travel with each invocation and form the suffix of the manager's map
	 * keys; a listing of path p waits under p followed by "cmd_return_dir".
	 */
	public static final String CMD_RETURN_DIR= "cmd_return_dir";
	public static final String CMD_RETURN_CD= "cmd_return_cd";
	public static final String CMD_RETURN_NEWNODE= "cmd_return_newnode";
	public static final String CMD_RETURN_REMOVENODE= "cmd_return_removenode";
	public static final String CMD_RETURN_SETNAME= "cmd_return_setname";
	public static final String CMD_SET_LIVE= "cmd_set_live";
	public static final String CMD_UNSET_LIVE= "cmd_unset_live";
	
	
	
	private static final String name = "HgraphManager Return Handler";
	private static final String description = "Handles return events for browsing the hgraph";
	
	
	public HgraphManagerReturnHandler(HgraphManager manager){
		
		super(name, description);
		this.manager = manager;
		
		handlerSignatures = new Signature[7];
		

		// None of these signatures declares parameters; the result type names what the reply
		// carries, which the manager casts to Boolean, String or Integer.
		handlerSignatures[0] = new Signature(new String[] { }, CMD_RETURN_CD, "boolean");
		handlerSignatures[1] = new Signature(new String[] { }, CMD_RETURN_DIR,"string");
		handlerSignatures[2] = new Signature(new String[] { }, CMD_RETURN_NEWNODE, "int");
		handlerSignatures[3] = new Signature(new String[] { }, CMD_RETURN_REMOVENODE, "int");
		handlerSignatures[4] = new Signature(new String[] { }, CMD_RETURN_SETNAME, "int");
		handlerSignatures[5] = new Signature(new String[] { }, CMD_SET_LIVE, "int");
		handlerSignatures[6] = new Signature(new String[] { }, CMD_UNSET_LIVE, "int");

		
	}
	
	public Signature[] getSignatures() {
		return handlerSignatures;
	}

	@Override
	public void handle(HgraphEvent event) {
		manager.returnEvent(event);
	}

}
