package ist.palcom.visualization.hgraphproxy;

import ist.palcom.hgraph.Path;
import ist.palcom.visualization.engines.Widget;

/**
 * An hgraph node that stands for a node elsewhere and is shown by a widget.
 */
public interface HgraphProxy {

	public Widget getWidget();

	/**
	 * Sets the widget that shows this node; callerPath is the path of the caller.
	 */
	public void setWidget(Widget widget, Path callerPath);
}
