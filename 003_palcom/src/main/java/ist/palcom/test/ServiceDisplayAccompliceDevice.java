package ist.palcom.test;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.ServiceDisplayAccompliceService;

import java.io.IOException;

public class ServiceDisplayAccompliceDevice extends AbstractUDPDevice {
	ServiceDisplayAccompliceService accomplice;

	/**
	 * UDP device that hosts one ServiceDisplayAccompliceService under its own URN.
	 */
	protected ServiceDisplayAccompliceDevice() {
		super(new URN("urn:palcom://servicedisplayaccomplicedevice"));
		this.setName("Service Display Accomplice Device");
		try {
			accomplice = new ServiceDisplayAccompliceService(getDeviceContext());
			getDeviceContext().addService(accomplice);
			// An IOException while creating the service leaves accomplice null, and construction
			// still completes.
			accomplice.start();
		} catch (IOException e) {

		}

	}

	public static void main(String[] args) {
		ServiceDisplayAccompliceDevice tmp = new ServiceDisplayAccompliceDevice();
		tmp.run();
	}
}
