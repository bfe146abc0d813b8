package ist.palcom.services;

import static ist.palcom.services.RemoteCustomer.start;
import static ist.palcom.services.RemoteCustomer.unique;
import static ist.palcom.services.RemoteCustomer.until;
import static org.junit.Assert.assertEquals;

import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

public class MedicalDevicesTest {
	private final RemoteCustomer customer = start(new RemoteCustomer());

	@After
	public void stopDevices() {
		customer.stopAll();
	}

	@Test
	public void alarmHRHRRaisesHeartRateAndInconsistencyAlarms() throws InterruptedException {
		ServiceProxy sp = customer.connect(new AlarmHRHRDevice(new URN(unique("alarmhrhr"))), "alarmHRHRservice");
		// 80/82, 90/82 and 90/90 raise nothing (the bounds are exclusive); 91/90 averages 90.5
		String[] rates = { "1", "80", "2", "82", "1", "90", "2", "90", "1", "91" };
		for (int i = 0; i < rates.length; i += 2)
			customer.invoke(sp, "Heartrate" + rates[i], "rate", rates[i + 1]);
		assertEquals("HeartrateAlarm HEARTRATE GREATER THEN 90.0(90.5)", customer.next(sp));
		customer.invoke(sp, "Heartrate2", "rate", "60");
		assertEquals("InconsistencyAlarm " + 31.0 / 151, customer.next(sp));
		customer.invoke(sp, "Heartrate1", "rate", "50");
		assertEquals("HeartrateAlarm HEARTRATE LESS THEN 70.0(55.0)", customer.next(sp));
	}

	@Test
	public void ethernetInKeepsTheLastTextSentToItsPort() throws Exception {
		int port = 20000 + new Random().nextInt(20000);
		EthernetIn in = new EthernetIn(port);
		assertEquals("", in.getMessage());
		try (DatagramSocket s = new DatagramSocket()) {
			for (String text : new String[] { "36.6", "36.7" })
				s.send(new DatagramPacket(text.getBytes(), text.length(), InetAddress.getLoopbackAddress(), port));
		}
		until(() -> "36.7".equals(in.getMessage()));
	}
}
