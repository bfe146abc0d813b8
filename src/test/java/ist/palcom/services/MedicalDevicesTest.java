package ist.palcom.services;

import static org.junit.Assert.assertEquals;

import ist.palcom.device.AbstractDevice;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/** The medical devices, each called through its services by a customer device. */
public class MedicalDevicesTest {
	private final Customer customer = new Customer();
	private final List<AbstractDevice> devices = new ArrayList<AbstractDevice>();

	@After
	public void stopDevices() {
		customer.stop();
		for (AbstractDevice d : devices)
			d.stop();
	}

	/** A device URN no other test or program uses. */
	public static String unique(String name) {
		return "urn:palcom://" + name + System.nanoTime();
	}

	/** Waits until the condition holds; fails after 10 s. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met within 10 s");
			Thread.sleep(20);
		}
	}

	/** The next out-command of the proxy as "ID value". */
	public static String next(Customer customer, ServiceProxy sp) throws InterruptedException {
		Command c = customer.next(CommandEvent.class, e -> e.getSource() == sp).getCommand();
		return c.getID() + " " + new String(c.getParam(0).getData());
	}

	private ServiceProxy start(AbstractDevice device, String leaf) throws InterruptedException {
		devices.add(device);
		customer.start(device);
		return customer.connect(device.getDeviceInfo().getURN().createSubUrn(new URNLeaf(leaf)));
	}

	@Test
	public void alarmHRHRRaisesHeartRateAndInconsistencyAlarms() throws InterruptedException {
		ServiceProxy sp = start(new AlarmHRHRDevice(new URN(unique("alarmhrhr"))), "alarmHRHRservice");
		// 80/82, 90/82 and 90/90 raise nothing (the bounds are exclusive); 91/90 averages 90.5
		String[] rates = { "1", "80", "2", "82", "1", "90", "2", "90", "1", "91" };
		for (int i = 0; i < rates.length; i += 2)
			customer.invoke(sp, "Heartrate" + rates[i], rates[i + 1]);
		assertEquals("HeartrateAlarm HEARTRATE GREATER THEN 90.0(90.5)", next(customer, sp));
		customer.invoke(sp, "Heartrate2", "60");
		assertEquals("InconsistencyAlarm " + 31.0 / 151, next(customer, sp));
		customer.invoke(sp, "Heartrate1", "50");
		assertEquals("HeartrateAlarm HEARTRATE LESS THEN 70.0(55.0)", next(customer, sp));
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
