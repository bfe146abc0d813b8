/*
 * Accepts "Show" in-commands and republishes each "value" parameter as a ValueEvent on the
 * device's DeviceIO. DisplayDeviceGUI listens there and draws the value as digits. The command
 * thread only forwards text and does no parsing. start() schedules that thread before the base
 * service starts, and stop() terminates it before the base service stops.
 */
package ist.palcom.services.incubator.display;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.AbstractService;

import java.io.IOException;

public class DisplayService extends AbstractService{

	private CommandThread commandThread = new CommandThread();
	
	public DisplayService(DeviceContext context, String urnLeaf)
			throws IOException 
	{
		super(context, urnLeaf,"DisplayService",createServiceProxy());
		getServiceProxy().addInCommandReceiver(commandThread);
	}

	public DisplayService(DeviceContext context, URN urn) throws IOException {
		// Only the leaf string of the URN is passed on, so the rest of the URN is not used.
		this(context,urn.getLeaf().getString());
	}
	
	
	static ServiceProxy createServiceProxy(){
		ServiceProxy sp = new ServiceProxy("DisplayService");
		Command inCommand = new Command("Show","in");
		// Unlike the other incubator services, this parameter is given no default data.
		Param inValueParam = new Param("value","text/plain");
		inCommand.addParamAndInfo(inValueParam);
		sp.addControlItemAndInfo(inCommand);
		return sp;
	}
	
	public void start() throws IOException{
		context.getScheduler().scheduleThread(commandThread);
		super.start();
	}
	
	public void stop() throws IOException{
		commandThread.terminate();
		super.stop();
	}
	
	private class CommandThread extends PalcomPriorityThread{

		@Override
		public void run() {
			while(true){
			    CommandEvent event = (CommandEvent) waitEvent();
				if ("Show".equals(event.getCommand().getID())){
					Command inCommand = event.getCommand();					
				    Param inParam = inCommand.getParam("value");
				    
				    byte [] value=inParam.getData();
				    // The text is decoded with the default charset. The GUI splits it at the first
				    // comma or dot, so "37.5" is displayed as 37,5.
				    context.getDeviceIO().putOutEvent(new ValueEvent(new String(value)));
				}
			}				
		}	
	}
}
