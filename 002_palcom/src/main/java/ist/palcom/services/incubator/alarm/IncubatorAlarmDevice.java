/*
 * Standalone UDP device that hosts the alarm window and the alarm service. initDevice registers
 * and starts the service before the base initialisation runs, and stopDevice stops it before the
 * base shutdown. main runs the device under a fixed URN.
 */
package ist.palcom.services.incubator.alarm;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;

public class IncubatorAlarmDevice extends AbstractUDPDevice
{

	AlarmService	alarmService;
	AlarmWindow		alarmWindow;

	protected IncubatorAlarmDevice(URN deviceURN)
	{
		super(deviceURN);
	}

	@Override
	protected void initDevice() throws IOException
	{
		// The window must exist first because AlarmService needs it in its constructor.
		alarmWindow = new AlarmWindow();
		alarmService = new AlarmService(context, "IncubatorAlarmService", alarmWindow);
		context.addService(alarmService);
		alarmService.start();
		super.initDevice();
	}

	@Override
	protected void stopDevice() throws IOException
	{
		alarmService.stop();
		super.stopDevice();
	}

	public static void main(String[] args)
	{
		IncubatorAlarmDevice device = new IncubatorAlarmDevice(new URN("urn:palcom://IncubatorAlarm"));
		device.setName("IncubatorAlarm");
		System.out.println("Now running the IncubatorAlarm");
		device.run();
	}

}
