/*
 * Relays values from one command to another. The proxy declares RESPIRATOR_IN (in) and RESPIRATOR
 * (out), each with a single text/plain "value" parameter. A command thread waits for incoming
 * events; for RESPIRATOR_IN it puts the received bytes on RESPIRATOR and invokes it. start
 * schedules the thread before the superclass start, and stop terminates it before the superclass
 * stop.
 */
package ist.palcom.services;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;

import java.io.IOException;

public class RespiratorService extends AbstractService {
	
	private CommandThread commandThread = new CommandThread();
	private static final String RESPIRATOR_IN = "RESPIRATOR_IN";
	private static final String RESPIRATOR = "RESPIRATOR";

	
	public RespiratorService(DeviceContext context, String urnLeaf) throws IOException {
		super(context, urnLeaf, "RespiratorService", createServiceProxy());		
		// All incoming commands are queued to commandThread, which must be scheduled in start
		// before it handles them.
		getServiceProxy().addInCommandReceiver(commandThread);		
	}
	
	static ServiceProxy createServiceProxy() {
		ServiceProxy sp = new ServiceProxy("RespiratorService");
		
		Command inCommand = new Command(RESPIRATOR_IN, "in");		
		Param inValueParam = new Param("value", "text/plain");
		inCommand.addParamAndInfo(inValueParam);
		sp.addControlItemAndInfo(inCommand);
		
		Command outCommand = new Command(RESPIRATOR, "out");
		Param outValueParam = new Param("value", "text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);
		
		return sp;
	}
	
	@Override
	public void start() throws IOException {
		
		context.getScheduler().scheduleThread(commandThread);
		super.start();
		
	}
	
	@Override
	public void stop() throws IOException {		
		commandThread.terminate();
		super.stop();			
	}

	
	private class CommandThread extends PalcomPriorityThread {

		@Override
		public void run() {
			
			// The loop has no exit condition of its own, and events with any other command ID are
			// dropped.
			while(true) {
				// The cast assumes every queued event is a CommandEvent.
				CommandEvent event = (CommandEvent)waitEvent();
				
				// check for request message
				if( RESPIRATOR_IN.equals(event.getCommand().getID()) ) {					
					
					Command inCommand = event.getCommand();
					Param inParam = inCommand.getParam("value");
					byte[] value = inParam.getData();
					
					// forward the received value on the outgoing command
					Command outCommand = (Command)RespiratorService.this.getServiceProxy().findItem(RESPIRATOR);
					Param outParam = outCommand.getParam("value");
					outParam.setData(value);
					//invoke
					
					outCommand.invoke();
					
				}
				
			}
			
			
		}
		
	}

}
