package ist.palcom.visualization.hgraphproxy;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HandlerSignature;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.Value;
import ist.palcom.hgraph.ValueHandler;
import ist.palcom.hgraph.manager.LiveViewHandler;

/**
 * The generic function handler of a proxy node. A proxy stands for a node elsewhere in the hgraph
 * and is kept up to date by a live view on that node, set with the proxy's path as return path
 * (HgraphManager.setLiveView). Each value the watched node sets is set on the proxy, with the
 * watched node's path as caller path.
 */
public class HgraphProxyHandler extends AbstractHandler {

	private HgraphNode node;

	private HandlerSignature[] handlerSignatures = {
			new HandlerSignature(new String[] { "Value" }, LiveViewHandler.CMD_LIVE_VIEW_EVENT, "void") };

	public HgraphProxyHandler(HgraphNode node) {
		super("Hgraph Proxy Handler", "Sets on the proxy the values its watched node sets");
		this.node = node;
	}

	public HandlerSignature[] getSignatures() {
		return handlerSignatures;
	}

	/**
	 * A live view event is named by the command seen at the watched node. A value change carries
	 * the cmd_setvalue argument, whose payload is the changed Value.
	 */
	public void handle(HgraphEvent event) {
		if (event.getCommand().equals(LiveViewHandler.CMD_LIVE_VIEW_EVENT)
				&& event.getValue().getName().equals(ValueHandler.CMD_SETVALUE)) {
			Value change = (Value) ((Value) event.getValue().getValue()).getValue();
			node.getValueFunc().setValue(change.getName(), change.getValue(), event.getFromPath());
		}
	}
}
