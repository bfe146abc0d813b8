package ist.palcom.simulated.slideshow;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;

import java.io.IOException;

public class Laptop extends AbstractUDPDevice {
	private SlideShowService slideShowService;

	public Laptop(URN urn) {
		super(urn);
		
		try {
			// Created in the constructor, not in initDevice, so LaptopGUI can fetch the service's
			// GUI right after the device is built. If creation throws, construction fails.
			slideShowService = new SlideShowService(context, new URNLeaf("slideshow"));
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Could not create slide show service", e);
		}
	}

	protected void initDevice() throws IOException {
		// The service is added and started before the device's own initialisation.
		context.addService(slideShowService);
		slideShowService.start();

		super.initDevice();
	}

	protected void stopDevice() throws IOException {
		slideShowService.stop();
		super.stopDevice();
	}

	SlideShowService getSlideShowService() {
		return slideShowService;
	}
}
