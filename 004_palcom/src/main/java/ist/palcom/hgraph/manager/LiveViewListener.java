package ist.palcom.hgraph.manager;

import ist.palcom.hgraph.AbstractListener;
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
	 * Sends the triggered event back as a live view event, except the adding of
	 * this listener itself, which is answered with a full XML representation of
	 * the node as an initial sync.
	 * @param command
	 * @param value
	 * @param callerPath
	 */
	public void trigger(String command, Value value, Path callerPath) {		
		// LiveViewHandler hands the inner Value to the callback, so the snapshot is wrapped too.
		if (!command.equals("cmd_addlistener") || !this.equals(value.getValue())) {
			callback(LiveViewHandler.CMD_LIVE_VIEW_EVENT, new Value(command, value));
		} else {
			callback(LiveViewHandler.CMD_LIVE_VIEW_EVENT, new Value("initial sync", new Value("xml", XML.toXMLFull(node))));
			
		}
	}
}
