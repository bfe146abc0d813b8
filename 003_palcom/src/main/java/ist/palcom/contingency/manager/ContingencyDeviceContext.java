/*
 * Bundles the collaborators a contingency-handling device shares: it extends AssemblyDeviceContext
 * by wrapping an existing DeviceContext and adds slots for a contingency monitor, a contingency
 * manager and a resource directory. Each slot is filled through its setter and read back through
 * its getter. No getter returns anything until its setter has been called, because every field
 * starts as null.
 */
package ist.palcom.contingency.manager;

import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.device.DeviceContext;

public class ContingencyDeviceContext extends AssemblyDeviceContext {

	/** contingency monitor responsible of generating contingency events */
	private IContingencyMonitor contingencyMonitor;
	
	/** contingency manager handling contingency events */
	private IContingencyManager contingencyManager;
	
	/** resource directory */
	private IResourceDirectory resourceDirectory;

	public ContingencyDeviceContext(DeviceContext context) {
		// The wrapped context is handed straight to AssemblyDeviceContext, and this constructor
		// adds no state of its own.
		super(context);
	}
	
	public void setContingencyMonitor(IContingencyMonitor contingencyMonitor) {
		this.contingencyMonitor = contingencyMonitor;
	}
	
	public IContingencyMonitor getContingencyMonitor() {
		return contingencyMonitor;
	}
	
	public void setContingencyManager(IContingencyManager contingnencyManager) {
		this.contingencyManager = contingnencyManager;
	}
	
	public IContingencyManager getContingencyManager() {
		return contingencyManager;
	}
	
	public void setResourceDirectory(IResourceDirectory resourceDirectory) {
		this.resourceDirectory = resourceDirectory;
	}
	
	public IResourceDirectory getResourceDirectory() {
		return resourceDirectory;
	}
}
