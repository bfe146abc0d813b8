/*
 * Receives "alarmIn" commands and shows their MESSAGE text in an AlarmWindow. The constructor
 * builds the service description and registers the loop thread as the receiver of incoming
 * commands. start() schedules that thread before the base service starts, and stop() terminates it
 * before the base service stops. The thread takes each command event and passes the decoded
 * MESSAGE to window.alert, which hands the update to Swing.
 */
package ist.palcom.services.incubator.alarm;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.IOException;

public class AlarmService extends AbstractService
{

	private LoopThread		loopThread;
	private AlarmWindow		window;

	public AlarmService(DeviceContext context, String urnLeaf, AlarmWindow window) throws IOException
	{
		// createServiceProxy has to be static because it is evaluated as a constructor argument,
		// before the instance exists.
		super(context, urnLeaf, "IncubatorAlarmService", createServiceProxy());
		this.window = window;
		loopThread = new LoopThread();
		// Without this registration, incoming alarmIn commands would never reach the loop thread.
		getServiceProxy().addInCommandReceiver(loopThread);
	}

	static ServiceProxy createServiceProxy()
	{
		ServiceProxy sp = new ServiceProxy("alarmservice");
		Command controlCommand = new Command("alarmIn", "in");
		// An empty MESSAGE makes AlarmWindow show its OK text and info icon instead of a warning.
		controlCommand.addParamAndInfo(new Param("MESSAGE", "text/plain", "".getBytes()));
		sp.addControlItemAndInfo(controlCommand);
		return sp;
	}

	public void start() throws IOException
	{
		context.getScheduler().scheduleThread(loopThread);
		super.start();
	}

	public void stop() throws IOException
	{
		loopThread.terminate();
		super.stop();
	}

	private class LoopThread extends PalcomPriorityThread
	{

		public void run()
		{
			while (true)
			{
				CommandEvent event = (CommandEvent) waitEvent();
				if ("alarmIn".equals(event.getCommand().getID()))
				{
					byte[] message = event.getCommand().getParam("MESSAGE").getData();
					// The bytes are decoded with the platform default charset.
					window.alert(new String(message));
				}
			}
		}

	}

}
