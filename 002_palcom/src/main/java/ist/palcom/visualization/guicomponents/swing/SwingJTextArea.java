/*
 * Makes a Swing JTextArea usable as a Widget; asComponent returns the area itself, and both init
 * hooks leave it unchanged.
 */
package ist.palcom.visualization.guicomponents.swing;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;

import java.awt.Component;

import javax.swing.JTextArea;

public class SwingJTextArea extends JTextArea implements Widget {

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
