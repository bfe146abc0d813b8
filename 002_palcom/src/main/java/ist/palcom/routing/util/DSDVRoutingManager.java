package ist.palcom.routing.util;

import ist.palcom.collections.LinearMap;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.util.messages.AbstractRoutingMessage;
import ist.palcom.routing.util.messages.ForwardedMessage;
import ist.palcom.routing.util.messages.RouteUpdateMessage;

import java.util.ArrayList;

/**
 * Destination-Sequenced Distance Vector routing. At its start and every PERIOD ms a device
 * broadcasts its route table: its own entry, with an even sequence number raised by two each time,
 * then every route it knows. A route learnt from a neighbour costs one hop more than the
 * neighbour's, and replaces the known route to that destination when its sequence number is newer,
 * or equal with fewer hops. A route not renewed for EXPIRY ms breaks: its metric becomes INFINITE
 * and its sequence number odd, one above, and it is advertised so until it is dropped EXPIRY ms
 * later. Messages go to the next hop of the route; one whose next hop is not its receiver goes as
 * a ForwardedMessage.
 */
public class DSDVRoutingManager extends AbstractRoutingManager {
	static final int PERIOD = 1000, EXPIRY = 3 * PERIOD, INFINITE = 16;

	/** Destination device ID -> Route. */
	private final LinearMap routes = new LinearMap();

	/** This device's own sequence number. */
	private int sequence;

	/** Set by startRouting, so it has no initializer: startRouting runs before the initializers. */
	private PalcomThread advertiser;

	public DSDVRoutingManager(PalcomScheduler scheduler, MediaManager manager,
			RoutingPubSubManager pubSubManager, URN deviceURN) {
		super(scheduler, manager, pubSubManager, deviceURN);
	}

	/** Schedules the thread that advertises the table; it first runs after the constructors. */
	protected void startRouting() {
		scheduler.scheduleThread(advertiser = new PalcomPriorityThread() {
			public void run() {
				enablePeriodicEvents(PERIOD);
				while (true) {
					expire(ist.palcom.base.System.instance().time());
					sequence += 2;
					manager.sendBroadcast(RouteUpdateMessage.create(table()));
					waitEvent();
				}
			}
		});
	}

	public void stop() {
		advertiser.terminate();
		super.stop();
	}

	protected void handleRoutingMessage(AbstractRoutingMessage message) {
		if (message instanceof RouteUpdateMessage) {
			update(message.getMessage().getSenderDeviceID(), ((RouteUpdateMessage) message).getEntries(),
					ist.palcom.base.System.instance().time());
			return;
		}
		ForwardedMessage forwarded = (ForwardedMessage) message;
		if (forwarded.getDestination().equals(getRoutingURN().toString())) {
			recieverThread.putEvent(new MessageEvent(forwarded.unwrap(), manager));
		} else {
			forward(message.getMessage(), (Route) routes.get(forwarded.getDestination()));
		}
	}

	/** Takes the routes of the table that the neighbour nextHop advertised. */
	void update(String nextHop, String[] entries, int now) {
		for (int i = 0; i + 2 < entries.length; i += 3) {
			int sequence = Integer.parseInt(entries[i + 1]);
			int metric = Math.min(Integer.parseInt(entries[i + 2]) + 1, INFINITE);
			Route r = (Route) routes.get(entries[i]);
			if (entries[i].equals(getRoutingURN().toString())
					|| (r == null ? metric == INFINITE : sequence < r.sequence || sequence == r.sequence && metric >= r.metric)) {
				continue;
			}
			if (r == null || (r.metric == INFINITE) != (metric == INFINITE)) {
				report(entries[i], metric < INFINITE);
			}
			routes.put(entries[i], new Route(entries[i], nextHop, sequence, metric, now));
		}
	}

	/** Breaks the routes not renewed for EXPIRY ms and drops those broken EXPIRY ms ago. */
	void expire(int now) {
		ArrayList all = routes.values();
		for (int i = 0; i < all.size(); i++) {
			Route r = (Route) all.get(i);
			if (now - r.time < EXPIRY) {
				continue;
			}
			if (r.metric == INFINITE) {
				routes.remove(r.destination);
			} else {
				r.metric = INFINITE;
				r.sequence++;
				r.time = now;
				report(r.destination, false);
			}
		}
	}

	/** The table as it is advertised: {destination, sequence number, metric} per entry. */
	String[] table() {
		ArrayList all = routes.values();
		String[] entries = new String[3 * all.size() + 3];
		entries[0] = getRoutingURN().toString();
		entries[1] = Integer.toString(sequence);
		entries[2] = "0";
		for (int i = 0; i < all.size(); i++) {
			Route r = (Route) all.get(i);
			entries[3 * i + 3] = r.destination;
			entries[3 * i + 4] = Integer.toString(r.sequence);
			entries[3 * i + 5] = Integer.toString(r.metric);
		}
		return entries;
	}

	/**
	 * Sends through the route to the receiver: not at all over a broken route, and straight to the
	 * receiver while no route to it is known.
	 */
	public boolean send(Message message, String receiverDeviceID) {
		Route r = (Route) routes.get(receiverDeviceID);
		if (r == null) {
			return super.send(message, receiverDeviceID);
		}
		if (!r.nextHop.equals(receiverDeviceID)) {
			ForwardedMessage.wrap(message, receiverDeviceID, getRoutingURN().toString());
		}
		return forward(message, r);
	}

	/** As in SimpleRoutingManager, only the receiver's device URN is used. */
	public boolean send(Message message, URN senderDeviceID, Selector senderSelector,
			URN destinationDeviceID, Selector destinationSelector) {
		return send(message, destinationDeviceID.getDeviceURN().toString());
	}

	private boolean forward(Message message, Route r) {
		return r != null && r.metric < INFINITE && manager.send(message, r.nextHop);
	}

	private static void report(String destination, boolean found) {
		System.out.println("DSDV: route to " + destination + (found ? " found" : " lost"));
	}

	private static class Route {
		final String destination, nextHop;
		int sequence, metric, time;

		Route(String destination, String nextHop, int sequence, int metric, int time) {
			this.destination = destination;
			this.nextHop = nextHop;
			this.sequence = sequence;
			this.metric = metric;
			this.time = time;
		}
	}
}
