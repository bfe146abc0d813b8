/*
 * Offers a service with an In and an Out command, each carrying one text/plain value, and sends
 * each value received on In straight back out through Out. The constructor registers a private
 * thread as the receiver of incoming commands. start schedules that thread and stop terminates it.
 * The thread blocks on its event queue and copies the bytes of the In value into the Out command
 * before invoking it.
 */
package ist.palcom.services.test.echo;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.AbstractService;

import java.io.IOException;

public class EchoService extends AbstractService {
	private CommandThread commandThread;
	
	public EchoService(DeviceContext context, String urnLeaf) throws IOException {
		super(context, urnLeaf, "EchoService", createServiceProxy());
		commandThread = new CommandThread();
		this.getServiceProxy().addInCommandReceiver(commandThread);
	}
	
	public EchoService(DeviceContext context, URN urn) throws IOException {
		this(context, urn.getLeaf().getString());
	}
	
	/**
	 * The command IDs In and Out and the parameter name value are the keys the command thread
	 * looks up, so renaming any of them here stops the echo.
	 */
	static ServiceProxy createServiceProxy() {
		ServiceProxy sp = new ServiceProxy("EchoService");
		
		Command inCommand = new Command("In", "in");
		Param inValueParam = new Param("value", "text/plain");
		inCommand.addParamAndInfo(inValueParam);
		sp.addControlItemAndInfo(inCommand);
		
		Command outCommand = new Command("Out", "out"); 
		Param outValueParam = new Param("value", "text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);
		
		return sp;
	}
	
	
	public void start() throws IOException {
		context.getScheduler().scheduleThread(commandThread);
		super.start();
		
	}
	
	public void stop() throws IOException {
		commandThread.terminate();
		super.stop();
	}
	
	private class CommandThread extends PalcomPriorityThread {
		public void run() {
			System.out.println("EchoService is now running.");
			while (true) {
				CommandEvent event = (CommandEvent) waitEvent();
				// Commands whose ID is not In are dropped, and the thread goes back to waiting.
				if ("In".equals(event.getCommand().getID())) {
					Command inCommand = event.getCommand();
					Param inParam = inCommand.getParam("value");
					byte[] value = inParam.getData();
					
					Command outCommand = (Command) EchoService.this.getServiceProxy().findItem("Out");
					Param outParam = outCommand.getParam("value");
					outParam.setData(value);
					outCommand.invoke();
					
				}
			}
		}
	}
}
