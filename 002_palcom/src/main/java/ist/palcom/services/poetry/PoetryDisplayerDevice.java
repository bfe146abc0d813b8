package ist.palcom.services.poetry;

import ist.palcom.device.AbstractDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.DeviceIO;
import ist.palcom.device.UDPDeviceContext;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;

import java.io.IOException;

/**
 * Simple device that shows the text it receives on its screen.
 *
 */
public class PoetryDisplayerDevice extends AbstractDevice {
	/** Service that handles the screen */
	private DisplayerCustomer displayerCustomer;
	/** Service that controls the way the displayer service works */
	private DisplayerControlProvider control;
	/** GUI for this device */
	private PoetryDisplayerDeviceGUI gui;
	
	/**
	 * Creates a new device.
	 * @param deviceURN this device's URN
	 * @param gui the GUI for this device
	 */
	public PoetryDisplayerDevice(URN deviceURN, PoetryDisplayerDeviceGUI gui) {
		super(deviceURN);
		this.gui = gui;
	}

	
    /**
     * @see ist.palcom.device.AbstractDevice#createDeviceContext(URN, PalcomScheduler)
     */
    protected DeviceContext createDeviceContext(URN deviceURN, PalcomScheduler scheduler) {
    	DeviceContext dc = new UDPDeviceContext(deviceURN, scheduler);
    	// The service constructors and the GUI reach the DeviceIO through the context, so it has
    	// to be attached here.
    	dc.setDeviceIO(new DeviceIO(scheduler));
    	return dc;
    }    		

    
	/**
	 * Gives this device a chance to initialize itself.
	 * A displayer service is created, along with a control service that
	 * controls the displayer service.
	 * @throws IOException
	 */
	protected void initDevice() throws IOException {
		// The control service is created first because DisplayerCustomer registers its command
		// thread with it in its constructor.
		control = new DisplayerControlProvider(context, "control");
		displayerCustomer = new DisplayerCustomer(this, new URNLeaf("display"), control);
		context.addService(displayerCustomer);
		context.addService(control);

		displayerCustomer.start();
		control.start();
		
		super.initDevice();
	}
	
	/**
	 * Makes sure all services are stopped before the device is discarded.
	 * @throws IOException 
	 * @see ist.palcom.device.AbstractDevice#stopDevice()
	 */
	protected void stopDevice() throws IOException {
		displayerCustomer.stop();
		control.stop();
		// DeviceIO is closed only after both services have stopped, since their threads use it.
		getDeviceContext().getDeviceIO().close();
		super.stopDevice();
	}	
}
