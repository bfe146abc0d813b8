package ist.palcom.routing.util;

import ist.palcom.collections.LinearMap;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;

import java.util.ArrayList;

/**
 * Topic publish/subscribe between devices. A publication is broadcast through the media manager
 * with a first header node 80 {topic[, sender selector]}. The media manager hands every message it
 * receives to this manager's thread beside its listener, and the thread passes each publication
 * to the subscribers of its topic.
 */
public class RoutingPubSubManager {
	private static final byte TOPIC = 80;

	private final MediaManager mediaManager;

	/** Topic -> ArrayList of subscribed threads. */
	private final LinearMap topics = new LinearMap();

	public RoutingPubSubManager(PalcomScheduler scheduler, MediaManager mediaManager) {
		this.mediaManager = mediaManager;
		PalcomThread receiver = new TopicThread();
		scheduler.scheduleThread(receiver);
		mediaManager.registerForTopics(receiver);
	}

	public void publish(String topic, Message message) {
		publish(message, new String[] { topic });
	}

	public void publish(String topic, Message message, Selector selector) {
		publish(message, new String[] { topic, selector.toString() });
	}

	private void publish(Message message, String[] topicAndSelector) {
		message.insertHeaderNodeFirst(new MessageHeaderNode(TOPIC, topicAndSelector));
		mediaManager.sendBroadcast(message);
	}

	public void subscribe(String topic, PalcomThread subscriber) {
		ArrayList subscribers = (ArrayList) topics.get(topic);
		if (subscribers == null) {
			topics.put(topic, subscribers = new ArrayList());
		}
		subscribers.add(subscriber);
	}

	private class TopicThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				Event e = waitEvent();
				Message m = ((MessageEvent) e).getMessage();
				MessageHeaderNode node = (MessageHeaderNode) m.getHeaderNodes().getFirst();
				ArrayList subscribers = node == null || node.getFormatIdentifier() != TOPIC ? null
						: (ArrayList) topics.get(node.getData()[0]);
				if (subscribers == null) {
					continue;
				}
				if (node.getData().length > 1) {
					m.setSenderSelector(new Selector(node.getData()[1]));
				}
				for (int i = 0; i < subscribers.size(); i++) {
					((PalcomThread) subscribers.get(i)).putEvent(new MessageEvent(m, RoutingPubSubManager.this));
				}
			}
		}
	}
}
