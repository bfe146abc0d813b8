/*
 * Publishes a control service named "poetryDisplayer" with one untitled group holding three
 * in-commands: mute, volumeDown and volumeUp. The constructor makes the service's event thread the
 * device IO's in-event receiver, and start schedules that thread. The thread takes each
 * CommandIDEvent, looks up the command with that ID and invokes it. Threads added through
 * addInCommandReceiver are then told about the processed command.
 */
package ist.palcom.services.poetry;

import ist.palcom.device.DeviceContext;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Group;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.IOException;

/**
 * Provider for the displayer's ControlService
 *
 */
public class DisplayerControlProvider extends AbstractService {
	private PalcomThread eventThread;

	public DisplayerControlProvider(DeviceContext context, String urnLeaf) throws IOException {
		super(context, urnLeaf, "Control", createServiceProxy());
		eventThread = new EventThread();
		// Routes the device IO's in-events to the event thread, which runs only once start has
		// scheduled it.
		context.getDeviceIO().setInEventReceiver(eventThread);
	}

	public void start() throws IOException {
		context.getScheduler().scheduleThread(eventThread);
		super.start();
	}

	public void stop() throws IOException {
		// Ends the event thread before the base service stops.
		eventThread.terminate();
		super.stop();
	}

	private static ServiceProxy createServiceProxy() {
		ServiceProxy sp = new ServiceProxy("poetryDisplayer");

		Group group = new Group(null);
		sp.addControlItemAndInfo(group);

		Command command;
		// These IDs must equal the strings DisplayerCustomer compares against ("mute", "volumeUp",
		// "volumeDown"), or commands arrive but change nothing.
		command = new Command("mute", "in");
		group.addControlItemAndInfo(command);
		command = new Command("volumeDown", "in");
		group.addControlItemAndInfo(command);
		command = new Command("volumeUp", "in");
		group.addControlItemAndInfo(command);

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
	 * Service's event thread.
	 */
	private class EventThread extends PalcomPriorityThread {
		public void run() {
			for (;;) {
				Event event = waitEvent();

				// Other events are ignored
				if (event instanceof CommandIDEvent) {
					CommandIDEvent idEvent = (CommandIDEvent)event;
					String commandID = idEvent.getID();
					// An ID with no matching item gives null, and the event is dropped without
					// effect.
					Command command = (Command)getServiceProxy().findItem(commandID);
					if (command != null) {
						command.invoke();
					}
				}
			}
		}
	}
}
