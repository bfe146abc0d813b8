/*
 * Contract for hmap nodes that hold the widget displayed for them.
 */
package ist.palcom.visualization.guicomponents.hmapcomponents;

import ist.palcom.visualization.engines.Widget;

public interface WidgetPeer
{
	void setWidget( Widget widget );
	Widget getWidget();
}
