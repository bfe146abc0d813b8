/*
 * Exposes compass readings as a service whose proxy declares an outgoing Compass Message with
 * Heading, Pitch and Roll text parameters, plus incoming commands to start and stop the compass.
 * The constructor registers this service as the compass callback, and CompassCommThread turns
 * incoming command events into doStart and doStop calls. Raw sentences go through compassstring,
 * which filters them before compassmsg sends them.
 */
package ist.palcom.services.location.compass;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.location.compass.tokenizer.Tokenizer;

import java.io.IOException;

public class CompassService extends AbstractService
{
	private Compass compass;
	private CompassCommThread commThread;
	/**
	 * The send time and heading of the last emitted message, used by compassstring to drop
	 * readings that come too soon or change too little.
	 */
	private long lastMessageTime = 0;
	private double lastMessageHeading = 0;
	private String lastCompassString = "";
	private String lastSentCompassString = "0.0 0.0 0.0";
	/**
	 * The minimum number of milliseconds between emitted messages; at 0, the time check passes
	 * every reading.
	 */
	private int delay = 0;
	/**
	 * At 0, no reading is dropped by the heading check, because an absolute difference is never
	 * below 0.
	 */
	private double minHeadingChange = 0;

	public CompassService(DeviceContext context, Compass compass) throws IOException {
		super(context, "compassservice", "Compass Service", createServiceProxy("compassservice"));
		commThread = new CompassCommThread();
		context.getScheduler().scheduleThread(commThread);
		getServiceProxy().addInCommandReceiver(commThread);

		this.compass = compass;

		compass.setCallback(this);
	}

	/**
	 * This method starts the compass in receiving mode, so that data received
	 * from the compass device is passed on to this service.
	 */
	public void startcompassreceiver()
	{
		compass.doStart();
	}

	/**
	 * This method stops the compass in receiving mode.
	 */
	public void stopcompassreceiver()
	{
		compass.doStop();
	}

	public void compassmsg(double heading, double pitch, double roll)
	{
		Command outCmd = (Command) getServiceProxy().findItem("Compass Message");
		Param headingParam = outCmd.getParam("Heading");
		Param pitchParam = outCmd.getParam("Pitch");
		Param rollParam = outCmd.getParam("Roll");
		
		// Values are sent as the bytes of their decimal text, so 12.5 becomes "12.5".
		headingParam.setData((String.valueOf(heading)).getBytes());
		pitchParam.setData((String.valueOf(pitch)).getBytes());
		rollParam.setData((String.valueOf(roll)).getBytes());

		outCmd.invoke();
	}    

	/**
	 * Parses a "heading pitch roll" sentence and emits it as a compass message.
	 * 
	 * @param str the sentence received from the compass
	 */
	public void compassstring(String str)
	{
		double heading = 0;
		double pitch = 0;
		double roll = 0;
		
		// This is recorded before any filtering, so it holds the latest sentence even when that
		// sentence is not emitted.
		lastCompassString = str;
		
		if( System.currentTimeMillis() < (lastMessageTime + delay) )
			return;
		
		try
		{
			// Any exception from tokenizing or parsing, such as a NumberFormatException from
			// parseFloat, drops the sentence.
			Tokenizer tk = new Tokenizer(str);
			heading = parseFloat(tk.next());
			pitch = parseFloat(tk.next());
			roll = parseFloat(tk.next());
		} 
		catch (Exception e)
		{
			System.out.println("Parse error in '" + str + "'. Is this a compass device?");
			return;
		} 

		double lastHeading;

		// For example, with minHeadingChange 2 and a last heading of 90, a reading of 91 is
		// dropped and 93 is emitted. The difference does not wrap, so going from 359 to 1 counts
		// as a change of 358.
		lastHeading = lastMessageHeading;

		//Checks if the difference between current heading and previous is more than minHeadingChange. If not, drop the message.
		if( Math.abs(lastHeading - heading) < minHeadingChange)
			return;

		System.out.println("Emitting compass sentence h=" + heading + " p=" + pitch + " r=" + roll);

		compassmsg(heading, pitch, roll);
		lastSentCompassString = str;
		// Time and heading are updated only on emission, so both thresholds compare against the
		// last sent reading.
		lastMessageTime = System.currentTimeMillis();
		lastMessageHeading = heading;
	}

	private static ServiceProxy createServiceProxy(String id) 
	{
		ServiceProxy sp = new ServiceProxy(id);

		Command compassmsg = new Command("Compass Message","out");
		compassmsg.addParamAndInfo(new Param("Heading", "text/plain"));
		compassmsg.addParamAndInfo(new Param("Pitch","text/plain"));
		compassmsg.addParamAndInfo(new Param("Roll", "text/plain"));
		sp.addControlItemAndInfo(compassmsg);

		Command start = new Command("Start Compass Receiver", "in");
		sp.addControlItemAndInfo(start);

		Command stop = new Command("Stop Compass Receiver", "in");
		sp.addControlItemAndInfo(stop);

		return sp;
	}

	public class CompassCommThread extends PalcomPriorityThread {
		@Override
		public void run()
		{
			while (true)
			{
				Event tmp = waitEvent();
				if (tmp instanceof CommandEvent)
				{
					CommandEvent event = (CommandEvent) tmp;
					if ("Start Compass Receiver".equals(event.getCommand().getID()))
					{
						startcompassreceiver();
					}
					else if("Stop Compass Receiver".equals(event.getCommand().getID()))
					{
						stopcompassreceiver();
					}
				}
			}
		}
	}

	/**
	 * Splits at the dot: "12.05" gives upper 12, lower 5 and multiplier 100 from the two digits,
	 * so the result is 12.05. For "-0.5", upper is 0, so the sign comes from the leading minus and
	 * the result is -0.5.
	 */
	public float parseFloat(String str)
	{
		int upper, lower;
		int decimalpoint = str.indexOf('.');
		int multiplier = 1;
		float retVal = 0.0F;

		// A number without '.' is all whole part.
		if (decimalpoint < 0)
			return Integer.parseInt(str);

		upper = Integer.parseInt(str.substring(0, decimalpoint));

		lower = Integer.parseInt(str.substring(decimalpoint + 1));

		// A zero fraction such as "3.00" adds nothing and leaves only the whole part.
		if (lower > 0)
		{
			for (int i = 0; i < str.substring(decimalpoint + 1).length(); i++)
			{
				multiplier *= 10;
			}

			float fraction = (float)lower / (float)multiplier;
			//the fraction carries the sign of the whole number
			retVal += str.charAt(0) == '-' ? -fraction : fraction;
		}

		retVal += (float)upper;

		return retVal;
	}
}
