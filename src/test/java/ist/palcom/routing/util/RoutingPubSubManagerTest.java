package ist.palcom.routing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.routing.BasicRoutingManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RoutingPubSubManagerTest {
	private final String topic = "pubsubtest" + System.nanoTime();
	private final List<String> got = new ArrayList<String>();

	/**
	 * Two devices on the UDP loopback, the subscribing one with a communication manager as its
	 * media manager's listener: a publication reaches the subscriber of its topic, with the
	 * publisher's selector, and not the subscriber of another topic.
	 */
	@Test
	public void testOnlySubscribersOfTheTopicReceive() throws InterruptedException {
		PalcomScheduler scheduler = new PalcomScheduler();
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				UDPMediaManager subscriberMal = new UDPMediaManager(scheduler, null);
				UDPMediaManager publisherMal = new UDPMediaManager(scheduler, null);
				CommunicationManager cm = new CommunicationManager(scheduler,
						new BasicRoutingManager(subscriberMal, scheduler));
				RoutingPubSubManager subscriber = new RoutingPubSubManager(scheduler, subscriberMal);
				PalcomThread other = new PalcomPriorityThread() {
					public void run() {
						waitEvent();
						got.add("other topic");
					}
				};
				scheduler.scheduleThread(other);
				subscriber.subscribe(topic + "x", other);
				subscriber.subscribe(topic, this);
				new RoutingPubSubManager(scheduler, publisherMal).publish(topic, new Message("hello".getBytes()),
						new Selector("7"));
				enablePeriodicEvents(5000);
				Event e = waitEvent();
				if (e instanceof MessageEvent) {
					Message m = ((MessageEvent) e).getMessage();
					got.add(new String(m.getData()) + " " + m.getSenderSelector());
				}
				this.yield();
				other.terminate();
				cm.stop();
				subscriberMal.stop();
				publisherMal.stop();
			}
		});
		Thread t = new Thread(scheduler::run);
		t.setDaemon(true);
		t.start();
		t.join(10000);
		assertFalse(t.isAlive());
		assertEquals(List.of("hello 7"), got);
	}
}
