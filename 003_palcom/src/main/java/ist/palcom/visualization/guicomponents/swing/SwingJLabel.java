/*
 * Makes a Swing label usable as a Widget: empty init hooks, with the label itself returned as the
 * component.
 */
package ist.palcom.visualization.guicomponents.swing;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;

import java.awt.Component;

import javax.swing.JLabel;

public class SwingJLabel extends JLabel implements Widget {

	@Override
	public void postInit() { }

	@Override
	public void preInit(HmapDir hgraphDir) { }

	@Override
	public Component asComponent() { return this; }

}
