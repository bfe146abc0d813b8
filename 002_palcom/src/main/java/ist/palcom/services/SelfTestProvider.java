/*
 * Exposes a self-test service. The proxy has an inbound do_self_test command and an outbound
 * result command with one "Status" text parameter whose default is empty bytes. The constructor
 * schedules a listener thread, registers it for incoming commands and hands it this object as the
 * listener. On do_self_test, the tester runs and its returned string is sent as the result status.
 * stop terminates the thread.
 */
package ist.palcom.services;

import ist.palcom.debugging.DebugDispatcher;
import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ControlItem;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;

public class SelfTestProvider extends AbstractService implements CommandEventListener {

	public static final String URN_SUFFIX = "selfTest";
	public static final String SERVICE_NAME = "SelfTest";
	
    public static final String COMMAND_SELFTEST = "do_self_test";
    public static final String COMMAND_RESULT = "result";		        
	public static final String CONTENT_TYPE = "application/x-palcom-control+selftest+xml";
	
	private CommandListenerThread inCommandThread = new CommandListenerThread(this);
	private SelfTester tester;
	
	public SelfTestProvider(DeviceContext context, URN urn, String serviceName, SelfTester tester) throws IOException {
		super(context, urn, serviceName, createServiceProxy(serviceName));
		// Unlike the other services here, this thread is scheduled in the constructor rather than
		// in start.
		context.getScheduler().scheduleThread(inCommandThread);
		getServiceProxy().addInCommandReceiver(inCommandThread);
		this.tester = tester;
		
	}
	
	@Override
	protected SelfTestProvider getSelfTestService(URN urn) {
		// Returns null for every urn.
		return null;
	}
	
	private static ServiceProxy createServiceProxy(String controlName) {
		ServiceProxy sd = new ServiceProxy(controlName);
				
		// add the line input command for the command line
		Command lineCommand = new Command(COMMAND_SELFTEST, "in");		
		sd.addControlItemAndInfo(lineCommand);	
		
		// add result
		Command resultCmd = new Command(COMMAND_RESULT, "out");
		resultCmd.addParamAndInfo(new Param("Status", "text/plain",  "".getBytes()));
		sd.addControlItemAndInfo(resultCmd);
	
		return sd;
	}
	
	public void commandReceived(CommandEvent e) {

		String command = e.getCommand().getID();

		// check for various commands and their parameters	
		try {
			// Other command IDs are ignored; any exception thrown during the test is printed
			// instead of being passed on.
			if( command.equals(COMMAND_SELFTEST) ) {
				doSelfTestCmd();
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
		
	}
	
	public void doSelfTestCmd() {
		DebugDispatcher.debug("doSelfTestCommand");
		String line = tester.doSelfTest();
		DebugDispatcher.debug("tester returned: " + line);
		doCommand1Param(COMMAND_RESULT, line);
	}
	
	private void doCommand1Param(String commandID, String text) {
		ControlItem tmp = getServiceProxy().findItem(commandID);
		// A missing item, or an item that is not a Command, fails this check, so nothing is sent.
		if( tmp instanceof Command ) {
			// set parameter
			Command command = (Command)tmp;
			if( command != null ) {
				// Parameter 0 is "Status"; if the tester returns null, getBytes throws here, and
				// commandReceived catches and prints the exception.
				command.getParam(0).setData(text.getBytes());
				command.invoke();
			}
		}	
	}
	
	@Override
	public void stop() throws IOException {
		// The thread is terminated before the superclass stop.
		inCommandThread.terminate();
		super.stop();
	}

}
