package ist.palcom.hgraph.manager;

import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.Listener;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;
import ist.palcom.hgraph.XML;

/**
 * Sends the events seen at a node back to returnPath as live view events.
 */
public class LiveViewListener extends AbstractListener{

	public static final String name = "live view listener";
	public static final String description = "returns all triggered events, " +
			"effectively giving a live view of the node";
	
	
	public LiveViewListener(Path returnPath) {
		super(name, description, returnPath);
	}

	/**
	 * Called whenever an event occurs.
	 * Sends the triggered event back as a live view event if its value is this
	 * listener and the command is not cmd_addlistener; otherwise sends a full
	 * XML representation of the node as an initial sync.
	 * @param command
	 * @param value
	 * @param callerPath
	 */
	public void trigger(String command, Value value, Path callerPath) {		
		// The value must hold a Listener, or the cast throws ClassCastException. Adding a
		// listener, or an event whose value is a different listener, sends a full XML snapshot of
		// the node instead.
		if (!command.equals("cmd_addlistener") && ((Listener) value.getValue()).equals(this)) {
			callback(LiveViewHandler.CMD_LIVE_VIEW_EVENT, new Value(command, value));
		} else {
			callback(LiveViewHandler.CMD_LIVE_VIEW_EVENT, new Value("initial sync", XML.toXMLFull(node)));
			
		}
	}
}
