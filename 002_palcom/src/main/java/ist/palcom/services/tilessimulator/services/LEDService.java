/*
 * Drives the tile's LEDs from three in commands, all handled by handlerThread, which the
 * constructor registers as the proxy's in-command receiver and start schedules. Each command
 * yields a sides string, which is empty for localHappy. Every LED is then set from its character,
 * and the tile is repainted once. stop terminates the thread before the service stops.
 */
package ist.palcom.services.tilessimulator.services;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.tilessimulator.Tile;

import java.io.IOException;

/**
 * The four LEDs of a tile, one per side, driven by the puzzle game's commands: globalHappy and
 * sideHappy light side i when character i of their sides is '1'; localHappy puts all out.
 */
public class LEDService extends AbstractService {
	private static final String GLOBAL_HAPPY = "globalHappy";
	private static final String LOCAL_HAPPY = "localHappy";
	private static final String SIDE_HAPPY = "sideHappy";
	private static final String SIDES = "sides";

	private final Tile tile;
	private final PalcomPriorityThread handlerThread = new PalcomPriorityThread() {
		public void run() {
			while (true) {
				Command cmd = ((CommandEvent) waitEvent()).getCommand();
				// localHappy has no sides parameter, so its data is never read; the empty string
				// turns every LED off.
				String sides = LOCAL_HAPPY.equals(cmd.getID()) ? "" : new String(cmd.getParam(SIDES).getData());
				for (int i = 0; i < tile.getLEDCount(); i++) {
					// A string shorter than the LED count leaves the rest off, and extra
					// characters are ignored. With four LEDs, "10" lights only side 0, and "1010"
					// lights sides 0 and 2.
					tile.setLed(i, i < sides.length() && sides.charAt(i) == '1');
				}
				// Repainting once after the loop shows all LED changes together.
				tile.repaint();
			}
		}
	};

	public LEDService(DeviceContext context, String urnLeaf, Tile tile) throws IOException {
		super(context, urnLeaf, "LEDService", createServiceProxy());
		this.tile = tile;
		getServiceProxy().addInCommandReceiver(handlerThread);
	}

	private static ServiceProxy createServiceProxy() {
		ServiceProxy sp = new ServiceProxy("LEDService");
		Command cmd = new Command(GLOBAL_HAPPY, "in");
		cmd.addParamAndInfo(new Param(SIDES, "text/plain"));
		sp.addControlItemAndInfo(cmd);
		sp.addControlItemAndInfo(new Command(LOCAL_HAPPY, "in"));
		cmd = new Command(SIDE_HAPPY, "in");
		cmd.addParamAndInfo(new Param(SIDES, "text/plain"));
		sp.addControlItemAndInfo(cmd);
		return sp;
	}

	public void start() throws IOException {
		context.getScheduler().scheduleThread(handlerThread);
		super.start();
	}

	public void stop() throws IOException {
		handlerThread.terminate();
		super.stop();
	}
}
