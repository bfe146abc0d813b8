/*
 * Service that checks temperatures sent in "control" commands and emits an "alarmOut" command with
 * the alarm text. Its command thread decodes the TEMPERATURE bytes and treats empty text as 0. It
 * skips values that do not parse as an integer. For values of 40 or more it sets the alarm text,
 * otherwise it sends empty text. For example, "39" sends "", "40" sends the alarm, and "38.5" or
 * "abc" send nothing.
 */
package ist.palcom.services.incubator.control;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.AbstractService;

import java.io.IOException;

public class IncubatorController extends AbstractService
{

	private CommandThread	commandThread	= new CommandThread();

	public IncubatorController(DeviceContext context, String urnLeaf) throws IOException
	{
		// Builds the service URN by appending the leaf to the device's own URN.
		this(context, context.getDeviceInfo().getURN().createSubUrn(new URNLeaf(urnLeaf)));
	}

	public IncubatorController(DeviceContext context, URN urn) throws IOException
	{
		super(context, urn, "IncubatorControl", createServiceProxy());
		getServiceProxy().addInCommandReceiver(commandThread);
	}

	public void start() throws IOException
	{
		context.getScheduler().scheduleThread(commandThread);
		super.start();
	}

	public void stop() throws IOException
	{
		commandThread.terminate();
		super.stop();
	}

	private class CommandThread extends PalcomPriorityThread
	{

		public void run()
		{
			while (true)
			{
				CommandEvent event = (CommandEvent) waitEvent();
				System.out.println(event.getCommand().getID()); // Debug!
				if ("control".equals(event.getCommand().getID()))
				{
					String temperatureStr = new String(event.getCommand().getParam("TEMPERATURE").getData());
					System.out.println("The temperature is: " + temperatureStr); // Debug!
					// Empty text is read as 0, so it yields an empty, non-alarm message.
					if (temperatureStr == null || "".equals(temperatureStr))
						temperatureStr = "0";

					int temperature;
					try
					{
						temperature = Integer.parseInt(new String(temperatureStr));
					}
					catch (NumberFormatException e)
					{
						// A non-integer value sends nothing, so whatever alarm state was last sent
						// stays in place.
						continue;
					}
					String alarm = "";
					// The threshold is inclusive: 40 raises the alarm and 39 does not.
					if (temperature >= 40)
						alarm = "The child is gone!";

					// The out-command is looked up by its ID in this service's own proxy each
					// time.
					Command alarmCommand = (Command) getServiceProxy().findItem("alarmOut");
					// An empty string here is the "no alarm" message.
					alarmCommand.getParam("alarmText").setData(alarm.getBytes());
					alarmCommand.invoke();

				}
			}
		}

	}

	static ServiceProxy createServiceProxy()
	{
		ServiceProxy sp = new ServiceProxy("controller");
		Command controlCommand = new Command("control", "in");
		controlCommand.addParamAndInfo(new Param("TEMPERATURE", "text/plain", "".getBytes()));
		sp.addControlItemAndInfo(controlCommand);

		Command alarmCommand = new Command("alarmOut", "out");
		alarmCommand.addParamAndInfo(new Param("alarmText", "text/plain"));
		sp.addControlItemAndInfo(alarmCommand);
		return sp;
	}
}
