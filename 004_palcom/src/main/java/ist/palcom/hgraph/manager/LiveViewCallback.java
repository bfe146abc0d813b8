package ist.palcom.hgraph.manager;

import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;

/**
 * Receives the live view events of a watched node (see LiveViewHandler).
 */
public interface LiveViewCallback {

	/**
	 * from is the watched node's path, command the command seen there and value its argument.
	 */
	public void liveViewCallback(Path from, String command, Value value);
}
