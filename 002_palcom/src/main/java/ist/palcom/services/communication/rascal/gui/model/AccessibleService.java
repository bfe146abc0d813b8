package ist.palcom.services.communication.rascal.gui.model;

import ist.palcom.resource.descriptor.PRDService;

/**
 * A service as the window lists it, with the technologies (e.g. "datagram|") through which its
 * device is reached; null for a service of the agent's own device.
 */
public class AccessibleService {
    private PRDService service;
    private String technologies;

    public AccessibleService(PRDService service, String technologies) {
        this.service = service;
        this.technologies = technologies;
    }

    public String getTechnologies() {
        return technologies;
    }

    public String toString() {
        return service.getName() + "  " + service.getURN();
    }
}
