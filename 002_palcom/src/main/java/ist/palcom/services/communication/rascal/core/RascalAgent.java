package ist.palcom.services.communication.rascal.core;

import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.core.notificationevent.CleanMediaNE;
import ist.palcom.services.communication.rascal.core.notificationevent.CleanerNE;
import ist.palcom.services.communication.rascal.core.notificationevent.LocalServicesAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.NotificationEvent;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteDeviceAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteDeviceDisappearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteServicesAppearedNE;
import ist.palcom.services.communication.rascal.core.sensorhandler.CommunicationSH;
import ist.palcom.services.communication.rascal.core.userevent.UserEvent;
import ist.palcom.services.communication.rascal.core.util.DiscoveredDevice;

import jade.core.Agent;
import jade.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An agent on a PalCom device of its own (URN urn:palcom://<local name>). It keeps track of the
 * devices it hears of, through which technologies and with which services.
 */
public class RascalAgent extends Agent {
    protected RascalDevice myPalcomDevice;
    /** The DiscoveredDevices; they are read and changed only while this list is locked. */
    protected List discoveredDevices = Collections.synchronizedList(new ArrayList());
    private Logger myLogger = Logger.getMyLogger(this.getClass().getName());

    /**
     * Starts the device, whose media manager serves as the communication service and the media
     * manager service, and the behaviour that handles what the device receives.
     */
    protected void setup() {
        try {
            this.myPalcomDevice = new RascalDevice(new URN("urn:palcom://" + getLocalName()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        myPalcomDevice.setName(getLocalName());
        installHelper("ist.palcom.services.communication.rascal.comm.Communication",
                myPalcomDevice.getMedia());
        installHelper("ist.palcom.services.communication.rascal.mal.RascalMediaManager",
                myPalcomDevice.getMedia());
        addBehaviour(new CommunicationSH(this, "CommunicationSH"));
        new Thread(myPalcomDevice, getLocalName()).start();
        notify(new LocalServicesAppearedNE());
        notify(new CleanerNE());
    }

    /**
     * A device seen gains the technology it was seen through, and announced services are kept.
     * A device that disappeared loses all its technologies, and with them its services; one
     * whose medium is reported down loses that technology.
     */
    public void notify(NotificationEvent notif) {
        synchronized (discoveredDevices) {
            if (notif instanceof RemoteDeviceAppearedNE) {
                PRDDevice info = ((RemoteDeviceAppearedNE) notif).getDevice();
                find(info.getDeviceURN(), info).updateTechnology(
                        ((RemoteDeviceAppearedNE) notif).getTechnology());
            } else if (notif instanceof RemoteServicesAppearedNE) {
                PRDServiceList services = ((RemoteServicesAppearedNE) notif).getServices();
                URN urn = services.getDeviceURN();
                find(urn, new PRDDevice(urn)).setServices(services);
            } else if (notif instanceof RemoteDeviceDisappearedNE) {
                DiscoveredDevice device =
                        find(((RemoteDeviceDisappearedNE) notif).getRemoteDevice(), null);
                if (device != null) {
                    for (Iterator it = device.getTechnologies().iterator(); it.hasNext();) {
                        device.clean((String) it.next());
                    }
                }
            } else if (notif instanceof CleanMediaNE) {
                String url = ((CleanMediaNE) notif).getURL().getString();
                String technology = url.substring(0, url.indexOf(':'));
                for (Iterator it = discoveredDevices.iterator(); it.hasNext();) {
                    ((DiscoveredDevice) it.next()).removeTechnology(technology);
                }
            }
        }
    }

    public void handleUE(UserEvent ue) {
        myLogger.log(Logger.INFO, getLocalName() + " was asked for a " + ue.getClass().getName());
    }

    /**
     * Stops the device, which tells the others that it is gone.
     */
    protected void takeDown() {
        myPalcomDevice.stop();
    }

    /** The device with this URN; when there is none, one for the info is added (none for null). */
    private DiscoveredDevice find(URN deviceURN, PRDDevice info) {
        for (Iterator it = discoveredDevices.iterator(); it.hasNext();) {
            DiscoveredDevice device = (DiscoveredDevice) it.next();
            if (device.getDeviceInfo().getDeviceURN().equals(deviceURN)) {
                return device;
            }
        }
        if (info == null) {
            return null;
        }
        DiscoveredDevice device = new DiscoveredDevice(info);
        discoveredDevices.add(device);
        return device;
    }
}
