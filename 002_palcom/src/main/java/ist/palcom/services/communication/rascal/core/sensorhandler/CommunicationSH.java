/*
 * Runs as a never-ending JADE behaviour that takes events from a message sensor and turns them
 * into agent notifications. Each action call handles one event. A heartbeat announces its device
 * and is then handed to the media manager helper. A message is parsed first as discovery data and
 * then as Rascal data. A media-down notification ends handling with a media cleaning notice; any
 * other message is reported as received, shown as a fixed placeholder when it is not discovery
 * data, and forwarded to the media manager. The sensor is enabled in the constructor and disabled
 * in onEnd.
 */
package ist.palcom.services.communication.rascal.core.sensorhandler;

import ist.palcom.discovery.DiscoveryInfoXMLFactory;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MultiPartMessage;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDDeviceReply;
import ist.palcom.resource.descriptor.PRDDeviceRequest;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.PRDServiceListReply;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.comm.HBEvent;
import ist.palcom.services.communication.rascal.comm.MessageEvent;
import ist.palcom.services.communication.rascal.comm.MessageSensor;
import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.messages.MediaDownNotification;
import ist.palcom.services.communication.rascal.core.messages.RascalXMLFactory;
import ist.palcom.services.communication.rascal.core.notificationevent.CleanMediaNE;
import ist.palcom.services.communication.rascal.core.notificationevent.ReceivedMessageNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteDeviceAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteServicesAppearedNE;
import ist.palcom.services.communication.rascal.core.sensor.Sensor;
import ist.palcom.services.communication.rascal.core.sensor.SensorEnablingException;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;
import ist.palcom.services.communication.rascal.mal.RascalMediaManagerHelper;
import ist.palcom.xml.XMLFactory;

import jade.core.Agent;
import jade.core.ServiceException;
import jade.core.behaviours.SimpleBehaviour;
import jade.util.Logger;

/**
 * CommunicationSH : sensor handler for wrapping Communication Manager Sensor
 */
public class CommunicationSH extends SimpleBehaviour {
    // Take notice of any passed Events from sensor
    private Sensor mySensor;
    /**
     * Parses message payloads as discovery descriptors: device replies, service list replies or
     * device requests.
     */
    private XMLFactory factory;
    /**
     * Parses the same payloads a second time to detect Rascal messages such as a media-down
     * notification.
     */
    private XMLFactory rascalFactory;
    private Logger myLogger = Logger.getMyLogger(this.getClass().getName());
    /**
     * Set when the discovery parse of the current message throws; reset at the start of every
     * action call so the value from one event never carries into the next.
     */
    private boolean raw;

    /**
     * Builds the sensor and enables it at once; if enabling fails the error is only logged and the
     * behaviour is still created.
     */
    public CommunicationSH(Agent myAgent, String srvName) {
        super(myAgent);

        setBehaviourName(srvName);
        this.mySensor = new MessageSensor(myAgent, srvName);
        this.factory = new DiscoveryInfoXMLFactory();
        this.rascalFactory = new RascalXMLFactory();
        try {
            mySensor.setEnabled(true);
        } catch (SensorEnablingException see) {
            myLogger.log(Logger.SEVERE,
                    "Could not enable sensor: " + see.getMessage());
        }
    }


    public void action() {
        raw = false;
        // Takes at most one event per call; a null result means nothing is pending, and the
        // behaviour blocks until JADE reschedules it.
        SensorEvent event = mySensor.nextEvent();
        if (event == null) {
            // no event
            block();
        } else {
            myAgent.getO2AObject();
            if (event instanceof HBEvent) {
                // The heartbeat's device ID becomes a minimal device descriptor holding only the
                // URN. The agent therefore learns of the device, and of the technology it was
                // heard on, before the heartbeat is forwarded.
                URN urn = new URN(((HBEvent) event).getEvent().getHeartBeat().getDeviceID());
                if (urn != null) {
                    PRDDevice info = new PRDDevice();
                    info.setURN(urn);
                    ((RascalAgent) myAgent).notify(new RemoteDeviceAppearedNE(
                            info, ((HBEvent) event).getTechnology()));
                }
                this.propagateHBEvent(((HBEvent) event).getEvent());
            } else if (event instanceof MessageEvent) {
                MessageEvent messageEvent = (MessageEvent) event;
                Message part;

                myAgent.getO2AObject();
                // For a multi-part message only the part at index 1 is parsed below, while a plain
                // message is parsed whole. The received-message notification and the forwarding
                // both still use the full original message.
                if (messageEvent.getMessage() instanceof MultiPartMessage) {
                    part = ((MultiPartMessage)
                            (messageEvent.getMessage())).getPart(1);
                } else {
                    part = messageEvent.getMessage();
                }

                // Any exception from this parse, including one from a non-XML payload, sets raw.
                // The Rascal parse below runs either way.
                try {
                    Object obj = factory.createFromXMLData(
                            part.getData(), 0, part.getDataLength());
                    // A device reply announces a device and a service list reply its services;
                    // other replies are ignored. A device request has no
                    // description, so a device is built from the sender's ID alone.
                    if (obj instanceof PRDDeviceReply || obj instanceof PRDServiceListReply) {
                        PRDData info = obj instanceof PRDDeviceReply
                                ? ((PRDDeviceReply) obj).getPRDDevice()
                                : ((PRDServiceListReply) obj).getPRDServiceList();
                        if (info instanceof PRDDevice) {
                            ((RascalAgent) myAgent).notify(
                                    new RemoteDeviceAppearedNE(
                                            (PRDDevice) info, messageEvent.
                                            getTechnology()));
                        } else if (info instanceof PRDServiceList) {
                            ((RascalAgent) myAgent).
                                    notify(new RemoteServicesAppearedNE(
                                            (PRDServiceList) info));
                        }
                    } else if (obj instanceof PRDDeviceRequest) {
                        ((RascalAgent) myAgent).notify(new RemoteDeviceAppearedNE(
                                new PRDDevice(null, new URN(
                                        messageEvent.getMessage().getSenderDeviceID()),
                                        null, (byte) 'G', null, null),
                                messageEvent.getTechnology()));

                    }
                } catch (Exception e) {
                    // not discovery data, so it is shown as raw data
                    raw = true;
                }

                // A second, independent parse, because a payload that is not discovery data can
                // still be a Rascal message.
                try {
                    Object media = rascalFactory.createFromXMLData(
                            part.getData(), 0, part.getDataLength());
                    if (media instanceof MediaDownNotification) {
                        myLogger.log(Logger.INFO,
                                "Received a cleaning message");
                        ((RascalAgent) myAgent).
                                notify(new CleanMediaNE(
                                ((MediaDownNotification) media).getURL()));
                        // Returning here means a media-down notification is neither reported as a
                        // received message nor forwarded to the media manager.
                        return;
                    }
                } catch (Exception e1) {
                    // not a Rascal message, ignore
                }
                // The displayed message is the full message unless the discovery parse failed, in
                // which case a fixed raw data message takes its place. The sender URN always comes
                // from the original message.
                Message toDisplay = messageEvent.getMessage().getCopy();
                if (raw == true) {
                    toDisplay = new Message("raw data".getBytes());
                }
                ((RascalAgent) myAgent).notify(
                        new ReceivedMessageNE(toDisplay,
                        new URN(messageEvent.getMessage().
                        getSenderDeviceID()),
                                messageEvent.getTechnology()));

                // Forwarding happens after the received-message notification, and only for
                // messages that were not media-down notifications.
                this.propagateMessage(messageEvent.getMessage());
            }
        }
    }

    /**
     * Looks up the media manager helper by its service name on every call; on a ServiceException
     * the stack trace is printed and the message is not delivered.
     */
    private void propagateMessage(Message msg) {
        try {
            RascalMediaManagerHelper helper =
                    (RascalMediaManagerHelper) myAgent.
                             getHelper("ist.palcom.services.communication.rascal.mal.RascalMediaManager");
            helper.msgReceived(msg);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same helper lookup and failure handling as propagateMessage, but passes the
     * heartbeat.
     */
    private void propagateHBEvent(HeartBeatEvent event) {
        try {
            RascalMediaManagerHelper helper =
                    (RascalMediaManagerHelper) myAgent.
                             getHelper("ist.palcom.services.communication.rascal.mal.RascalMediaManager");
            helper.hbReceived(event);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always false, so JADE keeps this behaviour scheduled until it is removed or the agent ends.
     */
    public boolean done() {
        return false;
    }

    /** (non javadoc)
     * @see jade.core.behaviours.Behaviour#onEnd()
     */
    public int onEnd() {
        // Disables the sensor that the constructor enabled; a failure is only logged, and 0 is
        // returned regardless.
        try {
            mySensor.setEnabled(false);
        } catch (SensorEnablingException see) {
            myLogger.log(Logger.SEVERE,
                    "Could not disable sensor: " + see.getMessage());
        }
        return 0;
    }
}
