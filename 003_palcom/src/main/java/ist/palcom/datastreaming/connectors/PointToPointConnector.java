package ist.palcom.datastreaming.connectors;

import ist.palcom.datastreaming.filters.ProducerThread;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;

/**
 * The PointToPointConnector is responsible for sending and
 * receiving data via PointToPoint messaging.
 * 
 * The connector is created as wrapper for the PointToPointManager.
 * It is used, so a programmer does not have rewrite the
 * send() and receive() methods everytime.
 * 
 *
 */
public class PointToPointConnector extends Connector {

    //thr Selector of this device
    private Selector selector;

    /**
     * The constructor uses the superconstructor of the Connector.
     * 
     * @param scheduler The scheduler for the Managers
     * @param mediaManager the local MediaManager
     * @param myURN The URN of the local device
     * @param routing boolean flag, if routing is used.
     */
    public PointToPointConnector(PalcomScheduler scheduler,
            MediaManager mediaManager, URN myURN, boolean routing) {
        super(scheduler, mediaManager, myURN, routing);
    }

    /**
     * This method is used to start the receiving of data. To do so,
     * it delegates the receiving task to the PointToPointManager. 
     * Also it sets the
     * incomming Selector of this connector.
     *
     * @param receiverThread
     * @return Selector the incomming Selector
     */
    @Override
    public Selector startReceiving(ProducerThread receiverThread) {
        this.selector = pointToPointManager.startReceiving2(receiverThread);

        return selector;
    }

    /**
     * This mehtod is used to send a message to the partner device.
     * The method delegates the sending to the PointToPointManager.
     *
     * @param message
     */
    @Override
    public void send(Message message) {

        if (selector == null) {
            System.out.println("SELECTOR NULL");
        }
        
        this.pointToPointManager.send(message, selector,
                customerURN.getDeviceURN().toString(), customerSelector, false);
    }
}
