/*
 * Makes a Swing multi-line text area usable as a Widget, with empty init hooks.
 */
package ist.palcom.visualization.guicomponents.swing;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;

import java.awt.Component;

import javax.swing.JTextArea;

public class SwingJTextArea extends JTextArea implements Widget {

	@Override
	public void postInit() { }

	@Override
	public void preInit(HmapDir hgraphDir) { }

	@Override
	public Component asComponent() { return this; }

}
