/*
 * Compares two heart-rate readings that arrive as in commands and raises alarms as out commands.
 * Incoming Heartrate1 and Heartrate2 commands go to a private loop thread, which parses the rate
 * into the matching last-value field and then calls inspectValues. inspectValues sends
 * InconsistencyAlarm when the two readings differ too much relative to their sum. Otherwise it
 * sends HeartrateAlarm when their average leaves the 70 to 90 band. start schedules the loop
 * thread and stop terminates it.
 */
package ist.palcom.services;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;

public class AlarmHRHRService extends AbstractService
{

	private LoopThread loopThread;

	private static final String SERVICE_NAME = "AlarmHRHRService";
	private static final String OUT_ALARM = "HeartrateAlarm";
	private static final String OUT_ALARM_PARAM = "cause";
	private static final String OUT_INCONSISTENCY = "InconsistencyAlarm";
	private static final String OUT_INCONSISTENCY_PARAM = "cause";
	private static final String IN_HEARTRATE1 = "Heartrate1";
	private static final String IN_HEARTRATE1_PARAM = "rate";
	private static final String IN_HEARTRATE2 = "Heartrate2";
	private static final String IN_HEARTRATE2_PARAM = "rate";

	// Last received heartrate. 
	private int lastHeartrate1 = Integer.MIN_VALUE;
	private int lastHeartrate2 = Integer.MIN_VALUE;
	

	private static final double ERROR1 = 0.02;
	private static final double ERROR2 = 0.08;

	// acceptable heartrate bounderies
	private static final double HEARTRATE_MAX = 90.0;
	private static final double HEARTRATE_MIN = 70.0;

	/**
	 * Both constructors register the loop thread with the proxy as its in-command receiver. Its
	 * events are only handled after start schedules the thread.
	 */
	public AlarmHRHRService(DeviceContext context, String urnLeaf)
			throws IOException
	{
		super(context, urnLeaf, "AlarmHRHRServiceService", createServiceProxy());

		loopThread = new LoopThread();
		getServiceProxy().addInCommandReceiver(loopThread);
	}

	public AlarmHRHRService(DeviceContext context, URN urn) throws IOException
	{
		super(context, urn, "AlarmHRHRServiceService", createServiceProxy());

		loopThread = new LoopThread();
		getServiceProxy().addInCommandReceiver(loopThread);
	}

	/**
	 * The ids declared here are what findItem and getParam look up later, so renaming one side
	 * alone makes those lookups miss.
	 */
	static ServiceProxy createServiceProxy()
	{
		ServiceProxy sp = new ServiceProxy(
				SERVICE_NAME);

		// OUT commandos
		Command outCommand = new Command(OUT_ALARM, "out");
		Param outValueParam = new Param(OUT_ALARM_PARAM, "text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);

		outCommand = new Command(OUT_INCONSISTENCY, "out");
		outValueParam = new Param(OUT_INCONSISTENCY_PARAM, "text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);
		// IN commandos
		// ********** Heartrate 1 IN command
		Command inCommand = new Command(IN_HEARTRATE1, "in");
		Param inValueParam = new Param(IN_HEARTRATE1_PARAM, "text/plain");
		inCommand.addParamAndInfo(inValueParam);
		sp.addControlItemAndInfo(inCommand);

		// ********** Heartrate 2 IN command
		inCommand = new Command(IN_HEARTRATE2, "in");
		inValueParam = new Param(IN_HEARTRATE2_PARAM, "text/plain");
		inCommand.addParamAndInfo(inValueParam);
		sp.addControlItemAndInfo(inCommand);

		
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
		@Override
		public void run()
		{
			while (true)
			{
				// Every event is cast to CommandEvent, so the receiver must only be given command
				// events; any other type would throw here and end the loop.
				CommandEvent event = (CommandEvent) waitEvent();

				System.out.println("***************** " + getClass().getName()
						+ " received event: " + event.toString());
				
				// An event matching neither id leaves both rates unchanged but still reaches
				// inspectValues below. Because that call runs after every event, an alarm is sent
				// again for as long as its condition holds.
				if(IN_HEARTRATE1.equals(event.getCommand().getID())) {
					Command inCommand = event.getCommand();

					// read the received rate
					Param inParam = inCommand.getParam(IN_HEARTRATE1_PARAM);
					lastHeartrate1 = parseRate(inParam, lastHeartrate1);

				}

				if(IN_HEARTRATE2.equals(event.getCommand().getID())) {
					// HeartrateIN command has been invoked
					Command inCommand = event.getCommand();

					// read the received rate
					Param inParam = inCommand.getParam(IN_HEARTRATE2_PARAM);
					lastHeartrate2 = parseRate(inParam, lastHeartrate2);

				}		

				inspectValues();

			}
		}
	}

	/**
	 * Reads a rate from the given parameter, keeping the previous
	 * value when the parameter is missing or not a number.
	 */
	private static int parseRate(Param param, int previous)
	{
		// Data bytes are decoded with the platform default charset. Text such as " 75" or "75.5"
		// fails parseInt, and the previous value is kept.
		if (param == null || param.getData() == null)
			return previous;
		try
		{
			return Integer.parseInt(new String(param.getData()));
		}
		catch (NumberFormatException e)
		{
			System.out.println("Ignoring invalid rate value");
			return previous;
		}
	}

	/**
	 * This checks the heartrate values and decides whether an
	 * alarm shall be thrown.
	 */
	public void inspectValues()
	{
		double error = 0;
		double averageHeartrate = 0;
		
		
		if ((lastHeartrate1 != Integer.MIN_VALUE)
				&& (lastHeartrate2 != Integer.MIN_VALUE))
		{

			// This is the relative difference of the two rates. For example, 60 and 80 give 20 /
			// 140, about 0.143, which is above 0.1, so InconsistencyAlarm carries that number as
			// text. 75 and 80 give 5 / 155, about 0.032, and fall through to the average test. If
			// both rates are 0 the result is NaN, which fails the comparison and also reaches the
			// average branch.
			error = (double) Math.abs(lastHeartrate1 - lastHeartrate2)
					/ Math.abs(lastHeartrate1 + lastHeartrate2);

			if (error > 0.1)
			{
				Command outCommand = (Command) getServiceProxy().findItem(
						OUT_INCONSISTENCY);
				Param outParam = outCommand.getParam(OUT_INCONSISTENCY_PARAM);
				outParam.setData(((error) + "").getBytes());
				outCommand.invoke();
				
			}
			else
			{
				// Dividing by 2.0 keeps the fraction: 75 and 80 average 77.5, inside 70 to 90, so
				// nothing is sent. 60 and 64 pass the consistency test (4 / 124, about 0.032) and
				// average 62.0, giving the cause "HEARTRATE LESS THEN 70.0(62.0)".
				averageHeartrate = (lastHeartrate1 + lastHeartrate2) / 2.0;

				if (averageHeartrate < HEARTRATE_MIN || averageHeartrate > HEARTRATE_MAX)
				{
					Command outCommand = (Command) getServiceProxy().findItem(
							OUT_ALARM);
					Param outParam = outCommand.getParam(OUT_ALARM_PARAM);
					// Exactly one of these two branches applies, since the outer test already
					// found the average outside the band.
					if (averageHeartrate < HEARTRATE_MIN)
						outParam
								.setData(("HEARTRATE LESS THEN "+HEARTRATE_MIN+"(" + averageHeartrate + ")").getBytes());
					if (averageHeartrate > HEARTRATE_MAX)
						outParam
								.setData(("HEARTRATE GREATER THEN "+HEARTRATE_MAX+"(" + averageHeartrate + ")").getBytes());

					outCommand.invoke();
					
				}
				
			}
		}
		
		
	}
	
	
}
