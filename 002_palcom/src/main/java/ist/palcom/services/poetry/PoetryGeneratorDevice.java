package ist.palcom.services.poetry;

import ist.palcom.device.AbstractDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.DeviceIO;
import ist.palcom.device.UDPDeviceContext;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;

/**
 * Simple device that generates text.
 *
 */
public class PoetryGeneratorDevice extends AbstractDevice {
	/** Service that controls the generator's behaviour */
	private GeneratorControlProvider control;
	/** Service that handles the text generation */
	private PoetryProvider poetryService;

	/**
	 * Creates a new device.
	 * @param deviceURN this device's URN
	 */
	public PoetryGeneratorDevice(URN deviceURN) {
		super(deviceURN);
	}

	
    /**
     * @see ist.palcom.device.AbstractDevice#createDeviceContext(URN, PalcomScheduler)
     */
    protected DeviceContext createDeviceContext(URN deviceURN, PalcomScheduler scheduler) {
    	DeviceContext dc = new UDPDeviceContext(deviceURN, scheduler);
    	// The service constructors reach the DeviceIO through the context, so it has to be
    	// attached here.
    	dc.setDeviceIO(new DeviceIO(scheduler));
    	return dc;
    }    		

    
	/**
	 * Gives this device a chance to initialize itself.
	 * @throws IOException
	 */
	protected void initDevice() throws IOException {
		// The control service is created first because PoetryProvider registers its command thread
		// with it in its constructor.
		control = new GeneratorControlProvider(context, "control");
		poetryService = new PoetryProvider(this, "poetry", control);
		context.addService(poetryService);
		context.addService(control);

		poetryService.start();
		control.start();
		
		super.initDevice();
	}
	
	/**
	 * Makes sure all services are stopped before the device is discarded.
	 * @throws IOException 
	 * @see ist.palcom.device.AbstractDevice#stopDevice()
	 */
	protected void stopDevice() throws IOException {
		poetryService.stop();
		control.stop();
		// DeviceIO is closed only after both services have stopped.
		getDeviceContext().getDeviceIO().close();
		super.stopDevice();
	}
	
	public static void main(String[] args) {
		// This runs the generator with a fixed URN and without a GUI. Without the Play button,
		// playing only starts via a remote 'play' command.
		AbstractDevice device = new PoetryGeneratorDevice(new URN("urn:palcom://poetry126712"));
		device.setName("Poetry generator");
		device.run();
	}
}
