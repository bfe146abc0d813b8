/*
 * UDP device that hosts a DisplayService. Its context is given a DeviceIO, so the service can post
 * value events that GUI listeners pick up. initDevice registers and starts the service before the
 * base initialisation, and stopDevice stops it first. main adds a suffix to the URN, taken from
 * the first argument or else from the current time, so that several displays can run with distinct
 * URNs.
 */
package ist.palcom.services.incubator.display;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.DeviceIO;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;

/**
 * Value display device. Accepts in-events with string values (expected to look
 * like digits) and displays those on the device GUI.
 */
public class DisplayDevice extends AbstractUDPDevice
{
	private DisplayService	displayService;

	public DisplayDevice(URN deviceURN)
	{
		super(deviceURN);
	}

	protected void initDevice() throws IOException
	{
		displayService = new DisplayService(context, "displayservice");
		context.addService(displayService);
		displayService.start();
		super.initDevice();
	}

	protected void stopDevice() throws IOException
	{
		displayService.stop();
		super.stopDevice();
	}

	@Override
	protected DeviceContext createDeviceContext(URN deviceURN, PalcomScheduler scheduler)
	{
		DeviceContext dc = super.createDeviceContext(deviceURN, scheduler);
		// DisplayService posts its ValueEvents through this DeviceIO, and DisplayDeviceGUI
		// registers its listener on it.
		dc.setDeviceIO(new DeviceIO(scheduler));
		return dc;
	}

	public static void main(String[] args)
	{
		String uniqueString;
		if (args.length > 0)
		{
			uniqueString = args[0];
		}
		else
		{
			// The name is fully qualified so the PalCom System class is used here and not
			// java.lang.System.
			uniqueString = Integer.toString(ist.palcom.base.System.instance().time());
		}
		DisplayDevice device = new DisplayDevice(new URN("urn:palcom://displaydevice" + uniqueString));
		device.setName("Display");
		device.run();
	}
}
