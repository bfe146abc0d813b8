/*
 * Turns discovery events into a node tree and tells listeners about each real difference.
 * addElement and removeElement pick a branch by the runtime type of the reported object. Devices
 * and services are matched to existing nodes by URN through the Universe, and connections are
 * matched by equal info. An info equal to the stored one causes no event. A different one replaces
 * the stored copy and fires nodeChanged, and an unknown one creates a node and fires nodeAdded.
 * The private helpers added, changed and remove are the only places listeners are called.
 */
package ist.palcom.localnetworkview;

import ist.palcom.resource.descriptor.Connection;
import ist.palcom.resource.descriptor.ControlService;
import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.List;
import ist.palcom.resource.descriptor.NetworkNode;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDConnectionList;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.Universe;

import java.util.ArrayList;

/**
 * The network as discovery reports it: a Universe with one Device per device info, under each
 * device the services of its service lists (sub-services under their service), the descriptions
 * and proxies of control services, and the connections. Infos are copied into the tree, proxies
 * are attached as they are. Every change is made holding the Universe's monitor and reported to
 * the change listeners, also under that monitor.
 */
public class PalcomDeviceTree implements DeviceAndServiceListener {

	/**
	 * Besides being the root, this object is the lock for the listener list, since
	 * addDeviceTreeChangeListener also synchronizes on it.
	 */
	private final Universe universe = new Universe();

	private final ArrayList<DeviceTreeChangeListener> listeners = new ArrayList<DeviceTreeChangeListener>();

	public Universe getUniverse() {
		return universe;
	}

	/**
	 * Listeners are never removed, and adding one twice makes it receive every event twice.
	 */
	public void addDeviceTreeChangeListener(DeviceTreeChangeListener l) {
		synchronized (universe) {
			listeners.add(l);
		}
	}

	public void addElement(Object element) {
		synchronized (universe) {
			if (element instanceof PRDDevice) {
				PRDDevice info = (PRDDevice) element;
				// The lookup may find a node of another kind under this URN. Only a Device is
				// updated; in any other case a new Device is created beside it.
				NetworkNode n = universe.lookup(info.getURN());
				if (n instanceof Device) {
					// Comparing with the stored info suppresses repeated reports of an unchanged
					// device, so nodeChanged fires only on a real difference.
					if (!info.equals(((Device) n).getInfo())) {
						((Device) n).setInfo((PRDDevice) info.fullCopy());
						changed(n);
					}
				} else {
					Device d = new Device((PRDDevice) info.fullCopy(), new List());
					universe.addDevice(d);
					added(d);
				}
			} else if (element instanceof PRDServiceList) {
				PRDServiceList list = (PRDServiceList) element;
				// The parent may be missing or be neither a device nor a service. In that case
				// addService adds no new node, though services already known by URN are still
				// updated.
				NetworkNode parent = universe.lookup(list.getParentURN());
				for (int i = 0; i < list.getNumPRDService(); i++)
					addService(parent, list.getPRDService(i));
				// services the list no longer names are gone
				List services = servicesOf(parent);
				// Counts down so that removing the child at i does not shift the children still to
				// be checked. Example: the list names A and C, the tree holds A, B and C, so only
				// B is removed. A parent that is not a device or service yields an empty list, and
				// nothing is removed.
				for (int i = services.getNumChild() - 1; i >= 0; i--)
					if (list.getPRDService(((Service) services.getChild(i)).getURN()) == null)
						remove((Service) services.getChild(i));
			} else if (element instanceof PRDService) {
				PRDService info = (PRDService) element;
				// A single reported service is placed under its device, found by the device URN,
				// never under a parent service.
				addService(universe.lookup(info.getDeviceURN()), info);
			} else if (element instanceof PRDServiceFMDescription) {
				// Descriptions and proxies attach only to an existing ControlService. For any
				// other provider, or a null provider URN, they are dropped with no event.
				ControlService s = controlService(((PRDServiceFMDescription) element).getProviderURN());
				if (s != null) {
					s.setDescription((PRDServiceFMDescription) ((PRDServiceFMDescription) element).fullCopy());
					changed(s);
				}
			} else if (element instanceof ServiceProxy) {
				ControlService s = controlService(((ServiceProxy) element).getProviderURN());
				if (s != null) {
					// The proxy object itself is stored, which lets removeElement later match it
					// by identity.
					s.setProxy((ServiceProxy) element);
					changed(s);
				}
			} else if (element instanceof PRDConnectionList) {
				PRDConnectionList list = (PRDConnectionList) element;
				// Each connection goes through the PRDConnection branch below, so connections
				// already held are skipped one by one.
				for (int i = 0; i < list.getNumPRDConnection(); i++)
					addElement(list.getPRDConnection(i));
			} else if (element instanceof PRDConnection && connection((PRDConnection) element) == null) {
				// Reached only when no connection with an equal info is held, which makes repeated
				// reports of the same connection harmless.
				Connection c = new Connection((PRDConnection) ((PRDConnection) element).fullCopy());
				universe.addConnection(c);
				added(c);
			}
		}
	}

	public void removeElement(Object element) {
		synchronized (universe) {
			// A removed service list removes each service it names through the PRDService branch;
			// services it does not name stay in the tree.
			if (element instanceof PRDServiceList) {
				PRDServiceList list = (PRDServiceList) element;
				for (int i = 0; i < list.getNumPRDService(); i++)
					removeElement(list.getPRDService(i));
			} else if (element instanceof PRDConnectionList) {
				PRDConnectionList list = (PRDConnectionList) element;
				for (int i = 0; i < list.getNumPRDConnection(); i++)
					removeElement(list.getPRDConnection(i));
			} else if (element instanceof PRDConnection) {
				Connection c = connection((PRDConnection) element);
				if (c != null)
					remove(c);
			} else if (element instanceof ServiceProxy) {
				ControlService s = controlService(((ServiceProxy) element).getProviderURN());
				// Only the proxy currently attached, compared by identity, disconnects the
				// service. Any other proxy object for the same provider is ignored.
				if (s != null && s.hasProxy() && s.getProxy() == element) {
					s.wasDisconnected();
					changed(s);
				}
			} else if (element instanceof PRDServiceFMDescription) {
				ControlService s = controlService(((PRDServiceFMDescription) element).getProviderURN());
				if (s != null) {
					// The description is cleared whatever description object was reported, unlike
					// the identity check made for proxies.
					s.setDescription(null);
					changed(s);
				}
			} else if (element instanceof PRDDevice || element instanceof PRDService) {
				// Devices and services are both found by URN, and a node of any other kind under
				// that URN is left alone.
				NetworkNode n = universe.lookup(((PRDData) element).getURN());
				if (n instanceof Device || n instanceof Service)
					remove(n);
			}
		}
	}

	/**
	 * A service found by URN is updated wherever it sits, without checking the parent. Only a new
	 * service needs the parent to be a device or a service.
	 */
	private void addService(NetworkNode parent, PRDService info) {
		NetworkNode n = universe.lookup(info.getURN());
		if (n instanceof Service) {
			if (!info.equals(((Service) n).getInfo())) {
				((Service) n).setInfo((PRDService) info.fullCopy());
				changed(n);
			}
		} else if (parent instanceof Device || parent instanceof Service) {
			Service s = ((PRDService) info.fullCopy()).createServiceNode();
			if (parent instanceof Device)
				((Device) parent).addService(s);
			else
				((Service) parent).addService(s);
			added(s);
		}
	}

	private ControlService controlService(URN urn) {
		// A null URN gives null at once instead of being looked up.
		NetworkNode n = urn == null ? null : universe.lookup(urn);
		return n instanceof ControlService ? (ControlService) n : null;
	}

	/**
	 * Connections are not indexed by URN, so this is a linear scan by info equality.
	 */
	private Connection connection(PRDConnection info) {
		for (int i = 0; i < universe.getNumConnection(); i++)
			if (info.equals(universe.getConnection(i).getInfo()))
				return universe.getConnection(i);
		return null;
	}

	/** Takes the node out of the tree; the services under it are reported removed first. */
	private void remove(NetworkNode n) {
		List services = servicesOf(n);
		// The recursion reaches sub-services of sub-services at any depth before this node
		// detaches.
		for (int i = services.getNumChild() - 1; i >= 0; i--)
			remove((NetworkNode) services.getChild(i));
		n.remove();
		// Listeners hear nodeRemoved only after the node is detached, so each child's event
		// precedes its parent's.
		for (DeviceTreeChangeListener l : listeners)
			l.nodeRemoved(n);
	}

	/**
	 * Anything that is neither a device nor a service, null included, gets a fresh empty List, so
	 * callers' loops simply do nothing.
	 */
	private static List servicesOf(NetworkNode n) {
		return n instanceof Device ? ((Device) n).getServiceList()
				: n instanceof Service ? ((Service) n).getServiceList() : new List();
	}

	private void added(NetworkNode n) {
		for (DeviceTreeChangeListener l : listeners)
			l.nodeAdded(n);
	}

	private void changed(NetworkNode n) {
		for (DeviceTreeChangeListener l : listeners)
			l.nodeChanged(n);
	}
}
