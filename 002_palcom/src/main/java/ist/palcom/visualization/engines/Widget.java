package ist.palcom.visualization.engines;

import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hmap.HmapDir;

import java.awt.Component;

/**
 * Two-step setup hooks: preInit receives an HmapDir, and postInit takes no arguments.
 */
public interface Widget {

	public void preInit(HmapDir storage);

	/**
	 * The hgraph form of preInit, for a widget set on an hgraph proxy node; the widgets here read
	 * hmap dirs and take nothing from it.
	 */
	public default void preInit(IHgraphNode storage) {
	}

	public void postInit();

	/**
	 * The Swing component that shows this widget; the widgets here are components themselves.
	 */
	public default Component asComponent() {
		return (Component) this;
	}
	
}
