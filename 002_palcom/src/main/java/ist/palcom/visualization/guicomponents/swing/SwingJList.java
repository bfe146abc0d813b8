/*
 * Makes a Swing JList usable as a Widget; asComponent returns the list itself, and both init hooks
 * leave it unchanged.
 */
package ist.palcom.visualization.guicomponents.swing;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;

import java.awt.Component;

import javax.swing.JList;

public class SwingJList extends JList implements Widget {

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
