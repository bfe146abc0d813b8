package ist.palcom.test;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.SwingDisplayService;

import java.io.IOException;

/**
 * UDP device that hosts one SwingDisplayService. An IOException while creating it leaves display
 * null, and construction still completes.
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

		}

	}

	public static void main(String[] args) {
		DisplayDevice tmp = new DisplayDevice();
		tmp.run();
	}

}
