/*
 * Declares the monitor service: queryResource forwards a query to the registered resource
 * directory thread, whose answers come back through handleResourceQuery.
 */
package ist.palcom.contingency.manager;

import ist.palcom.contingency.manager.events.query.ResourceQuery;
import ist.palcom.palcomthreads.PalcomThread;

import java.io.IOException;

public interface IContingencyMonitor {
	public static final String URN_SUFFIX = "/ContingencyMonitor";
	public static final String SERVICE_NAME = "ContingencyMonitor";

	public void registerResourceDirectoryThread(PalcomThread thread);

	/**
	 * Clears the registration, so later queryResource calls only log a warning.
	 */
	public void unregisterResourceDirectoryThread();

	public PalcomThread getContingencyMonitorThread();
	
	public void start() throws IOException;
	
	public void stop() throws IOException;

	public void handleResourceQuery(ResourceQuery resourceQuery);

	public void queryResource(ResourceQuery query);
}
