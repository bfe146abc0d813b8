package ist.palcom.mal.udp.test;

import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;

/**
 * Reliable transport over UDP: a message that does not reach the communication manager is
 * resent when the next one shows the gap (see ReceiverSenderThread).
 */
public class UDPCommunicationTest2 {
	public static void main(String[] args) {
		PalcomScheduler scheduler = new PalcomScheduler();
		scheduler.scheduleThread(new ReceiverSenderThread(new UDPCommunicationTest2(), scheduler));
		scheduler.run();
	}

	/**
	 * Waits for the next MessageEvent of the thread, skipping other events, and prints its data
	 * (of each part, for a multi-part message).
	 */
	public static void waitForMessageAndPrintIt(PalcomThread t) {
		Event event = t.waitEvent();
		while (!(event instanceof MessageEvent))
			event = t.waitEvent();
		System.out.println(text(((MessageEvent) event).getMessage()));
	}

	private static String text(Message m) {
		if (m.getNumberOfParts() == 0)
			return new String(m.getData(), 0, m.getDataLength());
		String s = "";
		for (int i = 0; i < m.getNumberOfParts(); i++)
			s += text(m.getPart(i));
		return s;
	}
}
