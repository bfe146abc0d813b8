package ist.palcom.simulated.device;

import ist.palcom.device.AbstractDevice;

import javax.swing.JFrame;

/**
 * A simulated device with its window.
 */
public interface SimulatedDeviceGUI {
	AbstractDevice getDevice();

	JFrame getGUI();

	void close();

	void setName(String name);

	String getName();
}
