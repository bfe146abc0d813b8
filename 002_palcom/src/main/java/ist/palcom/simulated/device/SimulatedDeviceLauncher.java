package ist.palcom.simulated.device;

import ist.palcom.resource.descriptor.URN;

/**
 * Starts a simulated device in its window: the arguments are the window's class (an
 * AbstractSimulatedDeviceGUI with a URN constructor) and the device's URN. The device runs until the
 * window is closed.
 */
public class SimulatedDeviceLauncher {
	/**
	 * Creates the window and its device, named as its device.properties says, else after the class
	 * ("LaptopGUI" gives "Laptop").
	 */
	public static AbstractSimulatedDeviceGUI create(String guiClass, URN deviceURN) throws Exception {
		AbstractSimulatedDeviceGUI gui = Class.forName(guiClass).asSubclass(AbstractSimulatedDeviceGUI.class)
				.getConstructor(URN.class).newInstance(deviceURN);
		gui.setName(gui.getName() != null ? gui.getName() : gui.getClass().getSimpleName().replace("GUI", ""));
		return gui;
	}

	public static void main(String[] args) throws Exception {
		AbstractSimulatedDeviceGUI gui = create(args[0], new URN(args[1]));
		gui.setVisible(true);
		gui.getDevice().run();
	}
}
