package ist.palcom.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ist.palcom.hmap.AbstractInvokator;
import ist.palcom.hmap.HmapDir;
import ist.palcom.hmap.HmapLeaf;
import ist.palcom.hmap.HmapMirrorer;
import ist.palcom.hmap.HmapPath;
import ist.palcom.visualization.engines.swing.SwingContextRepresentation;
import ist.palcom.visualization.engines.swing.SwingDisplayEngine;
import ist.palcom.visualization.guicomponents.hmapcomponents.HmapDeviceWindow;
import ist.palcom.visualization.guicomponents.hmapcomponents.HmapServiceWindow;
import ist.palcom.visualization.guicomponents.palcom.PalDeviceWindow;
import ist.palcom.visualization.guicomponents.palcom.PalServiceWindow;

import java.awt.Component;
import java.awt.Frame;

import org.junit.After;
import org.junit.Test;

/**
 * The display end: the Swing engine makes a window for each device window that arrives under the
 * mirrorer, puts the service windows inside it and follows the heartbeat.
 */
public class SwingDisplayEngineTest {

	@After
	public void close() {
		for (Frame f : Frame.getFrames()) {
			f.dispose();
		}
	}

	@Test
	public void windowsForMirroredDevices() {
		HmapDir root = new HmapDir("root");
		HmapDir comm = new HmapDir("comm");
		root.addNode(comm);
		root.addNode(new HmapMirrorer(comm.getPath()));
		SwingDisplayEngine engine = new SwingDisplayEngine("swingengine", root);
		root.addNode(engine);
		engine.start();
		AbstractInvokator in = new AbstractInvokator(comm) {
			public String getName() { return "in"; }
			public String getDescription() { return ""; }
		};
		root.addInvokator(in);

		HmapDir peer = new HmapDir("urn:palcom://peer/out");
		HmapDeviceWindow device = new HmapDeviceWindow("urn:palcom://dev");
		device.addNode(new HmapLeaf("name", "Dev"));
		device.addNode(new HmapLeaf("isalive", "true"));
		device.addNode(new HmapLeaf("heartbeat", "1"));
		peer.addNode(device);
		root.invokation(in, HmapPath.fromString("#root#mirrorer#"), "addNode", peer);
		HmapServiceWindow service = new HmapServiceWindow("urn:palcom://dev/s");
		service.addNode(new HmapLeaf("name", "S"));
		root.invokation(in, device.getPath(), "addNode", service);
		root.invokation(in, HmapPath.fromString(device.getPath() + "heartbeat"), "setValue", new HmapLeaf("heartbeat", "77"));

		SwingContextRepresentation frame = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof SwingContextRepresentation) {
				frame = (SwingContextRepresentation) f;
			}
		}
		PalDeviceWindow window = null;
		for (Component c : frame.getContentPane().getComponents()) {
			if (c instanceof PalDeviceWindow) {
				window = (PalDeviceWindow) c;
			}
		}
		assertEquals("urn:palcom://dev", window.getURN());
		assertTrue(window.getLastSeen().endsWith("(77)"));
		assertTrue(window.getInnerPanel().getComponent(0) instanceof PalServiceWindow);
		assertSame(window, device.getWidget());
	}
}
