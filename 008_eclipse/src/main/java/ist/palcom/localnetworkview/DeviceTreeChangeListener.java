package ist.palcom.localnetworkview;

import ist.palcom.resource.descriptor.NetworkNode;

/**
 * Told of every node a PalcomDeviceTree adds, changes or removes.
 */
public interface DeviceTreeChangeListener {
	void nodeAdded(NetworkNode node);

	void nodeRemoved(NetworkNode node);

	void nodeChanged(NetworkNode node);
}
