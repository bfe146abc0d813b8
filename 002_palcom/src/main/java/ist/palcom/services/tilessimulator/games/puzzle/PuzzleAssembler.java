package ist.palcom.services.tilessimulator.games.puzzle;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.mal.Message;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.tilessimulator.communication.IRMediaManager;

import java.io.IOException;

/**
 * The PuzzleAssembler is a service that reacts to oneTouch events by sending a message in the "HappyGame" topic.
 * The receivers of the message are interpreted as a new configuration.
 */
public class PuzzleAssembler extends AbstractService {
	
	private static final String ONE_TOUCH = "oneTouch";
	private static final String OPTIONS = "options";
	
	/**
	 * Thread that receives events and processes them.
	 */
	private EventHandlerThread handlerThread;
	
	/**
	 * Counter used for sequence numbers.
	 */
	private int oneTouchCounter = 0; 
	
	/**
	 * Creates a new service.
	 * 
	 * @param context The context for the platform-dependent implementations.
	 * @param urnLeaf The leaf in the URN that identifies this device.
	 * @throws IOException If a MAL/RAL/SAL exception occurs.
	 */
	public PuzzleAssembler(DeviceContext context, String urnLeaf) throws IOException {
		super(context, urnLeaf, "PuzzleAssembler", createServiceProxy());
		handlerThread = new EventHandlerThread();
		getServiceProxy().addInCommandReceiver(handlerThread);
	}
	
	/**
	 * Creates the service descriptor for the puzzle assembler.
	 * 
	 * @return The service descriptor for the puzzle assembler.
	 */
	public static ServiceProxy createServiceProxy(){
		ServiceProxy sd = new ServiceProxy("PuzzleAssembler");
		Command cmd = new Command(ONE_TOUCH, "in");
		Param p = new Param(OPTIONS, PuzzleGame.MIME_TEXT);
		cmd.addParamAndInfo(p);
		sd.addControlItemAndInfo(cmd);		
		return sd;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start() throws IOException {
		context.getScheduler().scheduleThread(handlerThread);
		super.start();
	}
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public void stop() throws IOException {
		handlerThread.terminate();
		super.stop();
	}	
	
	/**
	 * Thread that receives all events and processes then.
	 */
	private class EventHandlerThread extends PalcomPriorityThread {
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			while (true) {
				Event e = waitEvent();
				if (e instanceof CommandEvent) {
					// we only handle One Touch
					CommandEvent ce = (CommandEvent) e;
					Command cmd = ce.getCommand();
					// Other commands are ignored without error.
					if (ONE_TOUCH.equals(cmd.getID())) {
						// Parameter 0 is the single options parameter declared in
						// createServiceProxy.
						String optionString = new String(cmd.getParam(0).getData());
						// obtain the interface ID to use for the connectivity.
						IRMediaManager irman = (IRMediaManager) context.getMediaManager();
						// Incremented before use, so the first message carries 1. Receivers drop
						// any message whose number is not above the last one seen from this URN.
						oneTouchCounter++;
						// Format is "urn seq rememberConnectivity interfaceID [options]". For
						// example, counter 3, interface "if1" and options "NOP" give "urn 3
						// rememberConnectivity if1 NOP". The space before the options is added
						// only when they are non-empty, so receivers splitting on spaces get no
						// empty trailing token.
						String message = getServiceProxy().getURN() + " " + oneTouchCounter + " " + PuzzleGame.REMEMBER_CONNECTIVITY + " " + irman.getInterfaceID() + (optionString.equals("") ? "": " ") + optionString;
						Message mesg = new Message(message.getBytes());
						context.getPubSubManager().publish(PuzzleGame.GAME_TOPIC, mesg);
					}
				}
			}
		}
	}
	
}
