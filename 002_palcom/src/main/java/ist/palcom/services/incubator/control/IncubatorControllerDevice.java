/*
 * A UDP PalCom device that hosts the IncubatorController service named "controller". The service
 * is created, registered and started before the base device initializes, and stopped before the
 * base device stops.
 */
package ist.palcom.services.incubator.control;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;

/**
 * Hosts the IncubatorController, as IncubatorAlarmDevice hosts the alarm service.
 */
public class IncubatorControllerDevice extends AbstractUDPDevice
{

	IncubatorController	controller;

	public IncubatorControllerDevice(URN deviceURN)
	{
		super(deviceURN);
	}

	@Override
	protected void initDevice() throws IOException
	{
		// Made here rather than in the constructor, so stopDevice relies on initDevice having run
		// first.
		controller = new IncubatorController(context, "controller");
		context.addService(controller);
		controller.start();
		super.initDevice();
	}

	@Override
	protected void stopDevice() throws IOException
	{
		controller.stop();
		super.stopDevice();
	}

	public static void main(String[] args)
	{
		IncubatorControllerDevice device = new IncubatorControllerDevice(new URN("urn:palcom://IncubatorController"));
		device.setName("IncubatorController");
		System.out.println("Now running the IncubatorController");
		device.run();
	}

}
