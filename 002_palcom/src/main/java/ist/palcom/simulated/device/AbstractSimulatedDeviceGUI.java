package ist.palcom.simulated.device;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.URN;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public abstract class AbstractSimulatedDeviceGUI extends JFrame implements SimulatedDeviceGUI {

	private AbstractDevice device;

	protected final DeviceDescriptor descriptor;

	protected AbstractSimulatedDeviceGUI(URN deviceURN) {
		super();
		// Name and type come from disk if present; type is then always replaced by the concrete
		// class name.
		this.descriptor = DeviceDescriptor.createFromPropertiesFile(deviceURN);
		this.descriptor.type = getClass().getName();
		// Called from this constructor, so subclass fields are not yet initialised inside
		// createDevice.
		this.device = createDevice(deviceURN);
		addWindowListener(new WindowClosingHandler());
	}

	protected abstract AbstractDevice createDevice(URN deviceURN);

	public AbstractDevice getDevice() {
		return this.device;
	}

	/**
	 * Sets the name of this device.
	 * 
	 * @param name The name of this device.
	 */
	@Override
	public void setName(String name) {
		// The device is null after the window has closed.
		if (this.device != null) {
			this.device.setName(name);
		}
		setTitle(name);
		this.descriptor.name = name;
		this.descriptor.writeToPropertiesFile();
	}

	/**
	 * Returns the name of this device.
	 * 
	 * @return The name of this device.
	 */
	@Override
	public String getName() {
		return this.descriptor.name;
	}

	public class WindowClosingHandler extends WindowAdapter {

		@Override
		public void windowClosing(WindowEvent event) {
			// Both closing events stop the device; clearing the field makes the second call a
			// no-op.
			dispose();
			if (device != null) {
				device.stop();
				device = null;
			}
		}

		@Override
		public void windowClosed(WindowEvent event) {
			if (device != null) {
				device.stop();
				device = null;
			}
		}
	}

	/**
	 * @return the gui that displays this simulated device.
	 */
	public JFrame getGUI() {
		return this;
	}

	/**
	 * Closes this GUI
	 */
	public void close() {
		dispose();
	}
}
