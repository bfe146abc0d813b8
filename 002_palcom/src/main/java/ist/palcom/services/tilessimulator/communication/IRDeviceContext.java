/*
 * Device context for a simulated tile whose media layer is an IR media manager. getMediaManager
 * creates that manager on its first call, with a random hex interface ID. The constructor installs
 * a DeviceIO that passes incoming events to the manager's pool thread and registers it with the
 * pool under that thread's interface ID.
 */
package ist.palcom.services.tilessimulator.communication;

import ist.palcom.device.AbstractDeviceContext;
import ist.palcom.device.DeviceIO;
import ist.palcom.mal.MediaManager;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.tilessimulator.Tile;
import ist.palcom.services.tilessimulator.gui.Pool;

public class IRDeviceContext extends AbstractDeviceContext {
	private IRMediaManager mediaManager;
	private Tile tile;
	private String interfaceID;
	
	public IRDeviceContext(Tile tile, URN deviceURN, PalcomScheduler scheduler) {
		super(deviceURN, scheduler);
		this.tile = tile;
		setDeviceIO(new DeviceIO(scheduler));
		PoolCommunicationThread p = mediaManager.getCommunicationThread();
		getDeviceIO().setInEventReceiver(p);
		Pool.getInstance().registerDeviceIO(p.interfaceID, getDeviceIO());
	}
	
	public MediaManager getMediaManager() {
		if(mediaManager == null) {
			interfaceID = makeNewinterfaceID();
			mediaManager = new IRMediaManager(tile, scheduler, getDeviceInfo().getURN(), interfaceID);
		}
		return mediaManager;
	}

	
	public String getInterfaceID() {
		return interfaceID;
	}
	
	/**
	 * For example, a random value of 0.5 gives 5000, printed as 1388.
	 */
	private String makeNewinterfaceID() {
		return Integer.toHexString((int)(Math.random()*10000));
	}
	
}
