/*
 * Extends the Rascal agent with a Swing window and routes each notification to the base agent and
 * then to GUI updates. Notifications that arrive while setup is still running are buffered in a
 * controller and released once the window and its updater exist. Service, device, message and
 * media notifications become lists of accessible services, message copies or connection flags. The
 * shared discoveredDevices list is read under its lock, and every GUI change is queued with
 * SwingUtilities.invokeLater so that it runs on the Swing event dispatch thread. A policy reload
 * user event is also passed on to the Ponder helper.
 */
package ist.palcom.services.communication.rascal.gui;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.comm.CommunicationHelper;
import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.notificationevent.CleanerNE;
import ist.palcom.services.communication.rascal.core.notificationevent.LocalServicesAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.MediaDownNE;
import ist.palcom.services.communication.rascal.core.notificationevent.NotificationEvent;
import ist.palcom.services.communication.rascal.core.notificationevent.ReceivedMessageNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteDeviceDisappearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteServicesAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.SentMessageNE;
import ist.palcom.services.communication.rascal.core.userevent.ReloadPoliciesUE;
import ist.palcom.services.communication.rascal.core.userevent.UserEvent;
import ist.palcom.services.communication.rascal.core.util.DiscoveredDevice;
import ist.palcom.services.communication.rascal.core.util.MediaInfo;
import ist.palcom.services.communication.rascal.core.util.NotificationController;
import ist.palcom.services.communication.rascal.gui.model.AccessibleService;
import ist.palcom.services.communication.rascal.ponder.common.service.PonderHelper;

import jade.core.ServiceException;
import jade.util.Logger;
import jade.util.leap.ArrayList;
import jade.util.leap.List;

import java.util.Iterator;

import javax.swing.SwingUtilities;

public class RascalGuiAgent extends RascalAgent implements GuiUEHandler {
    private MainWindow myGui;
    private GuiUpdater guiUpdater;
    private Logger myLogger;
    /**
     * Created during construction, before setup runs, so notify can already buffer events raised
     * inside super.setup().
     */
    private NotificationController nc = new NotificationController(this);

    /**
     * The setup flag is cleared before super.setup(), so notifications raised by the base setup
     * are buffered instead of reaching a guiUpdater that is still null. Only once the window and
     * updater exist is the flag set and the buffer released.
     */
    protected void setup() {
        this.nc.setSetupDone(false);
        super.setup();
        this.myLogger = Logger.getMyLogger(this.getClass().getName());
        this.myGui = new MainWindow(this.myPalcomDevice, this);
        this.guiUpdater = new GuiUpdater(myGui);
        this.myLogger.log(Logger.INFO,
                "RASCAL agent GUI is up and running.");
        this.nc.setSetupDone(true);
        this.nc.releaseBufferNE();
    }

    /**
     * The base agent handles every user event first. A ReloadPoliciesUE additionally asks the
     * Ponder helper to reload policies; if the helper lookup fails, the exception is only printed.
     */
    public void handleUE(UserEvent ue) {
        super.handleUE(ue);
        if (ue instanceof ReloadPoliciesUE) {
            try {
                PonderHelper helper = (PonderHelper)
                                      this.getHelper("ist.palcom.services.communication.rascal.ponder.common.service.Ponder");
                helper.reloadPolicies();
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While setup is not done the event is only buffered, so neither the base agent nor the GUI
     * sees it until the buffer is released.
     */
    public void notify(NotificationEvent notif) {
        if (!this.nc.isSetupDone()) {
            this.nc.bufferNE(notif);
            return;
        }
        super.notify(notif);
        this.myLogger.log(Logger.FINE,
                          "RascalGuiAgent " + this.getLocalName() + " perceived a " +
                          notif.getClass().getName());
        // Local services are rebuilt from the device's own service list; each entry is copied and
        // gets no technology string.
        if (notif instanceof LocalServicesAppearedNE) {
            List services = new ArrayList();
            ist.palcom.resource.descriptor.List serviceInfos =
                     this.myPalcomDevice.getServices().getPRDSecondOrderList();
            for (int i = 0; i < serviceInfos.getNumChild(); i++) {
                AccessibleService service = new AccessibleService((PRDService)
                        serviceInfos.getChild(i).copy(), null);
                services.add(service);
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    guiUpdater.localServicesAppeared(services);
                }
            });
        } else if (notif instanceof RemoteServicesAppearedNE) {
            List services = new ArrayList();
            //services of the local device are not added
            final URN urn =
                    ((RemoteServicesAppearedNE) notif).getServices().getDeviceURN();
            // Services announced under the local device's own URN are ignored.
            if (!urn.equals(this.myPalcomDevice.getInfo().getDeviceURN())) {
                // discoveredDevices is inherited and shared, so the lock is held for the whole
                // scan; there is no break, so every entry with the matching URN is processed.
                synchronized (this.discoveredDevices) {
                    Iterator it = this.discoveredDevices.iterator();
                    while (it.hasNext()) {
                        final DiscoveredDevice device =
                                ((DiscoveredDevice) it.next());
                        if (device.getDeviceInfo().getDeviceURN().
                            equals(
                                ((RemoteServicesAppearedNE) notif).getServices().
                                getDeviceURN())) {

                            // The GUI is refreshed only when the device is not shown yet, its
                            // stored services differ from the announced list, or
                            // guiUpdater.urnChanged reports a change for its current technology
                            // string. The list sent to the GUI is built from the device's stored
                            // services, not from the announced ones.
                            if ((guiUpdater.isURNrepresented(
                                                device.getDeviceInfo().
                                                getDeviceURN()) == false) ||
                                (device.getServices().
                                 equals(((RemoteServicesAppearedNE) notif).
                                        getServices()) == false) ||
                                (guiUpdater.urnChanged(device.getDeviceInfo().
                                     getDeviceURN(), device.getTechnologiesString())) ) {
                            //append the technology

                            ist.palcom.resource.descriptor.List serviceInfos =
                                            device.getServices().getPRDSecondOrderList();
                            for (int i = 0; i < serviceInfos.getNumChild(); i++) {
                                AccessibleService service =
                                        new AccessibleService((PRDService)
                                                serviceInfos.getChild(i),
                                                              device.getTechnologiesString());
                                services.add(service);
                            }
                            // The Runnable captures services and urn; services is fully built
                            // before the task is queued.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    guiUpdater.remoteServicesAppeared(services, urn);
                                }
                            });
                            }
                        }
                    }
                }
            }
        } else if (notif instanceof RemoteDeviceDisappearedNE) {
            synchronized (this.discoveredDevices) {
                Iterator it = this.discoveredDevices.iterator();
                while (it.hasNext()) {
                    final DiscoveredDevice device =
                            ((DiscoveredDevice) it.next());
                    // Only the first device with the disappeared URN is handled, because of the
                    // break below.
                    if (device.getDeviceInfo().getDeviceURN().
                        equals(
                            ((RemoteDeviceDisappearedNE) notif).getRemoteDevice())) {
                        //append the technology
                        List services = new ArrayList();
                        final URN urn = ((RemoteDeviceDisappearedNE) notif)
                                        .getRemoteDevice();
                        // A device whose service list was cleared yields an empty list, so the GUI
                        // still receives the device, with no services, instead of skipping it.
                        if (device.getServices() != null) {
						ist.palcom.resource.descriptor.List serviceInfos =
						     device.getServices().getPRDSecondOrderList();
						for (int i = 0; i < serviceInfos.getNumChild();
						     i++) {
						    AccessibleService service =
							new AccessibleService((PRDService)
									      serviceInfos.getChild(i),
									      device.getTechnologiesString());
						    services.add(service);
						}
					    }
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                guiUpdater.remoteServicesAppeared(services,
                                        urn);
                            }
                        });
                        break;
                    }
                }
            }
        } else if (notif instanceof SentMessageNE) {
            // The receiver's device URN is written into the copy returned by getCopy, and the copy
            // is then handed to the GUI together with the technology.
            final Message message = ((SentMessageNE) notif).getMessage().
                                    getCopy();
            message.setReceiverDeviceID(((SentMessageNE) notif).getReceiverURN().
                                        getDeviceURN().toString());
            final String technology = ((SentMessageNE) notif).getTechnology();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    guiUpdater.setSentMessage(message, technology);
                }
            });
        } else if (notif instanceof ReceivedMessageNE) {
            final Message message = ((ReceivedMessageNE) notif).getMessage().
                                    getCopy();
            // Same as the sent case, except that the sender ID is filled in from the
            // notification's sender URN.
            message.setSenderDeviceID(((ReceivedMessageNE) notif).getSenderURN().
                                      getDeviceURN().toString());
            final String technology = ((ReceivedMessageNE) notif).getTechnology();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    guiUpdater.setReceivedMessage(message, technology);
                }
            });
        } else if (notif instanceof CleanerNE) {
            synchronized (this.discoveredDevices) {
                Iterator it = this.discoveredDevices.iterator();
                while (it.hasNext()) {
                    final DiscoveredDevice device = (DiscoveredDevice)
                                              it.next();
                    // A null service list marks a device whose technologies were all cleaned, so
                    // its services are removed from the GUI.
                    PRDServiceList serviceList = device.getServices();
                    if (serviceList == null) {
                        //services are down
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                guiUpdater.removeServices(device.getDeviceInfo().
                                        getDeviceURN());
                            }
                        });
                    }
                }
            }
            // Connection indicators are then refreshed from the communication helper's media. An
            // up medium whose protocol is datagram sets infrastructure connected, and any other up
            // medium sets ad hoc connected; media that are down change nothing here.
            try {
                CommunicationHelper helper =
                        (CommunicationHelper)
                        this.getHelper(
                                "ist.palcom.services.communication.rascal.comm.Communication");
                jade.util.leap.Iterator it = helper.getMedia().iterator();
                while (it.hasNext()) {
                    final MediaInfo net = (MediaInfo) it.next();
                    if (net.isUp()) {
                        if (net.getProtocol().compareTo("datagram") == 0) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    guiUpdater.setInfrastructureConnected(true);
                                }
                            });
                        } else {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    guiUpdater.setAdHocConnected(true);
                                }
                            });
                        }
                    }
                }
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        } else if (notif instanceof MediaDownNE) {
            // A media-down event switches the same indicators off, comparing the network interface
            // name with datagram in the same way.
            if (((MediaDownNE) notif).getNetworkInterface().compareTo("datagram")
                == 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        guiUpdater.setInfrastructureConnected(false);
                    }
                });
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        guiUpdater.setAdHocConnected(false);
                    }
                });
            }
        }
    }

    /**
     * The base agent is taken down before the window is closed.
     */
    public void takeDown() {
        super.takeDown();
        this.myGui.takeDownGui();
    }
}
