package ist.palcom.services.communication.rascal.mal;

import ist.palcom.mal.HeartAttackEvent;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.comm.CommunicationHelper;
import ist.palcom.services.communication.rascal.comm.HBEvent;
import ist.palcom.services.communication.rascal.comm.MessageEvent;
import ist.palcom.services.communication.rascal.comm.MessageSensor;
import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.notificationevent.CleanerNE;
import ist.palcom.services.communication.rascal.core.notificationevent.MediaDownNE;
import ist.palcom.services.communication.rascal.core.notificationevent.NotificationEvent;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteDeviceDisappearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.SentMessageNE;
import ist.palcom.services.communication.rascal.core.util.MediaInfo;

import jade.util.leap.ArrayList;
import jade.util.leap.List;

/**
 * The UDP medium ("datagram") of an agent's device, seen by the agent. While a message sensor is
 * set, what the medium receives goes to the sensor, and reaches the device's PalCom stack only
 * when the agent hands it on (msgReceived, hbReceived); without a sensor it goes there at once.
 * The sensor's agent is told of the messages sent to a device, of the devices gone, and of the
 * medium going down.
 */
public class RascalMediaManager extends UDPMediaManager implements RascalMediaManagerHelper,
        CommunicationHelper {
    public static final String TECHNOLOGY = "datagram";

    private volatile MessageSensor sensor;
    private PalcomThread listener, heartBeatReceiver;
    private PalcomThread tap = new PalcomPriorityThread() {
        public void run() {
            while (true) {
                received(waitEvent());
            }
        }
    };
    private volatile boolean up = true;

    public RascalMediaManager(PalcomScheduler scheduler) {
        super(scheduler, null);
        scheduler.scheduleThread(tap);
    }

    public void registerAsListener(PalcomThread listener) {
        this.listener = listener;
        super.registerAsListener(tap);
    }

    public void registerForHeartBeats(PalcomThread listener) {
        heartBeatReceiver = listener;
        super.registerForHeartBeats(tap);
    }

    public boolean send(Message message, String deviceID) {
        boolean sent = super.send(message, deviceID);
        if (sent) {
            tell(new SentMessageNE(message, new URN(deviceID), TECHNOLOGY));
        }
        return sent;
    }

    public void stop() {
        up = false;
        tell(new MediaDownNE(TECHNOLOGY));
        super.stop();
    }

    public void msgReceived(Message message) {
        listener.putEvent(new ist.palcom.mal.MessageEvent(message, this));
    }

    public void hbReceived(HeartBeatEvent event) {
        if (heartBeatReceiver != null) {
            heartBeatReceiver.putEvent(event);
        }
    }

    public List getMedia() {
        List media = new ArrayList();
        media.add(new MediaInfo(TECHNOLOGY, up));
        return media;
    }

    public void setSensor(MessageSensor sensor) {
        this.sensor = sensor;
    }

    private void tell(NotificationEvent notif) {
        MessageSensor sensor = this.sensor;
        if (sensor != null) {
            ((RascalAgent) sensor.getAgent()).notify(notif);
        }
    }

    /**
     * A gone device is shown without services at once, which the clean-up then takes away.
     */
    private void received(Event event) {
        MessageSensor sensor = this.sensor;
        if (event instanceof HeartAttackEvent) {
            String deviceID = ((HeartAttackEvent) event).getDeviceID();
            tell(new RemoteDeviceDisappearedNE(new URN(deviceID)));
            tell(new CleanerNE());
            heartBeatReceiver.putEvent(event);
        } else if (event instanceof HeartBeatEvent) {
            if (sensor == null) {
                hbReceived((HeartBeatEvent) event);
            } else {
                sensor.put(new HBEvent((HeartBeatEvent) event, TECHNOLOGY));
            }
        } else if (sensor == null) {
            msgReceived(((ist.palcom.mal.MessageEvent) event).getMessage());
        } else {
            sensor.put(new MessageEvent(((ist.palcom.mal.MessageEvent) event).getMessage(),
                    TECHNOLOGY));
        }
    }
}
