package ist.palcom.visualization.engines;

import ist.palcom.hmap.HmapDir;

/**
 * Two-step setup hooks: preInit receives an HmapDir, and postInit takes no arguments.
 */
public interface Widget {

	public void preInit(HmapDir storage);

	public void postInit();
	
}
