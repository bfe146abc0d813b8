/*
 * Publishes bio-belt readings as four out commands, each carrying a plain-text value param. A loop
 * thread scheduled by start wakes on periodic events, polls four EthernetIn sources and prints any
 * temperature message. It then sets and invokes the HEARTRATE, BREATHINGRATE and ACCELEROMETER
 * commands, found by id in the service proxy. stop terminates that thread.
 */
package ist.palcom.services;

import ist.palcom.device.DeviceContext;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;

import java.io.IOException;
import java.util.Random;

public class BioBeltService extends AbstractService
{

	private LoopThread loopThread = new LoopThread();

	private static final String TEMPERATURE = "TEMPERATURE";
	private static final String HEARTRATE = "HEARTRATE";
	private static final String BREATHINGRATE = "BREATHINGRATE";
	private static final String ACCELEROMETER = "ACCELEROMETER";
	/**
	 * Each source is constructed with its own number. BR_EthIn is read before the BREATHINGRATE
	 * command and BRV_EthIn before the ACCELEROMETER command.
	 */
	private EthernetIn TEMP_EthIn = new EthernetIn(2000);
	private EthernetIn HR_EthIn = new EthernetIn(2010);
	private EthernetIn BRV_EthIn = new EthernetIn(2020);
	private EthernetIn BR_EthIn = new EthernetIn(2030);
	
	


	public BioBeltService(DeviceContext context, String urnLeaf)
			throws IOException
	{
		super(context, urnLeaf, "BioBeltService", createServiceProxy());
	}

	
	
	/**
	 * The ids and the param name "value" declared here are the keys that findItem and getParam use
	 * in the loop. They are also the names the assembly script in BioBeltDevice handles.
	 */
	static ServiceProxy createServiceProxy() {
		ServiceProxy sp = new ServiceProxy("BioBeltService");
		
		Command outCommand = new Command(TEMPERATURE, "out");
		Param outValueParam = new Param("value", "text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);
		
		outCommand = new Command(HEARTRATE, "out");
		outValueParam = new Param("value", "text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);
		
		outCommand = new Command(BREATHINGRATE, "out");
		outValueParam = new Param("value", "text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);
		
		outCommand = new Command(ACCELEROMETER, "out");
		outValueParam = new Param("value", "text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);
		
		return sp;
	}

	public void start() throws IOException
	{
		context.getScheduler().scheduleThread(loopThread);
		super.start();
	}

	public void stop() throws IOException
	{
		// stop method must stop all threads started in the service
		loopThread.terminate();
		super.stop();
	}

	/**
	 * Static and shared by every instance; it supplies the values sent by the loop below.
	 */
	private static Random rand = new Random();
	/**
	 * A simple looping thread.
	 */
	private class LoopThread extends PalcomPriorityThread
	{
		private String aValue = "";
		
		public void run()
		{
			Event event;
			// Asks for periodic events with a period of 500. Only those events do any work, and
			// every other event is ignored.
			this.enablePeriodicEvents(500);
			while (true)
			{
				/* this is how a loopThread gets an event */
				event = waitEvent();
				
				if (event instanceof PeriodicEvent)
				{
					// Temperature is only printed when non-empty; this loop never sets or invokes
					// the TEMPERATURE command.
					aValue = TEMP_EthIn.getMessage();
					if (!aValue.equals(""))
						System.out.println(
							"Now output value " + TEMPERATURE + " : " + aValue);
					
					aValue = HR_EthIn.getMessage();
				
					// below is only for testing and sending simulated data
					aValue = ""+(rand.nextInt(10)+55);;
					// The value tested here is the random integer from 55 to 64 assigned just
					// above, since nextInt(10) gives 0 to 9. It is never empty, so this block runs
					// on every tick.
					if (!aValue.equals(""))
					{
						Command outCommand = (Command) getServiceProxy()
								.findItem(HEARTRATE);
						Param outParam = outCommand.getParam("value");
						
						// and set its value
						outParam.setData(aValue.getBytes());
						
						// finally, invoke the command 
						outCommand.invoke();
						
						System.out.println("Now output value " + HEARTRATE
								+ " : " + aValue);
					}					
					
					
					// The message read here is replaced by a random integer from 7 to 16 before it
					// is sent as BREATHINGRATE.
					aValue = BR_EthIn.getMessage();
					
					// below is only for testing and sending simulated data
					aValue = ""+(rand.nextInt(10)+7);;
					if (!aValue.equals(""))
					{
						Command outCommand = (Command) getServiceProxy()
								.findItem(BREATHINGRATE);
						Param outParam = outCommand.getParam("value");
						
						// and set its value
						outParam.setData(aValue.getBytes());
						
						// finally, invoke the command 
						outCommand.invoke();
						
						System.out.println("Now output value " + BREATHINGRATE
								+ " : " + aValue);
					}	
					
					// Same pattern for the ACCELEROMETER command, with random values from 10 to
					// 19.
					aValue = BRV_EthIn.getMessage();
					
					// below is only for testing and sending simulated data
					aValue = ""+(rand.nextInt(10)+10);;
					if (!aValue.equals(""))
					{
						Command outCommand = (Command) getServiceProxy()
								.findItem(ACCELEROMETER);
						Param outParam = outCommand.getParam("value");
						
						// and set its value
						outParam.setData(aValue.getBytes());
						
						// finally, invoke the command 
						outCommand.invoke();
						
						System.out.println("Now output value " + ACCELEROMETER
								+ " : " + aValue);
					}	
					
				}
			}
		}

	}

}
