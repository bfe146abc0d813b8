/*
 * A Customer device starts the poetry generator, connects to its control service and its poetry
 * text stream under the generator's URN, then plays and stops the poem. Lines arrive as
 * MessageEvents on the customer, and the timing of the third line shows roughly one line a second.
 * After stop, a quiet poll shows that nothing more is sent.
 */
package ist.palcom.services.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ist.palcom.mal.MessageEvent;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.Customer;

import org.junit.After;
import org.junit.Test;

/**
 * A customer connects to the generator's poem and its control, then plays and stops it.
 */
public class PoetryGeneratorTest {
	/**
	 * The nanoTime suffix gives each test instance a URN of its own.
	 */
	private final URN urn = new URN("urn:palcom://poetrytest" + System.nanoTime());
	private final PoetryGeneratorDevice generator = new PoetryGeneratorDevice(urn);
	private final Customer customer = new Customer();

	@After
	public void stopDevices() {
		generator.stop();
		customer.stop();
	}

	private String line() throws InterruptedException {
		// Waits for the next MessageEvent of any kind and returns its data as text, line ending
		// included.
		return new String(customer.next(MessageEvent.class, e -> true).getMessage().getData());
	}

	@Test
	public void playSendsOneLineASecondUntilStop() throws InterruptedException {
		customer.start(generator);
		ServiceProxy control = customer.connect(new URN(urn + "/control"));
		customer.connectText(new URN(urn + "/poetry"));
		customer.invoke(control, "play");
		// Play starts at the poem's first line, each line ending in CRLF.
		assertEquals("The Naming of Cats is a difficult matter,\r\n", line());
		assertEquals("It isn't just one of your holiday games;\r\n", line());
		long second = System.currentTimeMillis();
		line();
		long gap = System.currentTimeMillis() - second;
		// The gap between the second and third lines must lie between 500 and 1500 ms.
		assertTrue("gap " + gap, gap > 500 && gap < 1500);
		customer.invoke(control, "stop");
		// The sleep lets a line already under way arrive, clearing drops it, and then none may
		// come for 1500 ms.
		Thread.sleep(500);
		customer.seen.clear();
		assertNull(customer.poll(MessageEvent.class, e -> true, 1500));
	}
}
