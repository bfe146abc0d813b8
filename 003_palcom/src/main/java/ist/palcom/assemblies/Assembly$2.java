package ist.palcom.assemblies;

import ist.palcom.device.DeviceContext;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.AbstractService;
import ist.palcom.services.SelfTestProvider;

import java.io.IOException;

/**
 * Service whose self-test lookup always yields no provider.
 */
class Assembly$2 extends AbstractService {
    /**
     * Owning Assembly, assigned after the superclass constructor has run.
     */
    final Assembly assembly;

    Assembly$2(Assembly assembly, DeviceContext deviceContext, URN urn, String name, ServiceProxy serviceProxy) throws IOException {
        super(deviceContext, urn, name, serviceProxy);
        this.assembly = assembly;
    }

    /**
     * Returns null for every URN.
     */
    protected SelfTestProvider getSelfTestService(URN urn) {
        return null;
    }
}
