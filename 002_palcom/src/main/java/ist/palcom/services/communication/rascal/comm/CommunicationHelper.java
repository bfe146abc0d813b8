package ist.palcom.services.communication.rascal.comm;

import jade.util.leap.List;

/**
 * The helper of the communication service, under the name
 * "ist.palcom.services.communication.rascal.comm.Communication": it lists the media and hands
 * what they receive to the message sensor set.
 */
public interface CommunicationHelper {
    /** The media, as MediaInfo. */
    List getMedia();

    /** The sensor to hand what is received to; null for none. */
    void setSensor(MessageSensor sensor);
}
