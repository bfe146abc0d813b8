package ist.palcom.services.tilessimulator.communication;

import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.CommunicationThread;
import ist.palcom.mal.StopEvent;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.tilessimulator.Tile;
import ist.palcom.services.tilessimulator.services.ConnectivityUpdateEvent;
import ist.palcom.services.tilessimulator.services.TouchService;

import java.util.LinkedList;

public class IRMediaManager extends AbstractMediaManager {
	public static String IR_URL_PREFIX = "ir://";
	private final String BROADCAST_HOST = "broadcast";
	private PoolCommunicationThread comThread;
	private URN deviceURN;
	private LinkedList<PalcomThread> connectivityListeners;
	URL[] defaultGroupAddresses = {new URL(IR_URL_PREFIX + BROADCAST_HOST)};
	
	public IRMediaManager(Tile tile, PalcomScheduler scheduler, URN deviceURN, String interfaceID) {
		super(scheduler, null);
		this.deviceURN = deviceURN;
		comThread = new PoolCommunicationThread(tile, this, interfaceID, distributorThread);
		scheduler.scheduleThread(comThread);
		connectivityListeners = new LinkedList<PalcomThread>();
		if(interfaceID == null)
			throw new RuntimeException("ID should be specified: " + interfaceID);
	}
	
	public URL getDefaultUnicastURL() {
		return new URL(IR_URL_PREFIX + deviceURN); 
	}

	protected CommunicationThread getReceivingThread(URL url) {
		return comThread;
	}

	public void suggestSendBufferSize(int size) {
		//Do nothing
	}
	
	/**
	 * No send buffer is kept: size suggestions are ignored and -1 is reported.
	 */
	public int getSendBufferSize() {
		return -1;
	}

	protected void removeReceivingThread(URL url) {
		//Do nothing		
	}

	protected CommunicationThread getSendingThread(URL url) {
		return comThread;
	}

	protected boolean isBroadcast(URL url) {
		return url.getString().indexOf(IR_URL_PREFIX + "broadcast") == 0 ;
	}
	
	public URL[] getDefaultGroupAddresses() {
		return defaultGroupAddresses;
	}
	
	public void addConnectivityListener(PalcomThread l) {
		connectivityListeners.add(l);
	}
	
	public void stop() {
		comThread.putEvent(new StopEvent());
		super.stop();
	}

	/**
	 * Each listener receives its own event object carrying the port and the new connection.
	 */
	protected void fireRTupdated(int port, String newConnection) {
		for(PalcomThread t :connectivityListeners) {
			t.putEvent(new ConnectivityUpdateEvent(port, newConnection));
		}
	}
	
	/**
	 * Each call builds a new Gateway, with its own receiver and UDP threads, and hands it to the
	 * pool thread.
	 */
	public void attachGateway() {
		Gateway g = new Gateway(scheduler);
		comThread.setGateway(g);
	}
	
	/**
	 * Does nothing when no gateway is attached; otherwise the gateway's threads are stopped before
	 * it is removed.
	 */
	public void detachGateway() {
		if(comThread.gateway != null) {
			comThread.gateway.stop();
			comThread.removeGateway();
		}
	}
	
	public PoolCommunicationThread getCommunicationThread() {
		return this.comThread;
	}
	
	public String getInterfaceID() {
		return comThread.interfaceID;
	}
	
	
	public void setTouchService(TouchService service) {
		comThread.setTouchService(service);
	}
}
