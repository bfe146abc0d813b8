/*
 * Makes a Swing text component usable as a Widget by extending JTextComponent directly, with no
 * other behaviour added.
 */
package ist.palcom.visualization.guicomponents.swing;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;

import java.awt.Component;

import javax.swing.text.JTextComponent;

public class SwingJTextComponent extends JTextComponent implements Widget {

	@Override
	public void postInit() { }

	@Override
	public void preInit(HmapDir hgraphDir) { }

	@Override
	public Component asComponent() { return this; }

}
