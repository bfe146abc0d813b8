/*
 * Polls a SerialLine on periodic events and publishes its readings as the SPO2 and HEARTRATE out
 * commands. It answers each INDELAYREQUEST in command with a DELAY out command carrying the fixed
 * text "20ms". The constructor registers the LoopThread as the receiver of in commands, and start
 * schedules the thread. stop terminates the thread and closes the serial port if the thread has
 * created one.
 */
package ist.palcom.services.saturimeter;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.IOException;

public class SaturimeterService extends AbstractService {
	
	/**
	 * Created together with the service, so the constructor can register it as the receiver before
	 * start schedules it.
	 */
	private LoopThread loopThread = new LoopThread();
	
	private static final String		SPO2		= "SPO2";
	private static final String		HEARTRATE		= "HEARTRATE";
	private static final String		INDELAYREQUEST			= "INDELAYREQUEST";
	private static final String		DELAY				= "DELAY";
	/**
	 * Fixed text sent as DELAY's value on every INDELAYREQUEST.
	 */
	private static final String     aDelay              = "20ms";
	
	
	/**
	 * Assigned only in the loop thread's run, so it stays null until that thread runs; stop checks
	 * for null before closing the port.
	 */
	SerialLine serialLine;
	
    
    public SaturimeterService(DeviceContext context, String urnLeaf) throws IOException {
    	super(context,urnLeaf,"SaturimeterService",createServiceProxy());
    	getServiceProxy().addInCommandReceiver(loopThread);
    }

    static ServiceProxy createServiceProxy() {
        ServiceProxy sp = new ServiceProxy("SaturimeterService");
        Command outCommand;
        Param outValueParam;
        Command inCommand;

        
        
        inCommand = new Command(INDELAYREQUEST,"in");
        sp.addControlItemAndInfo(inCommand);
        
        outCommand = new Command(SPO2,"out");
        outValueParam = new Param("value","text/plain");
        outCommand.addParamAndInfo(outValueParam);
        sp.addControlItemAndInfo(outCommand);
        
        outCommand = new Command(HEARTRATE,"out");
        outValueParam = new Param("rate","text/plain");
        outCommand.addParamAndInfo(outValueParam);
        sp.addControlItemAndInfo(outCommand);
        
        outCommand = new Command(DELAY,"out");
        outValueParam = new Param("value","text/plain");
        outCommand.addParamAndInfo(outValueParam);
        sp.addControlItemAndInfo(outCommand);
        
        return sp;
    }    
    
    public void start() throws IOException {
    	context.getScheduler().scheduleThread(loopThread);
        super.start();
    }
    
    public void stop() throws IOException {
    	loopThread.terminate();
    	if (serialLine != null) serialLine.closePort();
    	super.stop();
    }
    
    private class LoopThread extends PalcomPriorityThread {

		public void run() {
			// Declared outside the loop, so a getter that throws leaves the previous value to be
			// published again; before any successful read both are empty strings.
			String aValue = "";
			String aRate = "";
			serialLine = new SerialLine();
			
			 // Periodic events with period 1000 drive the serial polling; command events arrive
			 // through the same waitEvent.
			 enablePeriodicEvents(1000);
    		while (true) {
    			Event event = waitEvent();
    			if (event instanceof PeriodicEvent)
    			{
    				//Here periodic task ...
    				Command outCommand;
                    Param outParam;
    				// A failed read only prints this message; the getters are still called and
    				// values still published.
    				if(!serialLine.readCommand())
    				{
    					System.out.println("Can not read serial port value, exiting!");
    				}
    				try{
    				// A NullPointerException from the getter is swallowed, so aValue keeps its
    				// earlier text.
    				aValue = serialLine.getSPO2(); 
    				}catch(NullPointerException npe) {
    					//dont output anything just continue
    				}
    				outCommand = (Command) getServiceProxy().findItem(SPO2);    			

	               	outParam = outCommand.getParam("value");
	               	// The data is the string's bytes in the platform default charset.
	               	outParam.setData(aValue.getBytes());
	               	outCommand.invoke();		
	               	System.out.println("Now output value " + SPO2 + " : "  + aValue);
	               	
	               	try{
	               	aRate = serialLine.getHeartrate();
	               	}catch(NullPointerException npe) {
	               		
	               	}
	               	outCommand = (Command) getServiceProxy().findItem(HEARTRATE);    			

	               	outParam = outCommand.getParam("rate");
	               	outParam.setData(aRate.getBytes());
	               	outCommand.invoke();		
	               	System.out.println("Now output value " + HEARTRATE + " : "  + aRate);
	               	
	               	try{
	               		System.out.println("TIMESTAMP:" + serialLine.getTimestamp() + "\n");
	               	}catch(NullPointerException npe) {
	               		
	               	}
    				
    				
    			}
    			else{
    				// Any non-periodic event is cast to CommandEvent; IDs other than
    				// INDELAYREQUEST are ignored.
    				CommandEvent ce = (CommandEvent) event;
    			
    				if(INDELAYREQUEST.equals(ce.getCommand().getID()))
    				{    					
        				Command outCommand = (Command) getServiceProxy().findItem(DELAY);
        				Param outParam = outCommand.getParam("value");
    	               	outParam.setData(aDelay.getBytes());
    	               	outCommand.invoke();
    	               	System.out.println("Now new value " + DELAY + " : " + aDelay);
    	               	
    				}
    			
    			}
    		}
    	}
    }
}
