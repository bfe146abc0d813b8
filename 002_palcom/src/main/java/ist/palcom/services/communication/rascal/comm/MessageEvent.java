/*
 * Sensor event that pairs a received message with the name of the technology it came through; both
 * are set once at construction and only read afterwards.
 */
package ist.palcom.services.communication.rascal.comm;

import ist.palcom.mal.Message;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;

/**
 * A message received through the named technology.
 */
public class MessageEvent extends SensorEvent {
    private Message message;
    private String technology;

    public MessageEvent(Message message, String technology) {
        this.message = message;
        this.technology = technology;
    }

    public Message getMessage() {
        return message;
    }

    public String getTechnology() {
        return technology;
    }
}
