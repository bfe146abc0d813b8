/*
 * Runs a UDP device that hosts one heart-rate alarm service. initDevice builds, registers and
 * starts the service before the base setup, and stopDevice stops it before the base teardown.
 */
package ist.palcom.services;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;

public class AlarmHRHRDevice extends AbstractUDPDevice
{

	/**
	 * Set only by initDevice, and stopDevice dereferences it, so the device must be initialised
	 * before it is stopped.
	 */
	AlarmHRHRService alarmHRHRService;

	public AlarmHRHRDevice(URN deviceURN)
	{
		super(deviceURN);
	}

	@Override
	protected void initDevice() throws IOException
	{
		alarmHRHRService = new AlarmHRHRService(context, "alarmHRHRservice");
		context.addService(alarmHRHRService);
		alarmHRHRService.start();
		super.initDevice();
	}

	@Override
	protected void stopDevice() throws IOException
	{
		alarmHRHRService.stop();
		super.stopDevice();
	}

	/**
	 * Main method, to start the AlarmHRHR.
	 */
	public static void main(String[] args)
	{
		AlarmHRHRDevice device = new AlarmHRHRDevice(new URN(
				"urn:palcom://AlarmHRHRdevice"));
		device.setName("AlarmHRHRDevice");
		System.out.println("Now running the AlarmHRHR");
		device.run();
	}
}
