/*
 * Offers one out command, oneTouch, with a text options parameter. The constructor registers the
 * service with the IR media manager. Each call to touch() sets the options parameter to NOP and
 * invokes the command.
 */
package ist.palcom.services.tilessimulator.services;

import ist.palcom.device.DeviceContext;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.tilessimulator.Tile;
import ist.palcom.services.tilessimulator.communication.IRMediaManager;

import java.io.IOException;

/**
 * The touch sensor of a tile: each touch sends out oneTouch(options) with the game option NOP.
 */
public class TouchService extends AbstractService {
	private static final String ONE_TOUCH = "oneTouch";
	private static final String OPTIONS = "options";
	private static final String NO_OPTIONS = "NOP";

	public TouchService(DeviceContext context, String urnLeaf, Tile tile) throws IOException {
		super(context, urnLeaf, "TouchService", createServiceProxy());
		((IRMediaManager) context.getMediaManager()).setTouchService(this);
	}

	private static ServiceProxy createServiceProxy() {
		ServiceProxy sp = new ServiceProxy("TouchService");
		Command cmd = new Command(ONE_TOUCH, "out");
		cmd.addParamAndInfo(new Param(OPTIONS, "text/plain"));
		sp.addControlItemAndInfo(cmd);
		return sp;
	}

	/**
	 * Called in the device's scheduler when the tile is touched.
	 */
	public void touch() {
		Command cmd = (Command) getServiceProxy().findItem(ONE_TOUCH);
		// The options data is set anew before every invoke, so each touch sends NOP.
		cmd.getParam(OPTIONS).setData(NO_OPTIONS.getBytes());
		cmd.invoke();
	}
}
