package ist.palcom.test;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.SwingDisplayService;

import java.io.IOException;

/**
 * UDP device that hosts one SwingDisplayService. An IOException while creating it aborts
 * construction.
 */
public class DisplayDevice extends AbstractUDPDevice {
	SwingDisplayService display;
	public DisplayDevice() {
		super(new URN("urn:palcom://visualbrowserdisplaydevice"));
		this.setName("Visual Browser Device");
		try {
			display = new SwingDisplayService(getDeviceContext());
			getDeviceContext().addService(display);
			display.start();

		} catch (IOException e) {
			// The checked IOException is rethrown unchecked with itself as the cause, so callers
			// of the public constructor need no throws clause.
			throw new RuntimeException("Could not create or start the display service", e);
		}

	}

	public static void main(String[] args) {
		DisplayDevice tmp = new DisplayDevice();
		tmp.run();
	}

}
