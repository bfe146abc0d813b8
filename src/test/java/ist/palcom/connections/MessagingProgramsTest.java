package ist.palcom.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ist.palcom.connections.test.ConnectionsTest;
import ist.palcom.mal.udp.test.UDPCommunicationTest2;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The messaging programs, run as the README runs them, over UDP on loopback.
 */
public class MessagingProgramsTest {
	/**
	 * Runs main and returns what it printed; fails if it does not end within 20 s.
	 */
	public static String run(Runnable main) throws InterruptedException {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		Thread t = new Thread(main);
		t.setDaemon(true);
		try {
			t.start();
			t.join(20000);
		} finally {
			System.setOut(out);
		}
		assertFalse("still running; printed:\n" + bytes, t.isAlive());
		return bytes.toString();
	}

	@Test
	public void connectionOpensCarriesMessagesAndCloses() throws InterruptedException {
		String out = run(() -> ConnectionsTest.main(new String[0]));
		String[] parts = out.split("--- testLongMessage ---");
		assertEquals(out, 2, parts.length);
		assertTrue(out, parts[0].matches("(?s)--- testConnectionMethods ---\nConnected\nConnected\n"
				+ "Remote DeviceID at provider side: \\S+\nRemote DeviceID at customer side: \\S+\n"
				+ "Data1\nData2\nDisconnected\nDisconnected\nConnection disconnected\n"));
		// The long message is chopped into parts at the 75-byte send buffer and arrives whole.
		assertTrue(out, parts[1].contains("\nPart 1 of long message with more than 69 bytes as length. "
				+ "Part 2 of long message with more than 69 bytes as length. \n"));
		assertTrue(out, parts[1].endsWith("Disconnected\nDisconnected\nConnection disconnected\n\n"));
	}

	@Test
	public void lostReliableMessageIsResentWhenTheNextShowsTheGap() throws InterruptedException {
		assertEquals("Lost Reliable message that will be dropped\nReliable message that will be dropped\n"
				+ "Another reliable message\n", run(() -> UDPCommunicationTest2.main(new String[0])));
	}
}
