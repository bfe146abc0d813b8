package ist.palcom.visualization;

import ist.palcom.hmap.HmapDir;
import ist.palcom.hmap.HmapMirrorer;
import ist.palcom.hmap.HmapMirrorerCommunication;
import ist.palcom.resource.descriptor.URN;

/**
 * <p>A Accomplice container. Use it as a wrapper class for a {@link HmapMirrorer} instance.</p>
 *
 * <p>The {@link HmapMirrorer} gets a directory named after the given device URN.</p>
 *
 */
public class Accomplice extends HmapDir {

	public static final String ACCOMPLICE_NAME = "accomplice";
	

	/**
	 * @param comm communication node the mirrorer is bound to
	 * @param deviceURN URN of the device, used as name of the mirrored directory
	 */
	public Accomplice(HmapMirrorerCommunication comm, URN deviceURN) {
		super(ACCOMPLICE_NAME, "Accomplice","1.0",	"ist.palcom.visualization.Accomplice");
		// comm is added before its path is read, so the mirrorer gets the path comm has as a child
		// of this container.
		addNode(comm);
		HmapMirrorer mirr = new HmapMirrorer(comm.getPath());
		addNode(mirr);
		// Mirrored content goes under a dir named by the device URN's string form.
		mirr.addNode(new HmapDir(deviceURN.toString()));
	}
}
