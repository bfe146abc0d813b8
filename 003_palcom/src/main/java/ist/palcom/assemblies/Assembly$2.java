/*
 * A service that belongs to an Assembly. It sends a message over each of its connections whose
 * remote device matches a URN, and it offers no self-test provider.
 */
package ist.palcom.assemblies;

import ist.palcom.connections.Connection;
import ist.palcom.device.DeviceContext;
import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.AbstractService;
import ist.palcom.services.SelfTestProvider;

import java.io.IOException;

class Assembly$2 extends AbstractService {
    final Assembly assembly;

    Assembly$2(Assembly assembly, DeviceContext deviceContext, URN urn, String name, ServiceProxy serviceProxy) throws IOException {
        super(deviceContext, urn, name, serviceProxy);
        this.assembly = assembly;
    }

    /**
     * Sends the message on the connections from that device.
     */
    void sendToDevice(URN device, Message message) {
        Connection[] connections = getConnections();
        for (int i = 0; i < connections.length; i++) {
            // Matching compares string forms, so a URN and a device ID count as equal whenever
            // their text agrees. Null slots in the array are skipped, and every match gets the
            // message.
            if (connections[i] != null && device.toString().equals(connections[i].getRemoteDeviceID().toString())) {
                connections[i].sendMessage(message);
            }
        }
    }

    protected SelfTestProvider getSelfTestService(URN urn) {
        return null;
    }
}
