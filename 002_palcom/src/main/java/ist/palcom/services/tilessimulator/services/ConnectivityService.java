/*
 * Keeps one ConnectivityModel of the tile's four sides. It is fed by updateThread, which the IR
 * media manager holds as a connectivity listener. Each update changes one side and then invokes
 * the out command connectivityUpdated with all four sides as text. start schedules the thread
 * before the service starts, and stop terminates it first.
 */
package ist.palcom.services.tilessimulator.services;

import ist.palcom.device.DeviceContext;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.tilessimulator.communication.IRMediaManager;
import ist.palcom.services.tilessimulator.games.puzzle.ConnectivityModel;

import java.io.IOException;

/**
 * Reports a tile's IR neighbours: on every change of a side it sends out
 * connectivityUpdated(sides) with all four sides in ConnectivityModel's text form.
 */
public class ConnectivityService extends AbstractService {
	private static final String CONNECTIVITY_UPDATED = "connectivityUpdated";
	private static final String SIDES = "sides";

	private final ConnectivityModel sides = new ConnectivityModel(null);
	private final PalcomPriorityThread updateThread = new PalcomPriorityThread() {
		public void run() {
			while (true) {
				// Only ConnectivityUpdateEvents may be put to this thread, because the cast
				// accepts no other event.
				ConnectivityUpdateEvent update = (ConnectivityUpdateEvent) waitEvent();
				sides.set(update.getPort(), update.getNewConnection());
				Command cmd = (Command) getServiceProxy().findItem(CONNECTIVITY_UPDATED);
				// The whole model is sent on every update. After side 1 gets neighbour "B" with
				// the rest free, sides is "- B - -".
				cmd.getParam(SIDES).setData(sides.toString().getBytes());
				cmd.invoke();
			}
		}
	};

	public ConnectivityService(DeviceContext context, String urnLeaf) throws IOException {
		super(context, urnLeaf, "ConnectivityService", createServiceProxy());
		((IRMediaManager) context.getMediaManager()).addConnectivityListener(updateThread);
	}

	private static ServiceProxy createServiceProxy() {
		ServiceProxy sp = new ServiceProxy("ConnectivityService");
		Command cmd = new Command(CONNECTIVITY_UPDATED, "out");
		cmd.addParamAndInfo(new Param(SIDES, "text/plain"));
		sp.addControlItemAndInfo(cmd);
		return sp;
	}

	public void start() throws IOException {
		context.getScheduler().scheduleThread(updateThread);
		super.start();
	}

	public void stop() throws IOException {
		updateThread.terminate();
		super.stop();
	}
}
