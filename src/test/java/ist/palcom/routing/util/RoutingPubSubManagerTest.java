/*
 * Runs two UDP device contexts and the test code on one PalcomScheduler, on a daemon thread that
 * the JUnit thread joins with a 10 s limit. A scheduled thread subscribes to two topics, publishes
 * one message on the second, records what arrives in got, and then stops the media managers and
 * the scheduler.
 */
package ist.palcom.routing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ist.palcom.device.DeviceContext;
import ist.palcom.device.UDPDeviceContext;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RoutingPubSubManagerTest {
	/**
	 * nanoTime makes the topic and the device URNs different for every test instance.
	 */
	private final String topic = "pubsubtest" + System.nanoTime();
	private final List<String> got = new ArrayList<String>();

	/**
	 * Two devices on the UDP loopback, whose media managers have their communication managers as
	 * listeners: a publication reaches the subscriber of its topic, with the publisher's selector,
	 * and not the subscriber of another topic.
	 */
	@Test
	public void testOnlySubscribersOfTheTopicReceive() throws InterruptedException {
		PalcomScheduler scheduler = new PalcomScheduler();
		// The devices are created inside a scheduled thread so that all their work runs on the
		// scheduler.
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				DeviceContext subscriber = new UDPDeviceContext(new URN("urn:palcom://" + topic + "s"), scheduler);
				DeviceContext publisher = new UDPDeviceContext(new URN("urn:palcom://" + topic + "p"), scheduler);
				PalcomThread other = new PalcomPriorityThread() {
					public void run() {
						waitEvent();
						got.add("other topic");
					}
				};
				scheduler.scheduleThread(other);
				// If anything reached the wrong topic, other would add "other topic" and the final
				// assertion would fail.
				subscriber.getPubSubManager().subscribe(topic + "x", other);
				subscriber.getPubSubManager().subscribe(topic, this);
				publisher.getPubSubManager().publish(topic, new Message("hello".getBytes()), new Selector("7"));
				// Periodic events keep waitEvent from waiting forever. A non-message event leaves
				// got empty, so the assertion fails.
				enablePeriodicEvents(5000);
				Event e = waitEvent();
				if (e instanceof MessageEvent) {
					Message m = ((MessageEvent) e).getMessage();
					got.add(new String(m.getData()) + " " + m.getSenderSelector());
				}
				// Gives other a turn to run before the scheduler is stopped.
				this.yield();
				subscriber.getMediaManager().stop();
				publisher.getMediaManager().stop();
				scheduler.stop();
			}
		});
		Thread t = new Thread(scheduler::run);
		t.setDaemon(true);
		t.start();
		t.join(10000);
		// Still alive means scheduler.stop was never reached within 10 s.
		assertFalse(t.isAlive());
		assertEquals(List.of("hello 7"), got);
	}
}
