/*
 * Runs a UDP device that hosts one echo service. initDevice creates, registers and starts that
 * service before the base class initialisation runs. stopDevice stops the service before the base
 * shutdown.
 */
package ist.palcom.services.test.echo;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;

public class EchoDevice extends AbstractUDPDevice {
	private EchoService echoService;
	
	public EchoDevice(URN deviceURN) {
		super(deviceURN);
	}

	protected void initDevice() throws IOException {
		echoService = new EchoService(context, "echoservice");
		context.addService(echoService);
		echoService.start();
		
		super.initDevice();
	}
	
	/**
	 * The echo service is stopped before the base class shutdown, which is the reverse of the
	 * start order in initDevice.
	 */
	protected void stopDevice() throws IOException {
		echoService.stop();
		super.stopDevice();
	}
	
	public static void main(String[] args) {
		// An optional argument names the device, so that two can run side by side.
		EchoDevice device = new EchoDevice(new URN(args.length > 0 ? args[0] : "urn:palcom://echodevice"));
		device.setName("EchoDevice");
			
		device.run();
	}
	

}
