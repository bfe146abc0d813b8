package ist.palcom.visualization;

import ist.palcom.hmap.HmapDir;
import ist.palcom.hmap.HmapMirrorer;
import ist.palcom.hmap.HmapMirrorerCommunication;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.visualization.engines.AbstractDisplayEngine;

/**
 * <p>A Display container. Use it as a wrapper class for a {@link AbstractDisplayEngine} instance, and a {@link HmapMirrorer} subtree</p>
 *
 */
public class Display extends HmapDir {
	public static final String DISPLAY_NAME = "display";
	
	public Display (PalcomScheduler scheduler, AbstractDisplayEngine engine, HmapMirrorerCommunication comm, URN deviceURN){
    	super(DISPLAY_NAME, "Display","1.0","ist.palcom.visualization.Display");
    	// comm is added before its path is read for the mirrorer. The engine is added last, after
    	// the mirrorer subtree.
    	addNode(comm);
		HmapMirrorer mirr = new HmapMirrorer(comm.getPath());
		addNode(mirr);
		mirr.addNode(new HmapDir(deviceURN.toString()));
		addNode(engine);
    }
}
