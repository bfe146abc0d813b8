package ist.palcom.services.location;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.location.compass.BTCompass;
import ist.palcom.services.location.compass.Compass;
import ist.palcom.services.location.compass.CompassService;

import java.io.IOException;

/**
 * This class represents a compass device. It contains a compass (either a
 * Bluetooth compass or a simulated one) and a compass service, which
 * forwards compass sentences as service commands.
 */
public class CompassDevice extends AbstractUDPDevice
{
	CompassService compassService;
	Compass compass;
	
	/**
	 * Constructs a CompassDevice object
	 */	
	protected CompassDevice(String[] args)
	{
		super(new URN("urn:palcom://compassdevice"));
		setName("compassdevice");
		
		try
		{	
			//if we are in debug mode, let's simulate a compass
			if(args.length > 0 && args[0].equals("1")){
				System.out.println("IN DEBUG MODE");
				compass = new FakeCompass(getDeviceContext().getScheduler());
			}
			//if we got a bluetooth address, let's connect to that one
			else if(args.length == 2 && args[0].equals("0"))
				compass = new BTCompass(getDeviceContext().getScheduler(), args[1]);
			//otherwise give a default address
			else
				compass = new BTCompass(getDeviceContext().getScheduler(), "btspp://00078000592e:1;authenticate=false;encrypt=false;master=false");
	
			// The service makes itself the compass callback, so it has to be built after the
			// compass is chosen and before readings are forwarded.
			compassService = new CompassService(getDeviceContext(),compass);
			getDeviceContext().addService(compassService);
			compassService.start();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Main method of compassdevice test application.
	 */
	public static void main(String[] args)
	{
		CompassDevice dev = new CompassDevice(args);
		dev.run();
	}
}
