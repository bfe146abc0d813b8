package ist.palcom.services.poetry;

import ist.palcom.connections.Connection;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.AbstractService;

import java.io.IOException;

/**
 * This service displays the text it receives on a device. The service
 * is controlled through a {@link DisplayerControlProvider}.
 *
 */
public class DisplayerCustomer extends AbstractService {

	/**
	 * These must equal the command IDs declared in DisplayerControlProvider.createServiceProxy.
	 */
	final static String COMMAND_MUTE = "mute";
	final static String COMMAND_VOLUME_UP = "volumeUp";
	final static String COMMAND_VOLUME_DOWN = "volumeDown";

	/**
	 * The levels are ordered 0 to 2. Volume up and down move one step at a time and stop at either
	 * end.
	 */
	private final static int VOLUME_LOW = 0;
	private final static int VOLUME_MEDIUM = 1;
	private final static int VOLUME_HIGH = 2;
	
	private PoetryDisplayerDevice device;

	/** Thread that handles received text messages */
	private MessageReceiverThread receiverThread;
	/** Thread that handles PCom 'mute', 'volumeUp' and 'volumeDown' commands */
	private CommandThread commandThread;

	/** Current mute setting */
	private boolean isMute;
	/** Current volume setting */
	private int volume;
	
	/**
	 * Creates a new displayer customer service.
	 * @param device the device this service belongs to
	 * @param urnLeaf the last part of the service's URN
	 * @param control the control service for this displayer
	 * @throws IOException
	 */
	public DisplayerCustomer(PoetryDisplayerDevice device, URNLeaf urnLeaf, DisplayerControlProvider control) throws IOException {
		super(device.getDeviceContext(), urnLeaf, "Display", "customer", "text/plain");
		this.device = device;
		receiverThread = new MessageReceiverThread();
		commandThread = new CommandThread();
		// Commands invoked on the control service reach commandThread as CommandEvents.
		control.addInCommandReceiver(commandThread);
		// The display starts unmuted at medium volume, so received text is shown unchanged.
		setMute(false);
		setVolume(VOLUME_MEDIUM);
	}
	
	public void start() throws IOException {
		super.start();

		context.getScheduler().scheduleThread(receiverThread);
		context.getScheduler().scheduleThread(commandThread);
	}
	
	public void stop() throws IOException {
		receiverThread.terminate();
		commandThread.terminate();

		super.stop();
	}
	
	
	@Override
	protected void connectionCreated(Connection connection) {
		// Every new connection feeds the same receiverThread, so text from all connections is
		// handled in arrival order on one thread.
		connection.addMessageReceiver(receiverThread);
	}
	

	/**
	 * Thread that handles received text messages
	 */
	private class MessageReceiverThread extends PalcomPriorityThread {
		
		public void run() {
			while (true) {
				// The cast assumes only MessageEvents are delivered to this thread.
				MessageEvent e = (MessageEvent) waitEvent();
				Message message = e.getMessage();
				// The bytes are decoded with the platform default charset.
				String text = new String(message.getData());

				// Send the text to the displayer
				text = getAmplifiedText(text);
				context.getDeviceIO().putOutEvent(new TextLineEvent(text));
			}
		}
	}

	
	private class CommandThread extends PalcomPriorityThread {
		
		public void run() {
			while (true) {
				CommandEvent e = (CommandEvent) waitEvent();
				String command = e.getCommand().getID();
				if (command.equals(COMMAND_MUTE)) {
					// Mute toggles and is independent of the volume level.
					setMute(!isMute());
				} else if (command.equals(COMMAND_VOLUME_UP)) {
					// Slightly tricky, we have to check the current volume
					if (getVolume() == VOLUME_LOW) {
						setVolume(VOLUME_MEDIUM);
					} else if (getVolume() == VOLUME_MEDIUM) {
						setVolume(VOLUME_HIGH);
					}
				} else if (command.equals(COMMAND_VOLUME_DOWN)) {
					// Slightly tricky, we have to check the current volume
					if (getVolume() == VOLUME_HIGH) {
						setVolume(VOLUME_MEDIUM);
					} else if (getVolume() == VOLUME_MEDIUM) {
						setVolume(VOLUME_LOW);
					}
				}
			}
		}
	}



	/**
	 * Sets this displayer's current mute value.
	 * If mute is set to true, all text received will be replaced by '...' when displayed on
	 * the screen.
	 * @param mute the mute flag
	 */
	private void setMute(boolean mute) {
		this.isMute = mute;
	}
	
	private boolean isMute() {
		return isMute;
	}

	private void setVolume(int volume) {
		this.volume = volume;
	}

	private int getVolume() {
		return volume;
	}

	
	/**
	 * Returns the text to display on the screen.
	 * The text received will be either converted to lower case, kept as it is or
	 * converted to upper case, depending on the current volume level. Additionally,
	 * if the mute flag is set it always returns "..."
	 * @param plainText the input text
	 * @return the text to display
	 */
	private String getAmplifiedText(String plainText) {
		if (isMute()) {
			// Muted output carries its own CRLF because the GUI appends text as is. Received poem
			// lines already end in CRLF.
			return "...\r\n";
		}
		else if (getVolume() == VOLUME_LOW) {
			return plainText.toLowerCase();
		}
		else if (getVolume() == VOLUME_MEDIUM) {
			return plainText;
		}
		else if (getVolume() == VOLUME_HIGH) {
			return plainText.toUpperCase();
		}
		else {
			// This cannot be reached while setVolume is only given the three VOLUME_ constants.
			throw new IllegalStateException("Illegal volume: " + getVolume());
		}
	}

}
