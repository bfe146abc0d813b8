/*
 * Makes a Swing list usable as a Widget, using the raw JList type with no element type.
 */
package ist.palcom.visualization.guicomponents.swing;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;

import java.awt.Component;

import javax.swing.JList;

public class SwingJList extends JList implements Widget {

	@Override
	public void postInit() { }

	@Override
	public void preInit(HmapDir hgraphDir) { }

	@Override
	public Component asComponent() { return this; }

}
