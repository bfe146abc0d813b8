package ist.palcom.datastreaming.connectors;

import ist.palcom.datastreaming.filters.ProducerThread;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;

/**
 * The PubSubConnector is responsible for sending and
 * receiving data via Publisher/Subscriber messaging.
 * 
 * The connector is created as wrapper for the PubSubManager.
 * It is used, so that a programmer does not have to rewrite the
 * send() and receive() methods everytime.
 * 
 *
 */
public class PubSubConnector extends Connector {

    //the topic to publish and subscribe
    private String topic;

    /**
     * The construcor uses the superconstructor of Connector.
     * 
     * @param scheduler The scheduler given to the Managers
     * @param mediaManager the local MediaManager
     * @param myURN The URN of this device
     * @param topic The topic to publish and subscribe messages
     * @param pubsubSelector The Selector used when publishing
     */
    public PubSubConnector(PalcomScheduler scheduler,
            MediaManager mediaManager, URN myURN, String topic, Selector pubsubSelector) {
        super(scheduler, mediaManager, myURN, false);

        this.customerSelector = pubsubSelector;
        this.topic = topic;
    }

    /**
     * This method is used to start receiving. To do so, it calls the subscribe
     * method of the PubSubManager with the specified topic and the given
     * receiverThread.
     *
     * @param receiverThread The receiving thread. This thread has a message
     * queue to retrieve incoming messages.
     * @return the incoming selector.
     */
    @Override
    public Selector startReceiving(ProducerThread receiverThread) {
        this.pubSubManager.subscribe(topic, receiverThread);
        return new Selector("1");
    }

    /**
     * This method is used to publish the given message.
     *
     * @param message The Message that should be send
     */
    @Override
    public void send(Message message) {
        this.pubSubManager.publish(topic, message, customerSelector);
    }

    /**
     * In the current implementation, the PubSubConnector can only publish under
     * a particular topic. This method is need, so you can change the topic
     * after initialization.
     *
     * @param topic the topic
     */
    public void setTopic(String topic) {
        this.topic = topic;
    }
}
