/*
 * Declares a contingency manager service that takes contingency events, has a start/stop
 * lifecycle, hands out its contingency thread, and pairs register/unregister calls for
 * edit-command receiver, contingency monitoring and resource directory threads, plus assembly
 * monitoring.
 */
package ist.palcom.contingency.manager;

import ist.palcom.contingency.manager.events.ContingencyEvent;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.PRDAssembly;

import java.io.IOException;

public interface IContingencyManager {
	/**
	 * Unlike IContingencyMonitor.URN_SUFFIX, this suffix has no leading slash.
	 */
	public static final String URN_SUFFIX = "contingencyManager";
	public static final String SERVICE_NAME = "ContingencyManager";
	
	public void putContingencyEvent(ContingencyEvent e);
	
	public void start() throws IOException;
	
	public void stop() throws IOException;
	
	public void registerEditCommandReceiverThread(PalcomThread thread);
	
	public void unregisterEditCommandReceiverThread(PalcomThread thread);

	public void registerContingencyMonitoringThread(PalcomThread thread);
	
	public void unregisterContingencyMonitoringThread(PalcomThread thread);

	public void registerResourceDirectoryThread(PalcomThread thread);
	
	/**
	 * Here unregistering takes the thread itself, whereas IContingencyMonitor's version takes no
	 * argument.
	 */
	public void unregisterResourceDirectoryThread(PalcomThread thread);
	
	public PalcomThread getContingencyThread();
	
	public void monitorAssembly(PRDAssembly assembly);
	
	public void stopMonitoringAssembly(PRDAssembly assembly);
}
