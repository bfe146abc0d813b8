package ist.palcom.services;

import ist.palcom.device.DeviceContext;
import ist.palcom.hmap.HmapMirrorerCommunication2;
import ist.palcom.visualization.engines.swing.SwingDisplayEngine;

import java.io.IOException;

/**
 * The display end of the visual browser: the mirror service "GUI Receiver" (leaf "guiin") pulls
 * the trees of the accomplices it is connected to under its mirrorer, and a Swing display engine
 * in its tree shows their windows.
 */
public class SwingDisplayService extends HmapMirrorerService2 {

	private SwingDisplayEngine engine;

	public SwingDisplayService(DeviceContext context) throws IOException {
		super(context, "guiin", "GUI Receiver", HmapMirrorerCommunication2.HMAPMIRRORERCOMMUNICATION_SYNC_ROLE_PULL);
		engine = new SwingDisplayEngine("swingengine", getHmapRoot());
		getHmapRoot().addNode(engine);
	}

	/**
	 * The engine starts watching the mirrorer once the service, and with it the mirror, runs.
	 */
	public void start() throws IOException {
		super.start();
		engine.start();
	}
}
