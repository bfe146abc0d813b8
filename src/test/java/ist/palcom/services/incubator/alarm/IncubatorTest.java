/*
 * Starts one incubator device at a time in a Customer device and connects to one of its services
 * by the leaf under the test's URN. Each test invokes commands on the service, then waits with
 * until for the window to show the result or reads the next out-command with next. stopDevices
 * stops the customer and the device after each test.
 */
package ist.palcom.services.incubator.alarm;

import static ist.palcom.services.MedicalDevicesTest.next;
import static ist.palcom.services.MedicalDevicesTest.unique;
import static ist.palcom.services.MedicalDevicesTest.until;
import static org.junit.Assert.assertEquals;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.Customer;
import ist.palcom.services.incubator.display.DisplayDeviceGUI;
import ist.palcom.services.incubator.control.IncubatorControllerDevice;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

/** The incubator windows (they need a display: Xvfb), alarm and digits, and the controller. */
public class IncubatorTest {
	private final Customer customer = new Customer();
	/**
	 * The device's URN; each service URN is a sub-URN of it with the service's leaf.
	 */
	private final URN urn = new URN(unique("incubator"));
	private AbstractDevice device;

	@After
	public void stopDevices() {
		customer.stop();
		device.stop();
	}

	private ServiceProxy start(AbstractDevice device, String leaf) throws InterruptedException {
		// The assignment keeps the device for stopDevices; the connect that follows returns the
		// proxy used for invoke.
		customer.start(this.device = device);
		return customer.connect(urn.createSubUrn(new URNLeaf(leaf)));
	}

	@Test
	public void alarmWindowShowsTheMessageAndEmptyRestoresOK() throws InterruptedException {
		IncubatorAlarmDevice alarm = new IncubatorAlarmDevice(urn);
		ServiceProxy sp = start(alarm, "IncubatorAlarmService");
		AlarmWindow window = alarm.alarmWindow;
		customer.invoke(sp, "alarmIn", "Temperature 41");
		// The icon is compared by identity with the window's warn icon, so the window must show
		// that same object.
		until(() -> "Temperature 41".equals(window.message.getText()) && window.message.getIcon() == window.warn);
		customer.invoke(sp, "alarmIn", "");
		// An empty alarm text restores the OK text with the info icon.
		until(() -> "Parameters are OK!".equals(window.message.getText()) && window.message.getIcon() == window.info);
		window.dispose();
	}

	/** The digits the window shows, by their images' names: visible labels in order. */
	private static String digits(DisplayDeviceGUI gui) {
		StringBuilder shown = new StringBuilder();
		// Only visible labels count, and each must be a JLabel with an ImageIcon; for example a
		// description "images/7.png" loses the path and ".png" and adds "7 ".
		for (Component c : gui.getContentPane().getComponents())
			if (c.isVisible())
				shown.append(((ImageIcon) ((JLabel) c).getIcon()).getDescription().replaceAll(".*/|\\.png$", "")).append(' ');
		return shown.toString().trim();
	}

	@Test
	public void digitWindowShowsTheValuesItIsGiven() throws Exception {
		DisplayDeviceGUI gui = new DisplayDeviceGUI(urn);
		ServiceProxy sp = start(gui.getDevice(), "displayservice");
		customer.invoke(sp, "Show", "37.86");
		// Four positions are shown: 37.86 keeps a single decimal, 5 is padded on the left with
		// blanks, and the minus of -12 is not shown.
		until(() -> "3 7 comma 8".equals(digits(gui)));
		customer.invoke(sp, "Show", "5");
		until(() -> "blankNumber blankNumber 5".equals(digits(gui)));
		customer.invoke(sp, "Show", "-12");
		until(() -> "blankNumber 1 2".equals(digits(gui)));
		gui.dispose();
	}

	@Test
	public void controllerAlarmsFrom40DegreesAndDropsNonIntegers() throws InterruptedException {
		ServiceProxy sp = start(new IncubatorControllerDevice(urn), "controller");
		customer.invoke(sp, "control", "39");
		// Below 40 the alarm out-command carries an empty text; at 40 it carries the message.
		assertEquals("alarmOut ", next(customer, sp));
		customer.invoke(sp, "control", "40");
		assertEquals("alarmOut The child is gone!", next(customer, sp));
		// 38.5 is no integer and sends nothing, so the next out-command is the one for 39
		customer.invoke(sp, "control", "38.5");
		customer.invoke(sp, "control", "39");
		assertEquals("alarmOut ", next(customer, sp));
	}
}
