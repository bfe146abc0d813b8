/*
 * Gives Swing's abstract JTextComponent a concrete Widget subclass; asComponent returns the
 * instance itself, and both init hooks leave it unchanged.
 */
package ist.palcom.visualization.guicomponents.swing;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;

import java.awt.Component;

import javax.swing.text.JTextComponent;

public class SwingJTextComponent extends JTextComponent implements Widget {

    @Override
    public Component asComponent() {
        return this;
    }

    @Override
    public void preInit(HmapDir wDir) {
    }

    @Override
    public void postInit() {
    }

}
