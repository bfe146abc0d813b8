package ist.palcom.services.poetry;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.mal.Message;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.AbstractService;

import java.io.IOException;

/**
 * Service that generates text, which can be consumed by other services.
 * The text generated is a poem, sent one line at a time.
 *
 */
public class PoetryProvider extends AbstractService {
	
	/**
	 * These must equal the command IDs declared in GeneratorControlProvider.createServiceProxy.
	 */
	final static String COMMAND_PLAY = "play";
	final static String COMMAND_STOP = "stop";
	
	/** The poem, one line per entry */
	private final static String[] POEM = {
		"The Naming of Cats is a difficult matter,",
		"It isn't just one of your holiday games;",
		"You may think at first I'm as mad as a hatter",
		"When I tell you, a cat must have THREE DIFFERENT NAMES.",
		"First of all, there's the name that the family use daily,",
		"Such as Peter, Augustus, Alonzo, or James,",
		"Such as Victor or Jonathan, George or Bill Bailey --",
		"All of them sensible everyday names.",
		"There are fancier names if you think they sound sweeter,",
		"Some for the gentlemen, some for the dames:",
		"Such as Plato, Admetus, Electra, Demeter --",
		"But all of them sensible everyday names.",
		"But I tell you, a cat needs a name that's particular,",
		"A name that's peculiar, and more dignified,",
		"Else how can he keep up his tail perpendicular,",
		"Or spread out his whiskers, or cherish his pride?",
		"Of names of this kind, I can give you a quorum,",
		"Such as Munkstrap, Quaxo, or Coricopat,",
		"Such as Bombalurina, or else Jellylorum --",
		"Names that never belong to more than one cat.",
		"But above and beyond there's still one name left over,",
		"And that is the name that you never will guess;",
		"The name that no human research can discover --",
		"But THE CAT HIMSELF KNOWS, and will never confess.",
		"When you notice a cat in profound meditation,",
		"The reason, I tell you, is always the same:",
		"His mind is engaged in a rapt contemplation",
		"Of the thought, of the thought, of the thought of his name:",
		"His ineffable effable",
		"Effanineffable",
		"Deep and inscrutable singular name."
	};

	private PoetryGeneratorDevice device;
	private GeneratorControlProvider control;
	private PoetryMonitor monitor;

	private PoetryThread poetryThread;
	private CommandThread commandThread;
	
	/**
	 * The delay is in milliseconds and is the period between timer events. While playing, one line
	 * is sent per second.
	 */
	private final int delay = 1000; // delay of one second


	/**
	 * Constructor
	 * @param device the device
	 * @param urnLeaf the last part of this service's URN
	 * @param control the generator's control
	 * @throws IOException
	 */
	public PoetryProvider(PoetryGeneratorDevice device, String urnLeaf, GeneratorControlProvider control) throws IOException {
		super(device.getDeviceContext(), new URNLeaf(urnLeaf), "Poetry", "provider", "text/plain");
		this.device = device;
		this.control = control;

		// The monitor is shared by PoetryThread, which reads and advances the line, and
		// CommandThread, which sets the playing flag.
		monitor = new PoetryMonitor(context.getScheduler());
		poetryThread = new PoetryThread();
		commandThread = new CommandThread();
		control.addInCommandReceiver(commandThread);
	}
	
	public void start() throws IOException {
		context.getScheduler().scheduleThread(poetryThread);
		context.getScheduler().scheduleThread(commandThread);
		super.start();
	}
	
	public void stop() throws IOException {
		poetryThread.terminate();
		commandThread.terminate();
		super.stop();
	}


	/**
	 * Thread that reads one line at a time from the poem and sends it to consumers
	 */
	private class PoetryThread extends PalcomPriorityThread {
		
		/**
		 * This runs once at start. Because lineIndex starts at 0, the first linecommand carries
		 * "0".
		 */
		public void run() {
			// As first action, send the current line number as a 'linecommand'
			control.setLineText(Integer.toString(monitor.getLine()));

			// Enable periodic events, with the given delay
			enablePeriodicEvents(delay);

			for (;;) {
				// We simply wait until the next timer event arrives.
				waitEvent();

				// Timer events keep arriving while stopped but are ignored. Stopping pauses
				// without losing the position, and Play resumes at the same line.
				if (monitor.isPlaying()) {
					// get the next text line
					String line = monitor.getNextPoetryLine();

					// Send the new line number as a 'linecommand'
					control.setLineText(Integer.toString(monitor.getLine()));
					
					// Send the text to all consumers in the form of a message
					String lineWithCRLF = line + '\r' + '\n';
					// The line is encoded with the platform default charset.
					Message message = new Message(lineWithCRLF.getBytes());
					sendToAll(message);
				}
			}
		}
	}

		
	private class CommandThread extends PalcomPriorityThread {
		
		public void run() {
			while (true) {
				// The cast assumes only CommandEvents are delivered. IDs other than play and stop
				// are ignored.
				CommandEvent e = (CommandEvent) waitEvent();
				String command = e.getCommand().getID();
				if (command.equals(COMMAND_PLAY)) {
					monitor.setPlaying(true);
				} else if (command.equals(COMMAND_STOP)) {
					monitor.setPlaying(false);
				}
			}
		}
	}

	/**
	 * Monitor that controls access to the poem (and how much of the poem has been read so far),
	 * as well as the playing state.
	 */
	private class PoetryMonitor extends Monitor {
		
		/** Current playing state for the poem */
		private boolean isPlaying;
		
		/** Current index in the poem's array of strings */
		private int lineIndex = 0;

		/**
		 * Creates a new monitor.
		 * @param scheduler the thread scheduler for the service this monitor belongs to
		 */
		public PoetryMonitor(PalcomScheduler scheduler) {
			super(scheduler);
		}
		
		void setPlaying(boolean playing) {
			// exitMonitor sits in finally so the monitor is released even if the body throws.
			enterMonitor();
			try {
				this.isPlaying = playing;
			} finally {
				exitMonitor();
			}
		}
		
		boolean isPlaying() {
			enterMonitor();
			try {
				return isPlaying;
			} finally {
				exitMonitor();
			}
		}
		
		/**
		 * Returns the next poetry line, and increments the current one.
		 */
		private String getNextPoetryLine() {
			enterMonitor();
			try {
				String line = POEM[lineIndex];
				// The index wraps after the last line. With 31 lines, index 30 goes back to 0 and
				// the poem repeats.
				lineIndex = (lineIndex + 1) % POEM.length;
				return line;
			} finally {
				exitMonitor();
			}
		}

		/**
		 * Returns the index of the line the next poetry line will be read from.
		 */
		private int getLine() {
			enterMonitor();
			try {
				return lineIndex;
			} finally {
				exitMonitor();
			}
		}
	}
}
