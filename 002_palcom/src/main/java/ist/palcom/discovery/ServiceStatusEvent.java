/*
 * Immutable event that carries the status byte and help text a local service reports, under its
 * local service id. Unlike the selector and instance id events, it has no keep flag.
 */
package ist.palcom.discovery;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.LocalSID;

/**
 * The status byte and help text a local service reports.
 */
public class ServiceStatusEvent extends Event {
	private final LocalSID localSID;
	private final byte status;
	private final String helpText;

	public ServiceStatusEvent(LocalSID localSID, byte status, String helpText) {
		this.localSID = localSID;
		this.status = status;
		this.helpText = helpText;
	}

	public LocalSID getLocalSID() {
		return localSID;
	}

	public byte getServiceStatus() {
		return status;
	}

	public String getStatusHelpText() {
		return helpText;
	}
}
