package ist.palcom.test;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.ServiceDisplayAccompliceService;

import java.io.IOException;

public class ServiceDisplayAccompliceDevice extends AbstractUDPDevice {
	ServiceDisplayAccompliceService accomplice;

	protected ServiceDisplayAccompliceDevice() {
		super(new URN("urn:palcom://servicedisplayaccomplicedevice"));
		this.setName("Service Display Accomplice Device");
		try {
			accomplice = new ServiceDisplayAccompliceService(getDeviceContext());
			getDeviceContext().addService(accomplice);
			// An IOException while creating or starting the service aborts construction.
			accomplice.start();
		} catch (IOException e) {
			// The checked IOException becomes an unchecked RuntimeException with the original as
			// its cause, so the protected constructor declares no exceptions.
			throw new RuntimeException("Could not create or start the accomplice service", e);
		}

	}

	public static void main(String[] args) {
		ServiceDisplayAccompliceDevice tmp = new ServiceDisplayAccompliceDevice();
		tmp.run();
	}
}
