package ist.palcom.services.tilessimulator.communication;

import ist.palcom.device.IDeviceIO;
import ist.palcom.mal.CommunicationThread;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageWithURLEvent;
import ist.palcom.mal.StopEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.services.tilessimulator.Tile;
import ist.palcom.services.tilessimulator.gui.Pool;
import ist.palcom.services.tilessimulator.services.OneTouchEvent;
import ist.palcom.services.tilessimulator.services.TouchService;

import java.util.HashSet;
import java.util.Set;

/**
 * The simulated infrared medium of one tile, and the tile's in-event receiver. What the media
 * manager sends goes out on every side (port 0..3) that touches another tile in the pool, as a
 * copy to that tile's device IO; a tile takes a message that is a broadcast or sent to its own
 * URL, and so gets what it sends to itself or to all, as on UDP. With a gateway attached,
 * broadcasts and messages to the URLs heard from the gateway go to it as well, and what it passes
 * on comes in as from the medium. Every PERIOD ms the thread looks at its sides and greets each
 * new neighbour with its interface ID; a greeting or a lost neighbour is reported through the
 * media manager's fireRTupdated. A touch of the tile goes to its TouchService.
 */
public class PoolCommunicationThread extends CommunicationThread {
	private static final int SIDES = 4, PERIOD = 250;

	final String interfaceID;
	Gateway gateway;
	private final IRMediaManager mediaManager;
	private final PalcomThread receiver;
	private TouchService touchService;
	private final IDeviceIO[] links = new IDeviceIO[SIDES];
	private final String[] neighbours = new String[SIDES];
	private final Set<URL> gatewayURLs = new HashSet<URL>();

	/**
	 * What comes in from the medium: a message, or a neighbour's greeting if there is none, with
	 * the sender's interface ID and the side it left on (-1 from the gateway).
	 */
	private static class IREvent extends Event {
		final MessageWithURLEvent event;
		final String iid;
		final int port;

		IREvent(MessageWithURLEvent event, String iid, int port) {
			this.event = event;
			this.iid = iid;
			this.port = port;
		}
	}

	/**
	 * @param receiver gets every message this tile takes from the medium
	 */
	public PoolCommunicationThread(Tile tile, IRMediaManager mediaManager, String interfaceID, PalcomThread receiver) {
		this.mediaManager = mediaManager;
		this.interfaceID = interfaceID;
		this.receiver = receiver;
	}

	public URL getURL() {
		return mediaManager.getDefaultUnicastURL();
	}

	public void setGateway(Gateway gateway) {
		this.gateway = gateway;
		gateway.setPoolComThread(this);
	}

	public void removeGateway() {
		gateway = null;
		gatewayURLs.clear();
	}

	public void setTouchService(TouchService touchService) {
		this.touchService = touchService;
	}

	/**
	 * Hands over a message the gateway received, addressed with IR URLs.
	 */
	public void putMessageFromMedium(MessageWithURLEvent event) {
		putEvent(new IREvent(event, null, -1));
	}

	public void run() {
		enablePeriodicEvents(PERIOD);
		while (true) {
			Event e = waitEvent();
			if (e instanceof StopEvent) {
				disablePeriodicEvents();
				return;
			} else if (e instanceof OneTouchEvent) {
				if (touchService != null) {
					touchService.touch();
				}
			} else if (e instanceof PeriodicEvent) {
				lookAtSides();
			} else if (e instanceof IREvent) {
				received((IREvent) e);
			} else if (e instanceof MessageWithURLEvent) {
				send((MessageWithURLEvent) e);
			}
		}
	}

	private boolean takes(URL to) {
		return mediaManager.isBroadcast(to) || to.equals(getURL());
	}

	private void send(MessageWithURLEvent e) {
		URL to = e.getURL();
		for (int port = 0; port < SIDES; port++) {
			IDeviceIO link = Pool.getInstance().getLink(interfaceID, port);
			if (link != null) {
				link.putInEvent(new IREvent(new MessageWithURLEvent(e.getMessage().getCopy(), to), interfaceID, port));
			}
		}
		if (takes(to)) {
			receiver.putEvent(new MessageWithURLEvent(e.getMessage().getCopy(), getURL()));
		}
		if (gateway != null && (mediaManager.isBroadcast(to) || gatewayURLs.contains(to))) {
			gateway.putEvent(e);
		}
	}

	private void received(IREvent ir) {
		if (ir.event == null) {
			int side = Pool.reverseDir(ir.port);
			if (!ir.iid.equals(neighbours[side]) && Pool.getInstance().getLink(interfaceID, side) != null) {
				neighbours[side] = ir.iid;
				mediaManager.fireRTupdated(side, ir.iid);
			}
			return;
		}
		Message m = ir.event.getMessage();
		if (ir.port < 0) {
			gatewayURLs.add(m.getSenderURL());
		}
		if (takes(ir.event.getURL())) {
			receiver.putEvent(new MessageWithURLEvent(m, getURL()));
		}
	}

	/**
	 * Greets each new neighbour and reports each side that lost its neighbour.
	 */
	private void lookAtSides() {
		for (int port = 0; port < SIDES; port++) {
			IDeviceIO link = Pool.getInstance().getLink(interfaceID, port);
			if (link != null && link != links[port]) {
				link.putInEvent(new IREvent(null, interfaceID, port));
			}
			links[port] = link;
			if (link == null && neighbours[port] != null) {
				neighbours[port] = null;
				mediaManager.fireRTupdated(port, null);
			}
		}
	}
}
