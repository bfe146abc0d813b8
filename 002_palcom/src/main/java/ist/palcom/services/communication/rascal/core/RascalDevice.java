package ist.palcom.services.communication.rascal.core;

import ist.palcom.device.AbstractDeviceContext;
import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.MediaManager;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.AbstractService;
import ist.palcom.services.communication.rascal.mal.RascalMediaManager;
import ist.palcom.services.test.echo.EchoService;

import java.io.IOException;
import java.util.Iterator;

/**
 * The PalCom device an agent runs on: a UDP device whose medium is a RascalMediaManager, with
 * an echo service. It takes an interest in the services of every device it finds.
 */
public class RascalDevice extends AbstractUDPDevice {
    private EchoService echoService;

    public RascalDevice(URN deviceURN) throws IOException {
        super(deviceURN);
        echoService = new EchoService(context, "echoservice");
        context.addService(echoService);
    }

    protected DeviceContext createDeviceContext(URN deviceURN, PalcomScheduler scheduler) {
        return new AbstractDeviceContext(deviceURN, scheduler) {
            private RascalMediaManager media;

            public MediaManager getMediaManager() {
                if (media == null) {
                    media = new RascalMediaManager(this.scheduler);
                }
                return media;
            }
        };
    }

    protected void initDevice() throws IOException {
        echoService.start();
        super.initDevice();
        context.getScheduler().scheduleThread(new Watcher());
    }

    protected void stopDevice() throws IOException {
        echoService.stop();
        super.stopDevice();
    }

    public RascalMediaManager getMedia() {
        return (RascalMediaManager) context.getMediaManager();
    }

    public PRDDevice getInfo() {
        return getDeviceInfo();
    }

    /** Copies of the descriptions of the device's services. */
    public PRDServiceList getServices() {
        PRDServiceList services = new PRDServiceList(getDeviceInfo().getURN());
        for (Iterator it = context.serviceIterator(); it.hasNext();) {
            PRDService info = ((AbstractService) it.next()).getServiceInfo();
            services.addPRDService((PRDService) info.fullCopy());
        }
        return services;
    }

    /**
     * Asks for the service list of every device found, so that the resource manager requests
     * the lists and their replies reach the agent.
     */
    private class Watcher extends PalcomPriorityThread {
        public void run() {
            context.getResourceManager2().updatePRDDeviceReceiver(this);
            while (true) {
                PRDData info = ((InfoEvent) waitEvent()).getInfo();
                if (info instanceof PRDDevice) {
                    context.getResourceManager2().updatePRDServiceListReceiver(
                            info.getDeviceURN(), this);
                }
            }
        }
    }
}
