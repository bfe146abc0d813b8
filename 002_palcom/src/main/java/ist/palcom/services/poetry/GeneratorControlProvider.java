/*
 * Publishes a control service named "poetryGenerator" with two in-commands, play and stop, and one
 * out-command, linecommand, which carries a text/plain parameter named lineparam. One event
 * thread, set in the constructor as the device IO's in-event receiver, handles two kinds of event.
 * A CommandIDEvent invokes the command with that ID. A TextLineEvent queued by setLineText writes
 * the line into lineparam and then invokes linecommand. Because both paths run on this single
 * thread, lineparam is only written there.
 */
package ist.palcom.services.poetry;

import ist.palcom.device.DeviceContext;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Group;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.IOException;

/**
 * Provider for the generator's ControlService
 *
 */
public class GeneratorControlProvider extends AbstractService {
	private PalcomThread eventThread;

	public GeneratorControlProvider(DeviceContext context, String urnLeaf) throws IOException {
		super(context, urnLeaf, "Control", createServiceProxy());
		eventThread = new EventThread();
		// The same thread that receives device in-events also takes the TextLineEvents that
		// setLineText queues.
		context.getDeviceIO().setInEventReceiver(eventThread);
	}

	public void start() throws IOException {
		context.getScheduler().scheduleThread(eventThread);
		super.start();
	}

	public void stop() throws IOException {
		eventThread.terminate();
		super.stop();
	}

	private static ServiceProxy createServiceProxy() {
		ServiceProxy sp = new ServiceProxy("poetryGenerator");
		sp.setHelp("A service that generates poetry.");

		Group group = new Group(null);
		sp.addControlItemAndInfo(group);

		Command command = new Command("play", "in");
		command.setHelp("Start generating poetry");
		group.addControlItemAndInfo(command);
		command = new Command("stop", "in");
		command.setHelp("Stop generating poetry");
		group.addControlItemAndInfo(command);

		command = new Command("linecommand", "out");
		group.addControlItemAndInfo(command);
		// The parameter starts as the text "0", and each TextLineEvent overwrites it.
		Param lineParam = new Param("lineparam", "text/plain", "0".getBytes());
		lineParam.setHelp("Line number");
		command.addParamAndInfo(lineParam);

		return sp;
	}

	/**
	 * Add a thread that will be notified when in-commands are processed by this service.
	 * The received events will be {@link ist.palcom.discovery.CommandEvent}s.
	 */
	public void addInCommandReceiver(PalcomThread receiver) {
		getServiceProxy().addInCommandReceiver(receiver);
	}

	/**
	 * Sends a 'linecommand' command with the given text as the command's parameter.
	 * @param line the text to send
	 */
	void setLineText(String line) {
		// Only queues the line; the parameter write and the invoke happen later on the event
		// thread. PoetryProvider passes a line index as decimal text, for example "5".
		eventThread.putEvent(new TextLineEvent(line));
	}
	
	
	/**
	 * Service's event thread.
	 */
	private class EventThread extends PalcomPriorityThread {
		public void run() {
			for (;;) {
				Event event = waitEvent();

				if (event instanceof CommandIDEvent) {
					CommandIDEvent idEvent = (CommandIDEvent)event;
					String commandID = idEvent.getID();
					Command command = (Command)getServiceProxy().findItem(commandID);
					if (command != null) {
						command.invoke();
					}
				}
				else if (event instanceof TextLineEvent) {
					// Send a 'linecommand' command with the text in the event
					TextLineEvent lineEvent = (TextLineEvent)event;
					// This ID must match the one given to the out-command in createServiceProxy,
					// or lines are silently dropped.
					Command lineCommand = (Command)getServiceProxy().findItem("linecommand");
					if (lineCommand != null) {
						Param lineParam = lineCommand.getParam("lineparam");
						// The data must be set before invoke so the command carries the new line
						// and not the previous one.
						lineParam.setData(lineEvent.getLine().getBytes());
						lineCommand.invoke();
					}
				}
			}
		}
	}

}
