package ist.palcom.device;

import ist.palcom.discovery.DiscoveryInfoXMLFactory;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.palcomthreads.Semaphore;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.services.AbstractService;
import ist.palcom.xml.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Asks the customer's device of a connection to connect or disconnect that service, on the remote
 * connect selector the device announces in its PRDDevice. A request is one message: '+' (connect)
 * or '-' (disconnect), then the PRDConnection as XML. The context's own helper answers the
 * requests that reach this device. Called from threads of the device's scheduler.
 */
public class RemoteConnectHelper {
	private final DeviceContext context;
	private final PointToPointManager pointToPointManager;

	public RemoteConnectHelper(DeviceContext context) {
		this(context, context.getRemoteConnectManager().pointToPointManager);
	}

	RemoteConnectHelper(DeviceContext context, PointToPointManager pointToPointManager) {
		this.context = context;
		this.pointToPointManager = pointToPointManager;
	}

	/** Starts answering requests, on the selector the device announces. */
	void answer() {
		Responder responder = new Responder();
		context.getScheduler().scheduleThread(responder);
		context.getDeviceInfo().setRemoteConnectSelector(pointToPointManager.startReceiving2(responder));
	}

	/**
	 * Asks for the connection now and every retryPeriod ms, and returns when the customer's
	 * device announces it, or after about timeout ms.
	 */
	public void doConnect(PRDConnection connection, int retryPeriod, int timeout) {
		Requester requester = new Requester(connection, timeout / retryPeriod);
		ResourceManager rm = context.getResourceManager2();
		URN device = connection.getCustomerURN().getDeviceURN();
		rm.updatePRDConnectionReceiver(device, requester);
		context.getScheduler().scheduleThread(requester);
		requester.enablePeriodicEvents(retryPeriod);
		requester.done.take();
		rm.removePRDConnectionReceiver(device, requester);
		requester.terminate();
	}

	public void requestDisconnect(PRDConnection connection) throws IOException {
		if (!send('-', connection))
			throw new IOException("No remote connect selector known for " + connection.getCustomerURN());
	}

	/** False when the customer's device is not discovered or cannot be sent to. */
	private boolean send(char kind, PRDConnection connection) {
		URN device = connection.getCustomerURN().getDeviceURN();
		Selector selector = new DeviceFinder(device).selector;
		byte[] xml = connection.getXMLData();
		byte[] data = new byte[xml.length + 1];
		data[0] = (byte) kind;
		System.arraycopy(xml, 0, data, 1, xml.length);
		return selector != null && pointToPointManager.send(new Message(data),
				context.getDeviceInfo().getRemoteConnectSelector(), device.toString(), selector, false);
	}

	/** The service with the URN among the services and their subservices, or null. */
	private static AbstractService find(Iterator services, URN urn) {
		while (services.hasNext()) {
			AbstractService s = (AbstractService) services.next();
			ArrayList subservices = new ArrayList();
			for (int i = 0; i < s.getNumberOfSubservices(); i++)
				subservices.add(s.getSubservice(i));
			AbstractService found = urn.equals(s.getServiceInfo().getURN()) ? s : find(subservices.iterator(), urn);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Reads the remote connect selector of a device from the devices the ResourceManager has
	 * discovered, which it replays to a new receiver at once; never scheduled.
	 */
	private class DeviceFinder extends PalcomPriorityThread {
		private final URN device;
		Selector selector;

		DeviceFinder(URN device) {
			this.device = device;
			context.getResourceManager2().updatePRDDeviceReceiver(this);
			context.getResourceManager2().removePRDDeviceReceiver(this);
		}

		public void putEvent(Event event) {
			if (device.equals(((InfoEvent) event).getInfo().getDeviceURN()))
				selector = ((PRDDevice) ((InfoEvent) event).getInfo()).getRemoteConnectSelector();
		}

		public void run() {
		}
	}

	private class Requester extends PalcomPriorityThread {
		private final PRDConnection connection;
		private int triesLeft;
		final Semaphore done = new Semaphore(context.getScheduler());

		Requester(PRDConnection connection, int tries) {
			this.connection = connection;
			this.triesLeft = tries;
		}

		public void run() {
			send('+', connection);
			while (true) {
				Event event = waitEvent();
				if (event instanceof PeriodicEvent && triesLeft-- > 0)
					send('+', connection);
				else if (event instanceof PeriodicEvent || ((InfoEvent) event).infoShouldBeKept()
						&& connection.equals(((InfoEvent) event).getInfo()))
					break;
			}
			done.give();
		}
	}

	private class Responder extends PalcomPriorityThread {
		public void run() {
			DiscoveryInfoXMLFactory factory = new DiscoveryInfoXMLFactory();
			while (true) {
				Message m = ((MessageEvent) waitEvent()).getMessage();
				try {
					PRDConnection connection = (PRDConnection) factory.createFromXMLData(m.getData(), 1, m.getDataLength() - 1);
					AbstractService service = find(context.serviceIterator(), connection.getCustomerURN());
					if (service != null && m.getData()[0] == '+')
						service.connectTo(connection.getProviderURN());
					else if (service != null)
						service.disconnectFrom(connection.getProviderURN());
				} catch (XMLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
