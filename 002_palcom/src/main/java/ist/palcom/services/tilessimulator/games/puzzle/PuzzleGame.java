package ist.palcom.services.tilessimulator.games.puzzle;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * A Puzzle Game.
 */
public class PuzzleGame extends AbstractService {
	
	private static final String CONNECTIVITY_UPDATED = "connectivityUpdated";
	private static final String GLOBAL_HAPPY = "globalHappy";
	private static final String LOCAL_HAPPY = "localHappy";
	private static final String SIDE_HAPPY = "sideHappy";
	private static final String SIDES = "sides";
	public static final String MIME_TEXT = "text/plain";
	public static final String GAME_TOPIC = "HappyGame";
	public static final String REMEMBER_CONNECTIVITY = "rememberConnectivity";
	private static final String GLOBAL_HAPPY_CHALLENGE = "globalHappyChallenge";
	private static final String UNHAPPY = "unhappy";
	/**
	 * Serves both as the challenge timer period and as the quiet time required after the last
	 * unhappy.
	 */
	private static final long GLOBAL_HAPPY_TIMEOUT = 1000;
	
	/**
	 * Enumeration with the three states of the Happy Tiles.
	 */
	private enum GameState {
		/**
		 * Tile's current connectivity does not match the goal connectivity.
		 */
		SIDE_HAPPY, 
		
		/**
		 * Tile is locally happy, and has not yet received any confirmation from its peers.
		 */
		LOCAL_HAPPY,  
		
		/**
		 * Tile is globally happy and it knows it.
		 */
		GLOBAL_HAPPY;
	}

	private static final long start = System.currentTimeMillis();
	/**
	 * Thread that receives events and processes them.
	 */
	private EventHandlerThread handlerThread;
	
	private ConnectivityModel currentConnectivity;
	private ConnectivityModel goalConnectivity;
	private long lastUnhappyMessage = -1;
	
	/**
	 * Tile's current state.
	 */
	private GameState state = GameState.GLOBAL_HAPPY;
	
	/**
	 * Flag set if the value of this tiles is set for a global challenge.
	 */
	private boolean challengePending = false;
	
	/**
	 * Data structure that stores the last sequence number received from a particular device.
	 */
	private HashMap<String, Integer> urnToSeq;
	private int seq = 0;

	/**
	 * Enum with the possible options for the game.
	 * <ul>
	 * <li>SIDE_HAPPY_NULL_ON: Sides reported for connecting are the ones that are on in the current configuration plus ones 
	 * that are off in the goal configuration.
	 * <li>NOP: No Operation.
	 * </ul>
	 */
	public enum GameOption {
		SIDE_HAPPY_NULL_ON,
		NOP;

		/**
		 * Matches the exact enum name and returns null for anything else.
		 */
		private static GameOption fromString(String s) {
			for (GameOption go : GameOption.values()) {
				if (go.toString().equals(s)) {
					return go;
				}
			}
			return null;
		}

		public static Set<GameOption> fromStringList(LinkedList<String> l) {
			Set<GameOption> res = new HashSet<GameOption>();
			for (String s : l) {
				GameOption g = fromString(s);
				if (g!=null) {
					res.add(g);
				}
			}
			return res;
		}
	}
	
	private Set<GameOption> gameOptions;

	/**
	 * Creates a new service.
	 * 
	 * @param context The context for the platform-dependent implementations.
	 * @param urnLeaf The leaf in the URN that identifies this device.
	 * @throws IOException If a MAL/RAL/SAL exception occurs.
	 */	 
	public PuzzleGame(DeviceContext context, String urnLeaf) throws IOException {
		super(context, urnLeaf, "PuzzleGame", createServiceProxy());		
		handlerThread = new EventHandlerThread();
		getServiceProxy().addInCommandReceiver(handlerThread);		
		currentConnectivity = new ConnectivityModel(null);
		goalConnectivity  = new ConnectivityModel(null);
		urnToSeq = new HashMap<String, Integer>();
		gameOptions = new HashSet<PuzzleGame.GameOption>();
	}
	
	private void publish2(String message){
		Message mesg = new Message(message.getBytes());
		context.getPubSubManager().publish(PuzzleGame.GAME_TOPIC, mesg);
	}
		
	/**
	 * Broadcasts the event in the PubSub.
	 * @param message the message to include in the payload.
	 */
	private void broadcast(String message) {
		// Pre-incremented, so numbering starts at 1; receivers drop numbers not above the last one
		// seen from this URN.
		seq++;
		String m = getServiceProxy().getURN() + " " + seq + " " + message;
		publish2(m);
	}
	
	/**
	 * Invokes a command without parameters.
	 */
	private void invoke(String cmd) {
		invoke(cmd, null, null);	
	}
	
	/**
	 * Invokes a command with a single parameter.
	 */
	private void invoke(String cmd, String paramName, String param) {
		ServiceProxy sd = getServiceProxy();
		// The command must be declared in createServiceProxy. A null paramName is used for
		// LOCAL_HAPPY, which has no parameter.
		Command command = (Command) sd.findItem(cmd);
		if (paramName != null) {
			command.getParam(paramName).setData(param.getBytes());
		}
		command.invoke();
	}
	
	/**
	 * Processes the connectivity update event.
	 */
	private void connectivityUpdateEvent(String update) {
		// First thing to do is to update our model of the current connectivity.
		currentConnectivity.set(update);
		
		// Then decide state transitions based on this update.
		switch (state) {
			case GLOBAL_HAPPY:
				// The unhappy broadcast makes peers cancel pending challenges and drops globally
				// happy peers back to LOCAL_HAPPY.
				if (!currentConnectivity.equals(goalConnectivity)) {
					// no longer global happy.
					state = GameState.SIDE_HAPPY;
					broadcast(UNHAPPY);
					invoke(SIDE_HAPPY, SIDES, currentConnectivity.getSideHappyString(goalConnectivity, gameOptions));
				}
				break;
				
			case LOCAL_HAPPY:
				// Leaving LOCAL_HAPPY cancels the challenge but leaves periodic events on. The
				// next timeout only disables them, since the state is no longer LOCAL_HAPPY.
				// As in the GLOBAL_HAPPY case, an unhappy is broadcast.
				if (!currentConnectivity.equals(goalConnectivity)) {
					// no longer local happy.
					state = GameState.SIDE_HAPPY;
					challengePending = false;
					broadcast(UNHAPPY);
					invoke(SIDE_HAPPY, SIDES, currentConnectivity.getSideHappyString(goalConnectivity, gameOptions));					
				}
				break;
				
			case SIDE_HAPPY:
				if (currentConnectivity.equals(goalConnectivity)) {
					// became happy.
					state = GameState.LOCAL_HAPPY;
					// The flag is set before the challenge goes out, and the timer gives peers
					// GLOBAL_HAPPY_TIMEOUT ms to answer with unhappy.
					challengePending = true;
					invoke(LOCAL_HAPPY);
					broadcast(GLOBAL_HAPPY_CHALLENGE);
					handlerThread.enablePeriodicEvents(GLOBAL_HAPPY_TIMEOUT);
				} else {
					// became unhappy.
					invoke(SIDE_HAPPY, SIDES, currentConnectivity.getSideHappyString(goalConnectivity, gameOptions));
				}
				break;
		}
	}
	
	private void unhappyEvent() {
		// Any unhappy cancels a pending challenge and its timer. Its time stamp blocks promotion
		// for the next GLOBAL_HAPPY_TIMEOUT ms. A globally happy tile drops to LOCAL_HAPPY without
		// starting a new challenge.
		challengePending = false;
		handlerThread.disablePeriodicEvents();
		lastUnhappyMessage = System.currentTimeMillis();

		switch (state) {
			case GLOBAL_HAPPY:
		
				// Then we change the color to red, ...
				state = GameState.LOCAL_HAPPY;
				invoke(LOCAL_HAPPY);
				break;
			default: 
				// there is a challenge and it is failing
		}
	}
	
	/**
	 * This event instructs the tile to remember the new current connectivity and to invoke the global happy command.
	 */
	private void rememberConnectivityEvent(LinkedList<String> params) {
		// need to hand one interface id.
		currentConnectivity.setIgnore(params.removeFirst());
		// Names not matching a GameOption exactly are dropped.
		gameOptions = GameOption.fromStringList(params);
		// setIgnore must come first, as the goal is derived from the current model.
		goalConnectivity = currentConnectivity.transformToGoal();
		// GLOBAL_HAPPY is invoked only on a state change, so a repeated remember while already
		// globally happy sends nothing.
		if (state != GameState.GLOBAL_HAPPY) {
			state = GameState.GLOBAL_HAPPY;
			invoke(GLOBAL_HAPPY, SIDES, goalConnectivity.getGlobalHappyString());
		}		
	}
	
	/**
	 * When a local happy allows time for sending an unhappy message and then it triggers a global happy.
	 */
	private void challengeTimeoutEvent() {
		// Disabled on every timeout, so the periodic event acts as a one-shot timer.
		handlerThread.disablePeriodicEvents();
		if (state == GameState.LOCAL_HAPPY && challengePending) {
			long now = System.currentTimeMillis();
			// Requires strictly more than the timeout since the last unhappy. For example, an
			// unhappy at 5000 ms and a timeout at 5800 ms give 800, so the tile stays LOCAL_HAPPY.
			// The initial -1 lets any time pass.
			if (now - lastUnhappyMessage > GLOBAL_HAPPY_TIMEOUT) {
				state = GameState.GLOBAL_HAPPY;
				invoke(GLOBAL_HAPPY, SIDES, goalConnectivity.getGlobalHappyString());
			}
		}
		
		challengePending = false;
	}
	
	/**
	 * When a challenge is received and cannot be attended to (state is SIDE HAPPY) it needs to trigger an immediate unhappy, otherwise 
	 * sets the flag of challenge received. In this later case, if within a tile is not unhappyed within a certain timeout it is set to global happy.
	 * If it gets unhappy, it triggers the unhappy message.
	 */
	private void challengeReceivedEvent() {
		// A SIDE_HAPPY tile vetoes at once. Otherwise the timer starts only if no challenge is
		// already pending. When the timer fires, only a LOCAL_HAPPY tile can be promoted.
		if (state == GameState.SIDE_HAPPY) {
			broadcast(UNHAPPY);
		} else if (!challengePending) {
			// ignore challenge if we are already in that situation.
			handlerThread.enablePeriodicEvents(GLOBAL_HAPPY_TIMEOUT);
			challengePending = true;
		}
	}
	
	private String hd(){
		return hdp(this);
	}

	public static String hdp(AbstractService service) {
		// Elapsed time since class load, split into seconds and milliseconds; 12345 ms gives
		// "12\t345\t".
		long elap = System.currentTimeMillis() - start;
		return (elap / 1000) + "\t" + (elap % 1000) + "\t" + service.getServiceProxy().getDeviceURN() + ": \t";
	}


	/**
	 * Creates and sets up the service descriptor for the puzzle game.
	 * 
	 * @return The service descriptor for the puzzle game.
	 */
	public static ServiceProxy createServiceProxy(){
		ServiceProxy sd = new ServiceProxy("PuzzleGame");		
		
		Command cmd = new Command(CONNECTIVITY_UPDATED, "in");
		Param p = new Param(SIDES, MIME_TEXT);
		cmd.addParamAndInfo(p);
		sd.addControlItemAndInfo(cmd);
		
		cmd = new Command(GLOBAL_HAPPY, "out");
		p = new Param(SIDES, MIME_TEXT);
		cmd.addParamAndInfo(p);
		sd.addControlItemAndInfo(cmd);

		cmd = new Command(LOCAL_HAPPY, "out");
		sd.addControlItemAndInfo(cmd);		

		cmd = new Command(SIDE_HAPPY, "out");
		p = new Param(SIDES, MIME_TEXT);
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
		context.getPubSubManager().subscribe(GAME_TOPIC, handlerThread);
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
				if (e instanceof MessageEvent) {
					// we forward and process a pubsub subscription.
					Message m = ((MessageEvent) e).getMessage();
					String mesg = new String(m.getData());
					// special case: ignore own communications already delivered in the node 
					if (!m.getSenderDeviceID().equals(getServiceProxy().getDeviceURN().getString())) {
						// Should be of the form
						// sender Sequence uninterpretedrest of message
						int cursor = 0;
						// Splits on single spaces, so "u 5 unhappy" gives [u, 5, unhappy].
						// Consecutive spaces yield empty tokens, and an empty message yields one
						// empty token.
						int sp = -1;
						LinkedList<String> tokens = new LinkedList<String>();
						do {
							cursor = sp + 1;
							sp = mesg.indexOf(' ', cursor);
							if (sp == -1) {
								sp = mesg.length();
							}
							tokens.addLast(mesg.substring(cursor, sp));
						} while (sp < mesg.length());
						
						// URN, sequence number and command are all required; shorter or
						// non-numeric messages are skipped without touching the map.
						if (tokens.size() < 3) {
							continue;
						}
						String urn = tokens.removeFirst();
						int seqNr;
						try {
							seqNr = Integer.parseInt(tokens.removeFirst());
						} catch (NumberFormatException nfe) {
							continue;
						}

						// obtain the maximum for this device and if not there, create one that is one less than the first.
						if (!urnToSeq.containsKey(urn)) {
							// A first message from a URN seeds the map with one less, so it is
							// always accepted. For example, a first seq of 7 stores 6, so 7 is
							// taken and a repeated 7 is dropped.
							urnToSeq.put(urn, seqNr - 1);
						}
						// Only strictly newer numbers pass, so each node republishes a given
						// message text once and drops repeats and older ones unhandled. Forwarding
						// happens before the command is acted on.
						if (seqNr > urnToSeq.get(urn)) {
							urnToSeq.put(urn, seqNr);
							// forward message right away to preserve atomic broadcast.
							publish2(mesg);
							
							String cmd = tokens.removeFirst();
							if (cmd.equals(UNHAPPY)) {
								unhappyEvent();
							} else if (cmd.equals(REMEMBER_CONNECTIVITY)) {
								// The interface ID must be present, since
								// rememberConnectivityEvent removes it first; any later tokens are
								// read as game options.
								if (!tokens.isEmpty()) {
									rememberConnectivityEvent(tokens);
								}
							} else if (cmd.equals(GLOBAL_HAPPY_CHALLENGE)) {
								challengeReceivedEvent();
								
							}
						}
					}
				}
				if (e instanceof PeriodicEvent) {
					// time expired, if we are still local happy, we should become global happy.
					challengeTimeoutEvent();
				}
				if (e instanceof CommandEvent) {
					CommandEvent ce = (CommandEvent) e;
					Command cmd = ce.getCommand();
					if (CONNECTIVITY_UPDATED.equals(cmd.getID())) {
						String param = new String(ce.getCommand().getParam(0).getData());
						connectivityUpdateEvent(param);						
					} else {
						// connectivityUpdated is the only in-command; any other command ID throws
						// out of the handler loop.
						throw new RuntimeException("Command not understood: " + cmd.getID());
					}
				}
			}
		}
	}
	
}
