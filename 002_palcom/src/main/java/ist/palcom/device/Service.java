package ist.palcom.device;

import ist.palcom.resource.descriptor.PRDService;

import java.io.IOException;

/**
 * A service a device offers: it is announced with its PRDService while it runs.
 */
public interface Service {
	void start() throws IOException;

	void stop() throws IOException;

	PRDService getServiceInfo();
}
