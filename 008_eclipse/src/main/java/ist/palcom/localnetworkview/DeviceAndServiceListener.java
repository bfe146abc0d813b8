package ist.palcom.localnetworkview;

/**
 * Takes what discovery reports: descriptor infos (devices, service lists, service descriptions,
 * connections) and service proxies, found (add) or gone (remove).
 */
public interface DeviceAndServiceListener {
	void addElement(Object element);

	void removeElement(Object element);
}
