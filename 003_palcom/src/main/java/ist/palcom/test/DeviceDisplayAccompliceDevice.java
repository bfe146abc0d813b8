package ist.palcom.test;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.DeviceDisplayAccompliceService;

import java.io.IOException;

public class DeviceDisplayAccompliceDevice extends AbstractUDPDevice {
	DeviceDisplayAccompliceService accomplice;

	protected DeviceDisplayAccompliceDevice() {
		super(new URN("urn:palcom://visualbrowseraccomplicedevice"));
		this.setName("Visual Browser Accomplice Device");
		try {
			accomplice = new DeviceDisplayAccompliceService(getDeviceContext());
			getDeviceContext().addService(accomplice);
			// An IOException while creating or starting the service aborts construction.
			accomplice.start();
		} catch (IOException e) {
			// Wrapping the checked IOException in an unchecked exception lets the constructor omit
			// a throws clause while keeping the original exception as the cause.
			throw new IllegalStateException("Could not create or start the accomplice service", e);
		}

	}

	public static void main(String[] args) {
		DeviceDisplayAccompliceDevice tmp = new DeviceDisplayAccompliceDevice();
		tmp.run();
	}
}
