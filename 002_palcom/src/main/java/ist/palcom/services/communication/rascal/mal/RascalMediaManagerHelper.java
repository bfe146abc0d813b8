package ist.palcom.services.communication.rascal.mal;

import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;

/**
 * The helper of the media manager service, under the name
 * "ist.palcom.services.communication.rascal.mal.RascalMediaManager": what the agent has looked
 * at goes on through it to the PalCom stack of the device.
 */
public interface RascalMediaManagerHelper {
    void msgReceived(Message message);

    void hbReceived(HeartBeatEvent event);
}
