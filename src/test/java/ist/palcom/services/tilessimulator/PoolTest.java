package ist.palcom.services.tilessimulator;

import static org.junit.Assert.assertEquals;

import ist.palcom.device.DeviceThreads;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.tilessimulator.communication.IRDeviceContext;
import ist.palcom.services.tilessimulator.games.puzzle.PuzzleGame;
import ist.palcom.services.tilessimulator.gui.Pool;
import ist.palcom.services.tilessimulator.services.ConnectivityService;
import ist.palcom.services.tilessimulator.services.OneTouchEvent;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Tiles on the simulated IR medium of the pool (the pool's window is made, not shown).
 */
public class PoolTest {
	private final String id = "urn:palcom://pooltest" + System.nanoTime();

	/** The sides each tile's ConnectivityService sends out, as "tile: sides". */
	private final BlockingQueue<String> sent = new LinkedBlockingQueue<String>();
	/** What the tiles hear on the game topic. */
	private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();

	private IRDeviceContext tile(PalcomScheduler scheduler, final String name) throws IOException {
		IRDeviceContext context = new IRDeviceContext(null, new URN(id + name), scheduler);
		ConnectivityService connectivity = new ConnectivityService(context, "ConnectivityService");
		connectivity.start();
		PalcomPriorityThread listener = new PalcomPriorityThread() {
			public void run() {
				while (true) {
					Event e = waitEvent();
					if (e instanceof CommandEvent)
						sent.add(name + ": " + new String(((CommandEvent) e).getCommand().getParam("sides").getData()));
					else
						heard.add(new String(((MessageEvent) e).getMessage().getData()));
				}
			}
		};
		scheduler.scheduleThread(listener);
		connectivity.getServiceProxy().addOutCommandReceiver(listener);
		context.getPubSubManager().subscribe(PuzzleGame.GAME_TOPIC, listener);
		return context;
	}

	private String next() throws InterruptedException {
		return sent.poll(5, TimeUnit.SECONDS);
	}

	/** Makes the tiles' contexts in a scheduler of their own; the returned thread ends it on an event. */
	private PalcomPriorityThread start(final PalcomScheduler scheduler, final IRDeviceContext[] tiles, final String... names)
			throws InterruptedException {
		PalcomPriorityThread starter = new PalcomPriorityThread() {
			public void run() {
				try {
					for (int i = 0; i < names.length; i++)
						tiles[i] = tile(scheduler, names[i]);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				waitEvent();
				scheduler.stop();
			}
		};
		scheduler.scheduleThread(starter);
		DeviceThreads.start(scheduler::run);
		for (long end = System.currentTimeMillis() + 5000; tiles[names.length - 1] == null && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		return starter;
	}

	/**
	 * Placing b right of a makes each the other's neighbour on the touching sides; taking b away
	 * frees both sides again.
	 */
	@Test
	public void testConnectivityFollowsPlacingAndRemoving() throws Exception {
		IRDeviceContext[] tiles = new IRDeviceContext[2];
		PalcomPriorityThread starter = start(new PalcomScheduler(), tiles, "a", "b");
		String a = tiles[0].getInterfaceID(), b = tiles[1].getInterfaceID();
		Pool.getInstance().addLink(a, 1, b, 3);
		assertEquals(Set.of("a: - " + b + " - -", "b: - - - " + a), Set.of(next(), next()));
		Pool.getInstance().clearLinks(b);
		assertEquals(Set.of("a: - - - -", "b: - - - -"), Set.of(next(), next()));
		starter.putEvent(new Event());
	}

	/**
	 * A touch of the assembler tile reaches its PuzzleAssembler through the assembler script, which
	 * publishes the layout to remember on the game topic; an IR neighbour hears it.
	 */
	@Test
	public void testTouchReachesTheAssemblerThroughItsScript() throws Exception {
		Tile assembler = new Tile(new URN(id + "assembler"), null);
		DeviceThreads.start(assembler);
		IRDeviceContext[] tiles = new IRDeviceContext[1];
		PalcomPriorityThread starter = start(new PalcomScheduler(), tiles, "n");
		Pool.getInstance().addLink(assembler.getIRInterfaceID(), 1, tiles[0].getInterfaceID(), 3);
		String published = null;
		for (int i = 0; i < 20 && published == null; i++) {
			assembler.getDeviceContext().getDeviceIO().putInEvent(new OneTouchEvent());
			published = heard.poll(1, TimeUnit.SECONDS);
		}
		assertEquals(id + "assembler/PuzzleAssembler 1 " + PuzzleGame.REMEMBER_CONNECTIVITY + " "
				+ assembler.getIRInterfaceID() + " NOP", published);
		assembler.stop();
		starter.putEvent(new Event());
	}

	/**
	 * A tile whose layout is whole again challenges the others; moved before the challenge times
	 * out, it tells them it is unhappy, so none of them lights up as solved.
	 */
	@Test
	public void testTileMovedDuringItsChallengeSaysUnhappy() throws Exception {
		PalcomScheduler scheduler = new PalcomScheduler();
		IRDeviceContext[] tiles = new IRDeviceContext[1];
		PalcomPriorityThread starter = start(scheduler, tiles, "p");
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				try {
					PuzzleGame game = new PuzzleGame(tiles[0], "PuzzleGame");
					game.start();
					Command update = (Command) game.getServiceProxy().findItem("connectivityUpdated");
					for (String sides : new String[] { "x - - -", "- - - -", "x - - -" }) {
						update.getParam("sides").setData(sides.getBytes());
						update.invoke();
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals(id + "p/PuzzleGame 1 unhappy", heard.poll(5, TimeUnit.SECONDS));
		assertEquals(id + "p/PuzzleGame 2 globalHappyChallenge", heard.poll(5, TimeUnit.SECONDS));
		assertEquals(id + "p/PuzzleGame 3 unhappy", heard.poll(5, TimeUnit.SECONDS));
		starter.putEvent(new Event());
	}
}
