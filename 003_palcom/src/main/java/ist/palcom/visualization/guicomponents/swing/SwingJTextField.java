/*
 * Makes a Swing single-line text field usable as a Widget, with both init hooks left empty.
 */
package ist.palcom.visualization.guicomponents.swing;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;

import java.awt.Component;

import javax.swing.JTextField;

public class SwingJTextField extends JTextField implements Widget {

	@Override
	public void postInit() { }

	@Override
	public void preInit(HmapDir hgraphDir) { }

	@Override
	public Component asComponent() { return this; }

}
